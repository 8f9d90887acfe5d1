// Stand-in for AdMob's AdView (com.google.android.gms.ads): an empty banner view that does no
// network work, so no ad ever loads and the listener's onAdLoaded is never called.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdListener(AdListener adListener) {
	}

	/** Requests nothing: there is no ad server, so the banner stays empty. */
	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
