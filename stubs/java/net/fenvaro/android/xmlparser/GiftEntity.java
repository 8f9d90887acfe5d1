// Stand-in for the promotion SDK's GiftEntity (net.fenvaro.android.xmlparser): one promoted app.
// The stand-in SDK loads none, so it has no members.
package net.fenvaro.android.xmlparser;

public class GiftEntity {
}
