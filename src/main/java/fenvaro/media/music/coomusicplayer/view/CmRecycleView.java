package fenvaro.media.music.coomusicplayer.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Horizontal strip that claims a touch from its down to its up, so the screen's swipe-to-close
 * gesture leaves it alone while the strip scrolls.
 */
public class CmRecycleView extends RecyclerView {

	private boolean disallowParentTouch;

	public CmRecycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			disallowParentTouch = true;
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			disallowParentTouch = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	public boolean isDisallowParentTouch() {
		return disallowParentTouch;
	}
}
