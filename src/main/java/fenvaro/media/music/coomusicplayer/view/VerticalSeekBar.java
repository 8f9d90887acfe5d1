package fenvaro.media.music.coomusicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar standing upright: the bottom is 0 and the top is the maximum. The bar is drawn on a
 * canvas turned by -90 degrees, so width and height are swapped for the superclass.
 */
public class VerticalSeekBar extends SeekBar {

	private boolean touching;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** True while the user is touching or dragging the bar. */
	public boolean isTouching() {
		return touching;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Moves the thumb to the new progress, since the superclass places it for the swapped size.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			setProgressAt(event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			setProgressAt(event.getY());
			break;
		case MotionEvent.ACTION_UP:
			setProgressAt(event.getY());
			touching = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			break;
		default:
			break;
		}
		return true;
	}

	private void setProgressAt(float y) {
		int height = getHeight() - getPaddingLeft() - getPaddingRight();
		if (height <= 0) {
			return;
		}
		// Paddings are swapped too: the left padding is at the bottom of the upright bar.
		float fraction = (getHeight() - getPaddingLeft() - y) / height;
		setProgress(Math.round(Math.max(0, Math.min(1, fraction)) * getMax()));
	}
}
