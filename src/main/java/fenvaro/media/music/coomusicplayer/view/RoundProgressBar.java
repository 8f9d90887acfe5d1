/*
 * Draws a faint full ring and over it a white arc from the top, clockwise, sized by progress over
 * max. Both sit in a square inset by half the stroke, so the stroke stays inside the view.
 */
package fenvaro.media.music.coomusicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top with progress / max.
 */
public class RoundProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max = 100;
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = Math.min(getWidth(), getHeight()) / 20f;
		float size = Math.min(getWidth(), getHeight()) - stroke;
		oval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
		paint.setStrokeWidth(stroke);
		paint.setColor(0x55FFFFFF);
		canvas.drawArc(oval, 0, 360, false, paint);
		// A max of 0 or less draws only the background ring and avoids dividing by zero.
		if (max > 0) {
			paint.setColor(0xFFFFFFFF);
			// Progress is clamped to 0..max before scaling: 30 of 120 sweeps 90 degrees, and 150
			// of 120 sweeps the full 360.
			canvas.drawArc(oval, -90, 360f * Math.max(0, Math.min(progress, max)) / max, false, paint);
		}
	}
}
