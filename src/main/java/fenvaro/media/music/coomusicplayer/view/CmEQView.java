/*
 * Draws the band values as dots joined by straight lines over a grey midline; setLine clamps and
 * stores a value, then asks for a redraw.
 */
package fenvaro.media.music.coomusicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Curve through the five equalizer bands. Each band value runs 0..100 (a slider's progress / 30),
 * 50 being the flat middle.
 */
public class CmEQView extends View {

	private static final int MAX_VALUE = 100;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int[] values = { 50, 50, 50, 50, 50 };

	public CmEQView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	/** band is 1..5. */
	public void setLine(int band, int value) {
		if (band >= 1 && band <= values.length) {
			// An out-of-range value is clamped, so 130 becomes 100; a band outside 1..5 is
			// ignored.
			values[band - 1] = Math.max(0, Math.min(MAX_VALUE, value));
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();
		float stroke = Math.max(2, height / 40);
		paint.setStrokeWidth(stroke / 2);
		paint.setColor(0xFF9E9E9E);
		canvas.drawLine(0, height / 2, width, height / 2, paint);
		paint.setStrokeWidth(stroke);
		paint.setColor(ArcProgressView.PROGRESS_COLOR);
		float lastX = 0;
		float lastY = 0;
		for (int i = 0; i < values.length; i++) {
			// Each band sits at the middle of its fifth of the width: with width 500, band 3 is at
			// x 250.
			float x = width * (i + 0.5f) / values.length;
			// Inset by stroke at top and bottom; with height 200 and stroke 5, value 50 gives 5 +
			// 190 * 50 / 100 = 100, the midline.
			float y = stroke + (height - 2 * stroke) * (MAX_VALUE - values[i]) / MAX_VALUE;
			if (i > 0) {
				canvas.drawLine(lastX, lastY, x, y, paint);
			}
			canvas.drawCircle(x, y, stroke * 1.5f, paint);
			lastX = x;
			lastY = y;
		}
	}
}
