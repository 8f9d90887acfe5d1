package fenvaro.media.music.coomusicplayer.view;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller put into a ViewPager so that its page changes take a fixed duration. Until a duration
 * is set, the pager's own duration is used.
 */
public class ViewPagerScroller extends Scroller {

	private int duration = -1;

	public ViewPagerScroller(Context context) {
		super(context);
	}

	public void setViewPagerDuration(int duration) {
		this.duration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, this.duration >= 0 ? this.duration : duration);
	}
}
