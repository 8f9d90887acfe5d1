/*
 * Draws one extra header view over the list's top edge; the list measures and lays it out itself
 * rather than adding it as a child. After every layout, configureHeaderView asks the adapter for
 * the state of the first visible position, lets it fill the header, and places the header;
 * dispatchDraw then paints it over the rows. Code that scrolls can call configureHeaderView with
 * the new first position to keep the header current. Without a pinned view or an adapter
 * implementing HeaderAdapter, configureHeaderView does nothing.
 */
package fenvaro.media.music.coomusicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List with a section header pinned at its top. The adapter, a HeaderAdapter, tells for the first
 * visible row whether the header is hidden (0), shown (1) or pushed up by the next section (2),
 * and fills the header for that row.
 */
public class HeadListView extends ListView {

	public interface HeaderAdapter {
		int getHeaderState(int position);

		void configureHeader(View header, int position, int alpha);
	}

	private View headerView;
	private boolean headerVisible;
	private HeaderAdapter headerAdapter;

	public HeadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		headerView = view;
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Any other adapter turns the header logic off, since configureHeaderView returns early
		// when this is null.
		headerAdapter = adapter instanceof HeaderAdapter ? (HeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureHeader();
	}

	private void measureHeader() {
		if (headerView == null) {
			return;
		}
		// The header spans the list's inner width, clamped at 0 so a small width never gives a
		// negative spec.
		int width = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
		ViewGroup.LayoutParams params = headerView.getLayoutParams();
		// A positive fixed height in the layout params is used exactly; otherwise (wrap, match or
		// no params) the header takes its natural height.
		int heightSpec = params != null && params.height > 0
				? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		configureHeaderView(getFirstVisiblePosition());
	}

	public void configureHeaderView(int position) {
		if (headerView == null || headerAdapter == null) {
			return;
		}
		int state = headerAdapter.getHeaderState(position);
		if (state == 0) {
			headerVisible = false;
		} else {
			headerAdapter.configureHeader(headerView, position, 255);
			// Measured again, since the new text may change the header's size.
			measureHeader();
			int height = headerView.getMeasuredHeight();
			int top = 0;
			View first = getChildAt(0);
			// State 2 slides the header up by how far the first row's bottom sits above the
			// header's bottom: header 40 high and first row bottom at 25 gives top -15, so the
			// next section's row pushes it off.
			if (state == 2 && first != null && first.getBottom() < height) {
				top = first.getBottom() - height;
			}
			headerView.layout(getPaddingLeft(), top, getPaddingLeft() + headerView.getMeasuredWidth(), top + height);
			headerVisible = true;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the rows so the header covers them; the translate puts it at the left and
		// top chosen in configureHeaderView.
		if (headerVisible) {
			canvas.save();
			canvas.translate(headerView.getLeft(), headerView.getTop());
			headerView.draw(canvas);
			canvas.restore();
		}
	}
}
