/*
 * Keeps up to 40 levels in a fixed array filled from index 0; once it is full, each update shifts
 * everything left by one and writes the newest into the last slot. onDraw right-aligns the filled
 * part, so the newest bar is always at the right edge, and draws a mid-line with bars mirrored
 * above and below it.
 */
package fenvaro.media.music.coomusicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Scrolling history of the recording input level: one bar per update, levels 0..10, the newest
 * at the right.
 */
public class RecordWaveView extends View {

	private static final int MAX_LEVEL = 10;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int[] levels = new int[40];
	private int count;

	public RecordWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void reset() {
		// Only count is reset; old values in the array are overwritten before they are drawn
		// again.
		count = 0;
		invalidate();
	}

	public void update(int level) {
		// Out-of-range input is clamped, not rejected: -3 becomes 0 and 15 becomes 10.
		level = Math.max(0, Math.min(MAX_LEVEL, level));
		if (count == levels.length) {
			System.arraycopy(levels, 1, levels, 0, levels.length - 1);
			levels[levels.length - 1] = level;
		} else {
			levels[count++] = level;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float barWidth = (float) getWidth() / levels.length;
		float cy = getHeight() / 2f;
		paint.setColor(0xFF9E9E9E);
		canvas.drawRect(0, cy - 1, getWidth(), cy + 1, paint);
		paint.setColor(0xFFE53935);
		// With 10 of 40 levels and width 400, the bars fill x 300 to 400 and the left stays empty.
		float left = getWidth() - count * barWidth;
		for (int i = 0; i < count; i++) {
			// At least 1 pixel each way, so a level of 0 still shows a thin bar.
			float half = Math.max(1, getHeight() / 2f * levels[i] / MAX_LEVEL);
			float x = left + i * barWidth;
			canvas.drawRect(x + barWidth * 0.2f, cy - half, x + barWidth * 0.8f, cy + half, paint);
		}
	}
}
