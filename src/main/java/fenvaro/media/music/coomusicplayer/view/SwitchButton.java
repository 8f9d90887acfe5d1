/*
 * Flips its state in performClick, which the default touch handling calls on a tap because the
 * view is clickable, then redraws and notifies before the normal click handling runs. It draws a
 * pill-shaped track, green when on and grey when off, with a white knob at the right or left end.
 */
package fenvaro.media.music.coomusicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch: a tap flips it and reports the new state; setChecked sets it without reporting.
 */
public class SwitchButton extends View {

	public interface OnChangedListener {
		void OnChanged(boolean checkState);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();
	private OnChangedListener listener;
	private boolean checked;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Makes the default touch handling turn taps into performClick calls.
		setClickable(true);
	}

	public void setOnchangeListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public boolean isChecked() {
		return checked;
	}

	@Override
	public boolean performClick() {
		checked = !checked;
		invalidate();
		if (listener != null) {
			listener.OnChanged(checked);
		}
		// super.performClick runs any OnClickListener after the change has already been reported.
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Defaults to 52 by 30 dp; resolveSize lets an exact or smaller size from the parent take
		// precedence.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 2f;
		track.set(0, 0, getWidth(), getHeight());
		paint.setColor(checked ? 0xFF43A047 : 0xFFBDBDBD);
		canvas.drawRoundRect(track, radius, radius, paint);
		paint.setColor(0xFFFFFFFF);
		// The knob's centre sits one radius in from the end, and its radius is 80% of the track's
		// half-height.
		canvas.drawCircle(checked ? getWidth() - radius : radius, radius, radius * 0.8f, paint);
	}
}
