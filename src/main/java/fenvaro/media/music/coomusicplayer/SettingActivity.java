/*
 * Hosts the settings screen: onCreate lays out the page, may show a status-bar spacer, and puts a
 * SettingFragment into the setContent container. That fragment loads the preference entries from
 * XML into a named shared-preferences file. dispatchTouchEvent sees every touch before the views
 * do and turns a rightward drag into swipe-to-close, with mLastX and distance carrying the drag
 * from one event to the next. Back and a long enough swipe both close the screen with the same
 * slide-out animation.
 */
package fenvaro.media.music.coomusicplayer;

import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nineoldandroids.view.ViewHelper;

import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

public class SettingActivity extends BaseActivity {

    private LinearLayout mainLayout;
    /**
     * X of the previous touch event, so each move adds only the change since then.
     */
    private float mLastX;
    /**
     * Running rightward offset of mainLayout during a drag; it is clamped at 0 and reset on
     * release.
     */
    private float distance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        super.init(getResources().getString(R.string.settings));
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        SystemUtil.initSystemBar(this);
        // On API levels above KITKAT an ImageView in the layout is made visible and sized to
        // SystemUtil.statusBarHeight, which is read after SystemUtil.initSystemBar has run.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            ImageView statusBar = (ImageView) findViewById(R.id.statusBar);
            statusBar.setVisibility(View.VISIBLE);
            statusBar.getLayoutParams().height = SystemUtil.statusBarHeight;
        }
        getFragmentManager().beginTransaction().replace(R.id.setContent, new SettingFragment()).commit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // Offset grows by the delta since the last event; e.g. moves at x=100 then x=160
                // add 60 to distance.
                distance += (x - mLastX);
                // A leftward drag past the starting point resets the offset to 0 instead of moving
                // the layout left, and the translation keeps its last non-negative value.
                if (distance >= 0) ViewHelper.setTranslationX(mainLayout, distance);
                else {
                    distance = 0;
                }
                mLastX = x;
                break;
            case MotionEvent.ACTION_UP:
                // A release within a third of the screen width springs back. With SCREEN_WIDTH
                // 1080 the cut-off is 360 (integer division), so 300 animates to 0 over 400 ms and
                // 400 closes the screen.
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
                    finish();
                    overridePendingTransition(0, R.anim.slide_right_out);
                }
                distance = 0;
                break;
        }
        // The event is always passed on, so buttons and the preference list still get touches
        // while a swipe is tracked.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    /**
     * Preference page. It sets its file name before adding preferences, so the entries read and
     * write preferences_settings rather than the default file.
     */
    public static class SettingFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getPreferenceManager().setSharedPreferencesName("preferences_settings");
            addPreferencesFromResource(R.xml.setting_preference);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.setting_fragment, container, false);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }
    }

}
