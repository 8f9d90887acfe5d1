/*
 * Fragment base that inflates the layout id and title given to its constructor, tints the status
 * bar and title bar with MainActivity.selectColor, and makes the title a back button. Subclasses
 * call super.onCreateView and then find their own views in the returned tree.
 */
package fenvaro.media.music.coomusicplayer;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

public class BaseFragment extends Fragment  {
	private String name;
	private int resID;
	protected TextView titleName;

	public BaseFragment() {

	}

	@SuppressLint("ValidFragment")
	public BaseFragment(String name, int resID) {
		this.name = name;
		this.resID = resID;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(resID, container, false);
		// From KitKat on, the status bar view is sized to SystemUtil.statusBarHeight and shown in
		// the selected color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ImageView statusBar = (ImageView) v.findViewById(R.id.statusBar);
			statusBar.setVisibility(View.VISIBLE);
			statusBar.setBackgroundColor(MainActivity.selectColor);
			statusBar.getLayoutParams().height = SystemUtil.statusBarHeight;
		}
		RelativeLayout titleBar = (RelativeLayout) v
				.findViewById(R.id.titleBar);
		titleBar.setBackgroundColor(MainActivity.selectColor);
		titleName = (TextView) v.findViewById(R.id.titleName);
		// A null or empty name leaves the layout's own title text in place.
		if (name != null && !name.isEmpty()) {
			titleName.setText(name);
		}
		titleName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast means this fragment must be hosted by MainActivity; the click goes to
				// its onBack.
				MainActivity main = (MainActivity) getActivity();
				main.onBack();
			}
		});

		return v;
	}

}
