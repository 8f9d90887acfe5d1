/*
 * Gives activities a shared title bar and status bar tinted with the app's selected color, a title
 * that acts as a back button, and a slide-out exit. Because init finds its views by id, it needs
 * the layout with statusBar, titleName and titleBar to be set first.
 */
package fenvaro.media.music.coomusicplayer;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

public class BaseActivity extends Activity {
	protected TextView titleName;
	protected RelativeLayout titleBar;

	/**
	 * 初始化
	 */
	public void init(String name) {
		// On KitKat and later, the status bar view is shown at the system bar height, using the
		// selected color while MainActivity.instance exists and color1 otherwise.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SystemUtil.initSystemBar(this);
			ImageView statusBar = (ImageView) findViewById(R.id.statusBar);
			statusBar.setVisibility(View.VISIBLE);
			if (MainActivity.instance != null) {
				statusBar.setBackgroundColor(MainActivity.selectColor);
			} else {
				statusBar.setBackgroundColor(getApplicationContext().getResources()
						.getColor(R.color.color1));
			}
			statusBar.getLayoutParams().height = SystemUtil.statusBarHeight;
		}
		titleName = (TextView) findViewById(R.id.titleName);
		// A null name keeps whatever title text the layout already has.
		if (name != null) {
			titleName.setText(name);
		}
		
		titleName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();		
			}
		});
		titleBar = (RelativeLayout) findViewById(R.id.titleBar);
		titleBar.setBackgroundColor(MainActivity.selectColor);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Finishes the activity and plays the slide-right exit animation in place of the default
		// transition.
		finish();
		overridePendingTransition(0, R.anim.slide_right_out);
	}

}
