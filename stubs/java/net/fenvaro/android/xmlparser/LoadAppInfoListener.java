// Stand-in for the promotion SDK's LoadAppInfoListener (net.fenvaro.android.xmlparser): the
// callback for a finished load of promoted apps.
package net.fenvaro.android.xmlparser;

import java.util.ArrayList;

public interface LoadAppInfoListener {
	void onAppInfoLoaded(ArrayList<GiftEntity> result);
}
