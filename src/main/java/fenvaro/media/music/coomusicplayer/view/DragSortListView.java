package fenvaro.media.music.coomusicplayer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * List whose rows can be dragged to a new place and removed. The DragSortController, set as the
 * float view manager and as the touch listener, decides when a drag starts; while it lasts, a
 * copy of the row tinted with the controller's colour follows the finger, the list scrolls near
 * its edges, and on release the DropListener gets the row's old position and the position it
 * takes. A tap on a row's click-remove view hands its position to the RemoveListener. The
 * listeners change the data and notify the adapter; the list moves nothing itself.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private final Paint paint = new Paint();
	private DragSortController controller;
	private DropListener dropListener;
	private RemoveListener removeListener;
	private boolean dragEnabled = true;

	private int dragFrom = INVALID_POSITION;
	private Bitmap floatBitmap;
	private int floatTop;
	private int floatHeight;
	private int touchOffset;

	private final Runnable autoScroll = new Runnable() {
		@Override
		public void run() {
			if (!isDragging()) {
				return;
			}
			int edge = getHeight() / 6;
			int center = floatTop + floatHeight / 2;
			if (center < edge) {
				smoothScrollBy(-Math.max(1, floatHeight / 3), 40);
			} else if (center > getHeight() - edge) {
				smoothScrollBy(Math.max(1, floatHeight / 3), 40);
			}
			postDelayed(this, 40);
		}
	};

	private final OnClickListener removeClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = getPositionForView(v);
			if (position != INVALID_POSITION && removeListener != null) {
				removeListener.remove(position);
			}
		}
	};

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFloatViewManager(DragSortController controller) {
		this.controller = controller;
	}

	public void setDragEnabled(boolean dragEnabled) {
		this.dragEnabled = dragEnabled;
	}

	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}

	public void setRemoveListener(RemoveListener removeListener) {
		this.removeListener = removeListener;
	}

	boolean isDragEnabled() {
		return dragEnabled;
	}

	boolean isDragging() {
		return dragFrom != INVALID_POSITION;
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		if (controller != null && controller.isClickRemove()) {
			for (int i = 0; i < getChildCount(); i++) {
				View remove = getChildAt(i).findViewById(controller.getClickRemoveId());
				if (remove != null) {
					remove.setOnClickListener(removeClick);
				}
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = super.onInterceptTouchEvent(ev);
		// A touch that starts on a drag handle stays with the list, even if the handle is
		// clickable, so the controller sees the whole gesture.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && controller != null && dragEnabled
				&& controller.handlePosition(ev) != INVALID_POSITION) {
			return true;
		}
		return intercept || isDragging();
	}

	/** Lifts the row at position; y is the finger's y in this view. */
	boolean startDrag(int position, int y) {
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row == null || !dragEnabled || isDragging()) {
			return false;
		}
		dragFrom = position;
		floatTop = row.getTop();
		floatHeight = row.getHeight();
		touchOffset = y - row.getTop();
		floatBitmap = null;
		if (row.getWidth() > 0 && row.getHeight() > 0) {
			floatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
			row.draw(new Canvas(floatBitmap));
		}
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		post(autoScroll);
		invalidate();
		return true;
	}

	void dragTo(int y) {
		floatTop = y - touchOffset;
		invalidate();
	}

	/** Ends the drag; with drop, the drop listener gets the row's old and new position. */
	void stopDrag(boolean drop) {
		if (!isDragging()) {
			return;
		}
		int from = dragFrom;
		int to = targetPosition();
		dragFrom = INVALID_POSITION;
		floatBitmap = null;
		removeCallbacks(autoScroll);
		invalidate();
		if (drop && dropListener != null && to != INVALID_POSITION) {
			dropListener.drop(from, to);
		}
	}

	/** The position of the row under the middle of the floating row. */
	private int targetPosition() {
		if (getCount() == 0 || getChildCount() == 0) {
			return INVALID_POSITION;
		}
		int y = floatTop + floatHeight / 2;
		int position = pointToPosition(getWidth() / 2, y);
		if (position == INVALID_POSITION) {
			position = y < getChildAt(0).getTop() ? getFirstVisiblePosition() : getLastVisiblePosition();
		}
		return Math.max(0, Math.min(getCount() - 1, position));
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// The dragged row leaves a gap; its copy follows the finger.
		if (isDragging() && getFirstVisiblePosition() + indexOfChild(child) == dragFrom) {
			return false;
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (isDragging()) {
			if (floatBitmap != null) {
				canvas.drawBitmap(floatBitmap, 0, floatTop, null);
			}
			paint.setColor(controller != null ? controller.getBackgroundColor() : 0xFF000000);
			paint.setAlpha(0x66);
			canvas.drawRect(0, floatTop, getWidth(), floatTop + floatHeight, paint);
		}
	}
}
