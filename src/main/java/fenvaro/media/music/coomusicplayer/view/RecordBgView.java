/*
 * Draws a faint filled disc at 60% of the half-size and, while running, a stroked ring that grows
 * from that disc to 95% and fades out over 20 frames of 60 ms, then starts again. running starts
 * true, so a freshly attached view pulses without a start() call; stop() resets the frame and
 * removes the ring.
 */
package fenvaro.media.music.coomusicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Background of the record button: a ring pulses outward while no recording runs (start()),
 * and stands still while recording (stop()).
 */
public class RecordBgView extends View {

	private static final int PULSE_FRAMES = 20;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean running = true;
	private int frame;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Wraps at PULSE_FRAMES, so progress in onDraw stays between 0 and 0.95.
			frame = (frame + 1) % PULSE_FRAMES;
			invalidate();
			postDelayed(this, 60);
		}
	};

	public RecordBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void start() {
		running = true;
		removeCallbacks(tick);
		post(tick);
	}

	public void stop() {
		running = false;
		removeCallbacks(tick);
		frame = 0;
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Clears any pending tick before reposting, so attaching schedules only one loop.
		removeCallbacks(tick);
		if (running) {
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
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float maxRadius = Math.min(cx, cy);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x33E53935);
		canvas.drawCircle(cx, cy, maxRadius * 0.6f, paint);
		if (running) {
			float progress = (float) frame / PULSE_FRAMES;
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(maxRadius / 20);
			paint.setColor(0xFFE53935);
			// Alpha falls as progress grows: frame 10 gives progress 0.5, alpha 127 and a radius
			// of 0.775 of the half-size.
			paint.setAlpha((int) (255 * (1 - progress)));
			canvas.drawCircle(cx, cy, maxRadius * (0.6f + 0.35f * progress), paint);
		}
	}
}
