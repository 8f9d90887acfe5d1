package fenvaro.media.music.coomusicplayer.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * Left drawer menu. The only child is a horizontal layout holding the menu pane first and the
 * content pane second; the menu is as wide as this view less the right pad, the content as wide
 * as this view. Scroll x 0 shows the menu (open), scroll x = menu width shows the content
 * (closed). A drag snaps open or closed on release, and every position is reported to the
 * listener, 0 being closed and 1 open.
 */
public class SlidingMenu extends HorizontalScrollView {

	public interface OnChangeScaleListener {
		void onChanged(float percentOpen, double rightScale, int contentLeft);
	}

	private OnChangeScaleListener listener;
	private ValueAnimator animator;
	private ViewPager pager;
	private int menuRightPad;
	private int menuWidth;
	private boolean isOpen;
	private boolean touching;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	public void setMenuRightPad(int menuRightPad) {
		this.menuRightPad = menuRightPad;
		requestLayout();
	}

	public void setListener(OnChangeScaleListener listener) {
		this.listener = listener;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void openMenu() {
		isOpen = true;
		smoothScrollTo(0);
	}

	public void closeMenu() {
		isOpen = false;
		smoothScrollTo(menuWidth);
	}

	public void toggle() {
		if (isOpen) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	/** Jumps back to the closed position, without animation. */
	public void scrollBack() {
		isOpen = false;
		if (animator != null) {
			animator.cancel();
		}
		scrollTo(menuWidth, 0);
	}

	public int getContentWidth() {
		View content = getPane(1);
		return content != null ? content.getWidth() : getWidth();
	}

	public int getContentHeight() {
		View content = getPane(1);
		return content != null ? content.getHeight() : getHeight();
	}

	private View getPane(int index) {
		if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
			ViewGroup wrapper = (ViewGroup) getChildAt(0);
			if (wrapper.getChildCount() > index) {
				return wrapper.getChildAt(index);
			}
		}
		return null;
	}

	private void smoothScrollTo(int x) {
		if (animator != null) {
			animator.cancel();
		}
		if (getWidth() == 0) {
			// Not laid out yet: onLayout puts the panes where isOpen says.
			return;
		}
		animator = ValueAnimator.ofInt(getScrollX(), x);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo((Integer) animation.getAnimatedValue(), 0);
			}
		});
		animator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		menuWidth = Math.max(0, width - menuRightPad);
		View menu = getPane(0);
		View content = getPane(1);
		if (menu != null && content != null) {
			menu.getLayoutParams().width = menuWidth;
			content.getLayoutParams().width = width;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!touching && (animator == null || !animator.isRunning())) {
			scrollTo(isOpen ? 0 : menuWidth, 0);
		}
		notifyListener(getScrollX());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		notifyListener(l);
	}

	private void notifyListener(int scrollX) {
		if (listener != null && menuWidth > 0) {
			float percentOpen = Math.max(0, Math.min(1, 1 - (float) scrollX / menuWidth));
			listener.onChanged(percentOpen, 1.0, menuWidth - scrollX);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			touching = true;
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touching = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While the content shows a page past the first one, sideways drags page back instead of
		// opening the menu.
		if (!isOpen && findPager() != null && pager.getCurrentItem() > 0) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Ends the scroll view's own drag without a fling, then snaps to the nearer side.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			if (getScrollX() < menuWidth / 2) {
				openMenu();
			} else {
				closeMenu();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private ViewPager findPager() {
		if (pager == null) {
			pager = findPager(getPane(1));
		}
		return pager;
	}

	private static ViewPager findPager(View view) {
		if (view instanceof ViewPager) {
			return (ViewPager) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ViewPager found = findPager(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
