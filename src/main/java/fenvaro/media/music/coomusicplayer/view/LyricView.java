package fenvaro.media.music.coomusicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

import fenvaro.media.music.coomusicplayer.entity.Lyric;

/**
 * Synced lyrics: the line at the given index is drawn in the middle at full colour, the lines
 * around it above and below, dimmed, as many as the height holds. Without lyric lines the view
 * shows its text (a message) like a TextView.
 */
public class LyricView extends TextView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// Set from a worker thread, read when drawing.
	private volatile List<Lyric> lyricList;
	private int index;
	private boolean isFullScreen;

	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** Drops the lyric lines and the message, so nothing stale is drawn. */
	public void clearText() {
		lyricList = null;
		index = 0;
		super.setText("");
		invalidate();
	}

	/** May be called from any thread. */
	public void setLyricList(List<Lyric> lyricList) {
		this.lyricList = lyricList;
		postInvalidate();
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isFullScreen() {
		return isFullScreen;
	}

	public void setIsFullScreen(boolean isFullScreen) {
		this.isFullScreen = isFullScreen;
	}

	/** Colour of the current line. */
	protected int getCurrentLineColor() {
		return getCurrentTextColor();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		List<Lyric> list = lyricList;
		if (list == null || list.isEmpty()) {
			super.onDraw(canvas);
			return;
		}
		int current = Math.max(0, Math.min(list.size() - 1, index));
		paint.setTextSize(getTextSize());
		float lineHeight = getTextSize() * 2;
		float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
		int color = getCurrentTextColor();
		int dimmed = Color.argb(Color.alpha(color) / 2, Color.red(color), Color.green(color), Color.blue(color));
		int half = (int) (getHeight() / 2 / lineHeight) + 1;
		for (int i = Math.max(0, current - half); i <= Math.min(list.size() - 1, current + half); i++) {
			String line = list.get(i).getLyric();
			if (line != null) {
				paint.setColor(i == current ? getCurrentLineColor() : dimmed);
				canvas.drawText(line, getWidth() / 2f, baseline + (i - current) * lineHeight, paint);
			}
		}
	}
}
