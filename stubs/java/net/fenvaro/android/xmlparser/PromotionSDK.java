// Stand-in for the promotion SDK's PromotionSDK (net.fenvaro.android.xmlparser): reaches no server
// and shows no promotion. exitWithRate() asks for no rating and finishes the activity given to
// InitMyActionBar, so that activity's own exit work (onDestroy) runs.
package net.fenvaro.android.xmlparser;

import android.app.Activity;

import java.util.ArrayList;

public class PromotionSDK {
	private static Activity activity;

	public static void InitMyActionBar(Activity activity, LoadAppInfoListener listener, String url) {
		PromotionSDK.activity = activity;
	}

	/** There is no promotion server, so no load starts and the listener is not called. */
	public static void starAppInfoLoadTask() {
	}

	/** There is no gift icon to show. */
	public static void set_Is_Show_Gift_Icon_When_No_New(boolean show) {
	}

	/** No promotion to show. */
	public static void showInterstitialAd(int type) {
	}

	public static void exitWithRate() {
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}

	public static void onResume() {
	}

	public static void onDes() {
		activity = null;
	}

	/** The stand-in loads no promoted apps, so there is no list to keep. */
	public static void InitAppInfoList(ArrayList<GiftEntity> list) {
	}

	public static void UpdateNewcount() {
	}
}
