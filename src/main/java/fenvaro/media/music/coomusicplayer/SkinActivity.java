/*
 * Lets the user preview and pick the app's theme colour. initData reads the saved colour index,
 * paints a mock-up of the home screen (status bar, title bar, icons, play bar) through
 * changeColor, and fills a horizontal strip of colour swatches. Tapping a swatch repaints only the
 * preview. The adapter keeps the chosen index, which is written to MusicPreference when the screen
 * is left with Back or a long right swipe, since both go through onBackPressed. Swipe tracking in
 * dispatchTouchEvent steps aside while the colour strip says it holds the touch.
 */
package fenvaro.media.music.coomusicplayer;

import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;

import fenvaro.media.music.coomusicplayer.adapter.ColorPaneAdapter;
import fenvaro.media.music.coomusicplayer.adapter.EqListAdapter;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.util.MusicPreference;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.media.music.coomusicplayer.view.CmRecycleView;
import fenvaro.media.music.coomusicplayer.view.MelodyView;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SkinActivity extends BaseActivity {

    private RelativeLayout mainLayout;
    private CmRecycleView colorPaneLayout;
    private RelativeLayout colorStatusBar;
    private RelativeLayout colorTitleBar;
    private ImageView musicIcon;
    private ImageView playAllMusic;
    private ImageView addPlay;
    private RelativeLayout mainPlayBottom;
    private TextView colorTime;
    private TextView songName;
    private TextView artistName;
    private MelodyView melodyView;
    private ImageView songIcon1;
    private float mLastX;
    private float distance;
    private ColorPaneAdapter colorAdapter;
    /**
     * Colours from R.array.colors; stored selection indexes refer to positions in this array.
     */
    private int[] colors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skin_fragment);
        super.init(getResources().getString(R.string.skin));
        initView();
        initData();
    }

    private void initView() {
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        colorPaneLayout = (CmRecycleView) findViewById(R.id.colorPaneLayout);
        colorStatusBar = (RelativeLayout) findViewById(R.id.colorStatusBar);
        colorTitleBar = (RelativeLayout) findViewById(R.id.colorTitleBar);
        musicIcon = (ImageView) findViewById(R.id.musicIcon);
        playAllMusic = (ImageView) findViewById(R.id.playAllMusic);
        addPlay = (ImageView) findViewById(R.id.addPlay);
        mainPlayBottom = (RelativeLayout) findViewById(R.id.mainPlayBottom);
        colorTime = (TextView) findViewById(R.id.colorTime);
        songName = (TextView) findViewById(R.id.songName);
        artistName = (TextView) findViewById(R.id.artistName);
        melodyView = (MelodyView) findViewById(R.id.melodyView);
        songIcon1 = (ImageView) findViewById(R.id.songIcon1);
    }

    private void initData() {
        // The saved value is used directly as an index into colors, so it must lie within the
        // array.
        int selectP = new MusicPreference(this).getSelectColor();
        colors = getResources().getIntArray(R.array.colors);
        changeColor(colors[selectP]);
        melodyView.noAnimShow();

        // Swatches scroll horizontally in a single row.
        colorPaneLayout.setHasFixedSize(true);
        colorPaneLayout.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colorPaneLayout.setItemAnimator(new DefaultItemAnimator());
        colorAdapter = new ColorPaneAdapter(colors, selectP);
        colorAdapter.setOnItemClickListener(new EqListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions outside the array are ignored. A valid tap recolours the preview but
                // saves nothing until onBackPressed.
                if (colors != null && position < colors.length) {
                    changeColor(colors[position]);
                }
            }
        });
        colorPaneLayout.setAdapter(colorAdapter);
        // The clock in the mock status bar shows the opening time as 24-hour HH:mm and is not
        // updated afterwards.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        colorTime.setText(format.format(new Date()));
        Music m = CooApplication.getCurrentMusic();
        // With no current track the name fields keep whatever text the layout gives them.
        if (m != null) {
            songName.setText(m.getTitle());
            artistName.setText(m.getArtist());
        }
    }

    /**
     * Applies one colour to the preview. Flat backgrounds get it directly, and each icon drawable
     * is tinted through SystemUtil.tintDrawable with a single-colour ColorStateList. The title bar
     * and any statusBar view of the activity chrome are recoloured too, so the real top of the
     * screen matches the preview.
     */
    public void changeColor(int color) {
        colorStatusBar.setBackgroundColor(color);
        colorTitleBar.setBackgroundColor(color);
        mainPlayBottom.setBackgroundColor(color);

        Drawable drawable = getResources().getDrawable(R.drawable.home_button03_all_music);
        musicIcon.setImageDrawable(SystemUtil.tintDrawable(drawable, ColorStateList.valueOf(color)));
        drawable = getResources().getDrawable(R.drawable.home_button04_all_music);
        playAllMusic.setImageDrawable(SystemUtil.tintDrawable(drawable, ColorStateList.valueOf(color)));
        drawable = getResources().getDrawable(R.drawable.home_button09);
        addPlay.setImageDrawable(SystemUtil.tintDrawable(drawable, ColorStateList.valueOf(color)));
        drawable = getResources().getDrawable(R.drawable.home_icon02);
        songIcon1.setImageDrawable(SystemUtil.tintDrawable(drawable, ColorStateList.valueOf(color)));

        titleBar.setBackgroundColor(color);
        View statusBar = findViewById(R.id.statusBar);
        // findViewById returns null when the current layout has no view with this id, hence the
        // check.
        if (statusBar != null) statusBar.setBackgroundColor(color);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        int selectP = colorAdapter.getSelectP();
        if (selectP < colors.length && selectP >= 0) {
            titleBar.setBackgroundColor(colors[selectP]);
            new MusicPreference(this).saveSelectColor(colorAdapter.getSelectP());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the colour strip reports that it keeps the touch, the event goes straight on and
        // the swipe state is left alone, so scrolling the swatches never drags the page.
        if (colorPaneLayout.isDisallowParentTouch()) {
            return super.dispatchTouchEvent(ev);
        }
        float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = x;
                // A swipe whose finger-up went to the colour strip left its offset behind.
                distance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                distance += (x - mLastX);
                if (distance >= 0) ViewHelper.setTranslationX(mainLayout, distance);
                else {
                    distance = 0;
                }
                mLastX = x;
                break;
            case MotionEvent.ACTION_UP:
                // At most a third of SCREEN_WIDTH animates back over 400 ms. Beyond that the
                // screen closes through onBackPressed, so the colour is saved as well.
                if (distance <= SystemUtil.SCREEN_WIDTH / 3) {
                    ValueAnimator va = ValueAnimator.ofFloat(distance, 0);
                    va.setInterpolator(new DecelerateInterpolator());
                    va.setDuration(400);
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            ViewHelper.setTranslationX(mainLayout, value);
                        }
                    });
                    va.start();
                } else {
                    onBackPressed();
                }
                // Cleared on every release, whichever branch ran.
                distance = 0;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
