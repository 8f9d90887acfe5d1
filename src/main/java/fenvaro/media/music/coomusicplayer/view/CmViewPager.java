package fenvaro.media.music.coomusicplayer.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

/**
 * The page stack of the main screen; the adapter registers each page's fragment by position.
 */
public class CmViewPager extends ViewPager {

	private final Map<Integer, Object> objects = new HashMap<Integer, Object>();

	public CmViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setObjectForPosition(Object fragment, int position) {
		objects.put(position, fragment);
	}
}
