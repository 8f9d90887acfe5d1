package fenvaro.media.music.coomusicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Arc around a knob showing its degree, in the same units as RotatView (0..280, the arc opening
 * at the bottom).
 */
public class ArcProgressView extends View {

	static final int PROGRESS_COLOR = 0xFF29B6F6;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private float degree;

	public ArcProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setDegree(float degree) {
		this.degree = Math.max(0, Math.min(RotatView.MAX_DEGREE, degree));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = Math.min(getWidth(), getHeight()) / 20f;
		float size = Math.min(getWidth(), getHeight()) - stroke;
		oval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
		paint.setStrokeWidth(stroke);
		// Canvas angle 130 is 140 degrees anticlockwise from straight up, the knob's degree 0.
		paint.setColor(0xFF9E9E9E);
		canvas.drawArc(oval, 130, RotatView.MAX_DEGREE, false, paint);
		paint.setColor(PROGRESS_COLOR);
		canvas.drawArc(oval, 130, degree, false, paint);
	}
}
