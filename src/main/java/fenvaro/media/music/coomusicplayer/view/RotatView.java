/*
 * Turns drags into a clamped degree by adding the change in the finger's angle around the centre
 * between successive events, rather than mapping the absolute angle to a degree. setDegree clamps
 * to 0..280, redraws and notifies the listener, and touch moves go through it too, so code and
 * touch changes are reported alike. onDraw draws a disc with a pointer line turned so that degree
 * 0 points 140 degrees left of up and 280 points 140 degrees right.
 */
package fenvaro.media.music.coomusicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Rotary knob. Its degree runs from 0 to MAX_DEGREE (140 points straight up); dragging around
 * the centre turns it, and every change is reported with the degree and its percent (0..1).
 */
public class RotatView extends View {

	public interface OnChangeListener {
		void onChange(float dataDegree, float percent);
	}

	/**
	 * Full travel of the knob; the pointer is drawn at degree minus half of this, so the range
	 * sits evenly on both sides of straight up.
	 */
	static final float MAX_DEGREE = 280;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnChangeListener listener;
	private float degree;
	private float lastAngle;
	private boolean disallowParent;

	public RotatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}

	public void setDegree(float degree) {
		this.degree = Math.max(0, Math.min(MAX_DEGREE, degree));
		invalidate();
		if (listener != null) {
			// Reports even when the value did not change, such as a drag past an end that clamps
			// to the same degree.
			listener.onChange(this.degree, this.degree / MAX_DEGREE);
		}
	}

	public float getDegree() {
		return degree;
	}

	/** True from a down on the knob until the finger lifts. */
	public boolean isDisallowParentInterrut() {
		return disallowParent;
	}

	/** Angle of a point around the centre: 0 straight up, growing clockwise, -180..180. */
	private float angleOf(float x, float y) {
		// atan2(dx, -dy) measures from the upward axis: a point right of the centre gives 90, a
		// point straight below gives 180 or -180.
		return (float) Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			// A disabled knob returns false, leaving the touch to the parent.
			return false;
		}
		float angle = angleOf(event.getX(), event.getY());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			disallowParent = true;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// Only records the starting angle, so a tap without movement leaves the degree
			// unchanged.
			lastAngle = angle;
			break;
		case MotionEvent.ACTION_MOVE:
			float delta = angle - lastAngle;
			// Unwraps the jump at the bottom, where the angle flips between 180 and -180: going
			// from 170 to -170 is a 20-degree clockwise step, not -340.
			if (delta > 180) {
				delta -= 360;
			} else if (delta < -180) {
				delta += 360;
			}
			lastAngle = angle;
			setDegree(degree + delta);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			disallowParent = false;
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy) * 0.9f;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFF616161);
		canvas.drawCircle(cx, cy, radius, paint);
		double angle = Math.toRadians(degree - MAX_DEGREE / 2);
		paint.setColor(isEnabled() ? ArcProgressView.PROGRESS_COLOR : 0xFFBDBDBD);
		paint.setStrokeWidth(radius / 8);
		// The pointer runs from 30% to 80% of the radius along the angle; sin gives x and -cos
		// gives y because 0 is up.
		canvas.drawLine(cx + (float) Math.sin(angle) * radius * 0.3f, cy - (float) Math.cos(angle) * radius * 0.3f,
				cx + (float) Math.sin(angle) * radius * 0.8f, cy - (float) Math.cos(angle) * radius * 0.8f, paint);
	}
}
