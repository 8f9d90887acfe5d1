package fenvaro.media.music.coomusicplayer.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Song list that remembers where on the screen the last touch went down, so the player screen
 * can be opened from that point.
 */
public class AllRecyclerView extends RecyclerView {

	private float clickX;
	private float clickY;

	public AllRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			clickX = ev.getRawX();
			clickY = ev.getRawY();
		}
		return super.dispatchTouchEvent(ev);
	}

	public float getClickX() {
		return clickX;
	}

	public float getClickY() {
		return clickY;
	}
}
