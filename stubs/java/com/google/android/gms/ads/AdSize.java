// Stand-in for AdMob's AdSize (com.google.android.gms.ads): only the banner size the app names.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
