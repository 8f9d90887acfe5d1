/*
 * Draws four bars in seven equal columns (bar, gap, bar and so on), each rising from the bottom by
 * a level between 0 and 1. While isAnimation is set, a self-reposting Runnable advances frame
 * every 120 ms, and each frame moves a sine wave across the bars. Attach and detach remove and
 * repost that Runnable, so it does not keep running after the view leaves the window.
 */
package fenvaro.media.music.coomusicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small "music playing" indicator of bouncing bars. start() makes them bounce, stop() lets them
 * rest low, noAnimShow() shows them still at varied heights.
 */
public class MelodyView extends View {

	private static final int BARS = 4;
	private static final float[] STILL_LEVELS = { 0.5f, 0.9f, 0.6f, 0.8f };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean isAnimation;
	/**
	 * Set by noAnimShow and cleared by neither start nor stop, so once animation stops the bars
	 * return to the fixed heights.
	 */
	private boolean stillShow;
	private int frame;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			frame++;
			invalidate();
			// Reposts itself; only removeCallbacks, in stop or on detach, ends the loop.
			postDelayed(this, 120);
		}
	};

	public MelodyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFFFFFFFF);
	}

	public void start() {
		if (!isAnimation) {
			isAnimation = true;
			removeCallbacks(tick);
			post(tick);
		}
	}

	public void stop() {
		isAnimation = false;
		removeCallbacks(tick);
		invalidate();
	}

	public boolean isAnimation() {
		return isAnimation;
	}

	public void noAnimShow() {
		stop();
		stillShow = true;
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		removeCallbacks(tick);
		if (isAnimation) {
			post(tick);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(tick);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Seven slots: with width 70, each bar and gap is 10 wide and bar i starts at 20*i.
		float barWidth = getWidth() / (BARS * 2f - 1);
		for (int i = 0; i < BARS; i++) {
			float level;
			if (isAnimation) {
				// The level stays between 0.2 and 1; each bar's phase is two frames apart from the
				// last, so neighbouring bars peak at different times.
				level = 0.2f + 0.8f * Math.abs((float) Math.sin((frame + i * 2) * 0.6));
			} else if (stillShow) {
				level = STILL_LEVELS[i];
			} else {
				level = 0.2f;
			}
			float left = i * 2 * barWidth;
			canvas.drawRect(left, getHeight() * (1 - level), left + barWidth, getHeight(), paint);
		}
	}
}
