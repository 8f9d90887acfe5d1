/*
 * Maps a touch's vertical position to one of 28 equal slots, keeps that slot in current and calls
 * the listener only when the slot changes, then clears it on lift or cancel. onDraw reads the same
 * current to highlight that slot and tint the background, so touch handling and drawing share that
 * one field.
 */
package fenvaro.media.music.coomusicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical index strip: "*" (names starting with a digit), A to Z and "#" (anything else).
 * Touching or dragging reports the letter under the finger whenever it changes; lifting the
 * finger reports the dismiss.
 */
public class FastFindContactView extends View {

	public interface OnLetterChangeListener {
		void onLetterChanged(String letter);

		void onLetterDismiss();
	}

	private static final String[] LETTERS = { "*", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnLetterChangeListener listener;
	/**
	 * Index of the highlighted slot, or -1 while no finger is down; -1 also turns off the
	 * background tint in onDraw.
	 */
	private int current = -1;

	public FastFindContactView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnLetterChangeListener(OnLetterChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the drag, so the MOVE events keep
				// arriving here.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// fall through
		case MotionEvent.ACTION_MOVE:
			// Each slot is height/28 tall: with height 560, y 100 gives 100*28/560 = 5, which is
			// "E". A zero height gives slot 0 instead of dividing by zero.
			int index = getHeight() <= 0 ? 0 : (int) (event.getY() * LETTERS.length / getHeight());
			// Drags above or below the view clamp to the first or last slot.
			index = Math.max(0, Math.min(LETTERS.length - 1, index));
			if (index != current) {
				current = index;
				invalidate();
				if (listener != null) {
					listener.onLetterChanged(LETTERS[index]);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			current = -1;
			invalidate();
			if (listener != null) {
				listener.onLetterDismiss();
			}
			break;
		default:
			break;
		}
		// Consumes every event, including DOWN, so the later MOVE and UP events come to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float itemHeight = (float) getHeight() / LETTERS.length;
		if (current >= 0) {
			canvas.drawColor(0x22000000);
		}
		// Text size is bounded by both slot height and view width, so letters fit in either
		// direction.
		paint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.8f));
		// Shifts the baseline so each glyph's box is centred vertically within its slot.
		float offset = itemHeight / 2 - (paint.descent() + paint.ascent()) / 2;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == current ? 0xFF212121 : 0xFF888888);
			canvas.drawText(LETTERS[i], getWidth() / 2f, i * itemHeight + offset, paint);
		}
	}
}
