// Stand-in for AdMob's AdView (com.google.android.gms.ads): an empty banner view that does no
// network work, so no ad ever loads and the listener's onAdLoaded is never called.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private String adUnitId;
	private AdSize adSize;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/** Requests nothing: there is no ad server, so the banner stays empty. */
	public void loadAd(AdRequest request) {
	}

	public void destroy() {
		adListener = null;
		removeAllViews();
	}
}
