package fenvaro.media.music.coomusicplayer.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Lock screen lyrics: as LyricView, with the current line in a bright colour of its own.
 */
public class ColorfulLyricView extends LyricView {

	public ColorfulLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getCurrentLineColor() {
		return 0xFFFFEB3B;
	}
}
