// Stand-in for AdMob's InterstitialAd (com.google.android.gms.ads): does no network work and shows
// nothing. An ad never loads, so isLoaded() stays false and the app's ad counters never show one.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
	}

	/** Requests nothing: there is no ad server, so the ad stays unloaded. */
	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	/** There is never a loaded ad to show. */
	public void show() {
	}
}
