package fenvaro.media.music.coomusicplayer.view;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

/**
 * Touch listener of a DragSortListView: a row is dragged by its drag handle view, either as soon
 * as the handle is touched (ON_DOWN) or once the finger moves on it (any other mode); with click
 * remove, a tap on the row's remove view removes the row. Touches elsewhere go to the list as usual.
 */
public class DragSortController implements View.OnTouchListener {

	public static final int ON_DOWN = 0;
	public static final int CLICK_REMOVE = 0;

	private final DragSortListView listView;
	private final int touchSlop;
	private final Rect rect = new Rect();
	private int dragHandleId;
	private int clickRemoveId;
	private boolean removeEnabled;
	private boolean sortEnabled = true;
	private int dragInitMode = ON_DOWN;
	private int removeMode = CLICK_REMOVE;
	private int backgroundColor = 0xFF000000;
	private int downPosition = AdapterView.INVALID_POSITION;
	private int downY;

	public DragSortController(DragSortListView listView) {
		this.listView = listView;
		touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
	}

	public void setDragHandleId(int id) {
		dragHandleId = id;
	}

	public void setClickRemoveId(int id) {
		clickRemoveId = id;
	}

	public void setRemoveEnabled(boolean enabled) {
		removeEnabled = enabled;
	}

	public void setSortEnabled(boolean enabled) {
		sortEnabled = enabled;
	}

	public void setDragInitMode(int mode) {
		dragInitMode = mode;
	}

	public void setRemoveMode(int mode) {
		removeMode = mode;
	}

	/** Colour the floating row is tinted with. */
	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	int getBackgroundColor() {
		return backgroundColor;
	}

	int getClickRemoveId() {
		return clickRemoveId;
	}

	boolean isClickRemove() {
		return removeEnabled && removeMode == CLICK_REMOVE && clickRemoveId != 0;
	}

	/** The position of the row whose drag handle is under the event, or INVALID_POSITION. */
	int handlePosition(MotionEvent ev) {
		if (!sortEnabled || dragHandleId == 0) {
			return AdapterView.INVALID_POSITION;
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int position = listView.pointToPosition(x, y);
		if (position == AdapterView.INVALID_POSITION) {
			return position;
		}
		View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
		View handle = row == null ? null : row.findViewById(dragHandleId);
		if (handle == null || handle.getVisibility() != View.VISIBLE) {
			return AdapterView.INVALID_POSITION;
		}
		handle.getDrawingRect(rect);
		listView.offsetDescendantRectToMyCoords(handle, rect);
		return rect.contains(x, y) ? position : AdapterView.INVALID_POSITION;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (!listView.isDragEnabled()) {
			return false;
		}
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downPosition = handlePosition(ev);
			downY = y;
			if (downPosition != AdapterView.INVALID_POSITION && dragInitMode == ON_DOWN) {
				return startDrag(ev);
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (listView.isDragging()) {
				listView.dragTo(y);
				return true;
			}
			if (downPosition != AdapterView.INVALID_POSITION && Math.abs(y - downY) > touchSlop) {
				return startDrag(ev);
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downPosition = AdapterView.INVALID_POSITION;
			if (listView.isDragging()) {
				listView.stopDrag(ev.getActionMasked() == MotionEvent.ACTION_UP);
				return true;
			}
			return false;
		default:
			return listView.isDragging();
		}
	}

	private boolean startDrag(MotionEvent ev) {
		if (!listView.startDrag(downPosition, downY)) {
			return false;
		}
		// The list drops its own handling of this gesture: no scroll, press or item click.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		listView.onTouchEvent(cancel);
		cancel.recycle();
		listView.dragTo((int) ev.getY());
		return true;
	}
}
