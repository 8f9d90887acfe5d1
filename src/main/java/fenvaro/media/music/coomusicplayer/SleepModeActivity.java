/*
 * Sets and shows a sleep timer. Tapping a fixed-length row, or confirming a custom time, goes
 * through setSelected. It highlights that row, stores the end time, the length and a custom flag
 * in MusicPreference, and schedules an RTC_WAKEUP alarm that broadcasts the wakeup-exit action at
 * the end time. When the screen opens, initData restores the highlight and a running countdown
 * from those stored values, and the updateTime runnable ticks totalTime down once a second on
 * mHandler. The close row clears the stored values, cancels the alarm and stops the countdown.
 */
package fenvaro.media.music.coomusicplayer;

import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;

import fenvaro.media.music.coomusicplayer.util.MusicPreference;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

import java.lang.reflect.Field;
import java.util.Calendar;

public class SleepModeActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = SleepModeActivity.class.getSimpleName();
    private LinearLayout mainLayout;
    /**
     * Row currently highlighted; setSelected un-highlights it when another row is picked.
     */
    private ViewGroup selectedView;
    private float mLastX;
    private float distance;
    private TextView updateTimeTxt;
    private TextView diyTime;
    /**
     * Seconds left on the countdown; updateTime decrements it before each display.
     */
    private long totalTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sleepmode_activity);
        super.init(getResources().getString(R.string.sleep));
        initView();
        initData();
    }

    private void initView() {
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        updateTimeTxt = (TextView) findViewById(R.id.updateTimeTxt);
        diyTime = (TextView) findViewById(R.id.diyTime);
        findViewById(R.id.sinceSet).setOnClickListener(this);
        findViewById(R.id.sinceSet).setOnLongClickListener(this);
        findViewById(R.id.sleep10min).setOnClickListener(this);
        findViewById(R.id.sleep10min).setOnLongClickListener(this);
        findViewById(R.id.sleep30min).setOnClickListener(this);
        findViewById(R.id.sleep30min).setOnLongClickListener(this);
        findViewById(R.id.sleep60min).setOnClickListener(this);
        findViewById(R.id.sleep60min).setOnLongClickListener(this);
        findViewById(R.id.sleep90min).setOnClickListener(this);
        findViewById(R.id.sleep90min).setOnLongClickListener(this);
        findViewById(R.id.sleep120min).setOnClickListener(this);
        findViewById(R.id.sleep120min).setOnLongClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.close).setOnLongClickListener(this);
    }

    private void initData() {
        MusicPreference musicPre = new MusicPreference(this);
        // End time in epoch milliseconds, or 0 once the close row has cleared it.
        long sleepTime = musicPre.getSleepTime();
        int sleepMin = musicPre.getSleepMin();
        long now = System.currentTimeMillis();
        // Only a future end time restarts the countdown. An end 90,500 ms ahead gives 90 s, first
        // shown as 89 because updateTime decrements before drawing.
        if (sleepTime > now) {
            updateTimeTxt.setVisibility(View.VISIBLE);
            totalTime = (sleepTime - now) / 1000;
            mHandler.post(updateTime);
        }
        // A length of 0 means no timer is set, so no row is highlighted.
        if (sleepMin > 0) {
            boolean isDiy = musicPre.getSTIsDiy();
            initSelected(sleepMin, isDiy);
        }
    }

    /**
     * Chooses the row to highlight from the stored values: the custom row when isDiy is true,
     * otherwise the preset row whose minutes match exactly. Any other length leaves selectedView
     * null. The row's first child is made visible and the highlighted background applied.
     */
    public void initSelected(int min, boolean isDiy) {
        ViewGroup viewGroup = null;
        if (isDiy) {
            viewGroup = (ViewGroup) findViewById(R.id.sinceSet);
            diyTime.setText(min + getResources().getString(R.string.minute));
        } else {
            switch (min) {
                case 10:
                    viewGroup = (ViewGroup) findViewById(R.id.sleep10min);
                    break;
                case 30:
                    viewGroup = (ViewGroup) findViewById(R.id.sleep30min);
                    break;
                case 60:
                    viewGroup = (ViewGroup) findViewById(R.id.sleep60min);
                    break;
                case 90:
                    viewGroup = (ViewGroup) findViewById(R.id.sleep90min);
                    break;
                case 120:
                    viewGroup = (ViewGroup) findViewById(R.id.sleep120min);
                    break;
                default:
                    break;
            }
        }
        if (viewGroup != null) {
            viewGroup.getChildAt(0).setVisibility(View.VISIBLE);
            viewGroup.setBackgroundResource(R.drawable.all_singers_list_bg02_on);
        }
        selectedView = viewGroup;
    }

    /**
     * Starts a timer of min minutes from the tapped row v. Any running countdown is removed first,
     * so picking again never runs two tick chains at once. The new row ends up with
     * MainActivity.selectColor as background, replacing the resource set just before, and the
     * previous row goes back to its selector. The end time is then stored and an alarm is set for
     * the same instant.
     */
    public void setSelected(ViewGroup v, int min) {
        mHandler.removeCallbacks(updateTime);
        v.setBackgroundResource(R.drawable.all_singers_list_bg02_on);
        v.getChildAt(0).setSelected(true);
        if (v.getId() == R.id.sinceSet) {
            v.getChildAt(1).setSelected(true);
        }
        v.setBackgroundDrawable(new ColorDrawable(MainActivity.selectColor));
        if (selectedView != null && v != selectedView) {
            selectedView.setBackgroundResource(R.drawable.all_singers_list_bg02_selector);
            selectedView.getChildAt(0).setSelected(false);
            if (selectedView.getId() == R.id.sinceSet) {
                selectedView.getChildAt(1).setSelected(false);
            }
            selectedView.setBackgroundDrawable(getResources().getDrawable(R.drawable.all_singers_list_bg02_selector));
        }
        selectedView = v;
        // For min 30, totalTime is 1800 and sleepMillis is 1,800,000; the stored end time and the
        // alarm are both now plus that.
        totalTime = min * 60;
        mHandler.post(updateTime);
        long time = System.currentTimeMillis();
        long sleepMillis = min * 60 * 1000;
        MusicPreference musicPre = new MusicPreference(this);
        musicPre.saveSleepTime(time + sleepMillis);
        musicPre.saveSleepMin(min);
        // Presets store false. setSelectedHead overwrites it with true after this call, so that
        // order must be kept.
        musicPre.saveSTIsDiy(false);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent("fenvaro.music.pure.wakeup.exit");
        // Request code 0 and the same action as in the close branch, so cancelling there matches
        // this alarm; setting it again replaces any earlier alarm for the same PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        alarmManager.set(AlarmManager.RTC_WAKEUP, time + sleepMillis, pendingIntent);
    }

    /**
     * Custom-time variant: runs setSelected, writes the length into the row's diyTime label, then
     * sets the stored custom flag to true.
     */
    public void setSelectedHead(ViewGroup v, int min) {
        setSelected(v, min);
        TextView diy = (TextView) v.findViewById(R.id.diyTime);
        diy.setText(min + getResources().getString(R.string.minute));
        new MusicPreference(this).saveSTIsDiy(true);
    }

    /**
     * Created along with the activity on the main thread, so posted ticks run there.
     */
    private Handler mHandler = new Handler();
    Runnable updateTime = new Runnable() {
        @Override
        public void run() {
            // Called on the main thread, runOnUiThread runs this block at once, so the decrement
            // has happened before the totalTime > 0 check below.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    totalTime--;
                    // With a minute or more left, the $min and $sec placeholders of exit_min are
                    // filled, so 125 s gives 2 and 5. Below a minute only $sec in exit_sec is
                    // filled.
                    if (totalTime / 60 > 0) {
                        String exit_min = getResources().getString(R.string.exit_min);
                        exit_min = exit_min.replace("$" + "min", String.valueOf(totalTime / 60));
                        exit_min = exit_min.replace("$" + "sec", String.valueOf(totalTime % 60));
                        updateTimeTxt.setText(exit_min);
                    } else {
                        String exit_sec = getResources().getString(R.string.exit_sec);
                        exit_sec = exit_sec.replace("$" + "sec", String.valueOf(totalTime % 60));
                        updateTimeTxt.setText(exit_sec);
                    }

                }
            });
            // Reposts itself every second until totalTime reaches 0, so the last display shows 0
            // seconds and the chain stops.
            if (totalTime > 0) mHandler.postDelayed(updateTime, 1000);
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown is only shown here; initData starts it again from the stored end time.
        mHandler.removeCallbacks(updateTime);
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Preset rows pass their fixed minutes to setSelected, the custom row opens a time picker,
        // and the close row clears the timer.
        switch (v.getId()) {
            case R.id.sleep10min:
                setSelected((ViewGroup) v, 10);
                break;
            case R.id.sleep30min:
                setSelected((ViewGroup) v, 30);
                break;
            case R.id.sleep60min:
                setSelected((ViewGroup) v, 60);
                break;
            case R.id.sleep90min:
                setSelected((ViewGroup) v, 90);
                break;
            case R.id.sleep120min:
                setSelected((ViewGroup) v, 120);
                break;
            case R.id.sinceSet:
                AlertDialog.Builder builder = new AlertDialog.Builder(SleepModeActivity.this);
                View view = LayoutInflater.from(SleepModeActivity.this).inflate(R.layout.time_dialog, null);
                final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
                // The current time is captured when the dialog opens. It is both the picker's
                // starting value and the reference for the confirm check.
                final Calendar calendar = Calendar.getInstance();
                final int hour = calendar.get(Calendar.HOUR_OF_DAY);
                final int minute = calendar.get(Calendar.MINUTE);
                timePicker.setCurrentHour(hour);
                timePicker.setCurrentMinute(minute);
                builder.setTitle(getResources().getString(R.string.setting_time));
                builder.setView(view);
                builder.setPositiveButton(getResources().getString(R.string.comfirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int h = calendar.get(Calendar.HOUR_OF_DAY);
                        int m = calendar.get(Calendar.MINUTE);
                        int selectH = timePicker.getCurrentHour();
                        int selectM = timePicker.getCurrentMinute();
                        // Only a later time on the same day is accepted. A time at or before the
                        // captured hour and minute is rejected with a toast.
                        if (selectH > h || (selectH == h && selectM > m)) {
                            // Mark the dialog as showing so dismiss() closes it
                            try {
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Length in minutes from the captured time: opened at 22:40 and picked
                            // 23:05 gives (23-22)*60 + 5 - 40 = 25.
                            int totalMin = (timePicker.getCurrentHour() - h) * 60 + timePicker.getCurrentMinute() - m;
                            setSelectedHead((ViewGroup) v, totalMin);
                            dialog.dismiss();
                        } else {
                            // Mark the dialog as not showing so it stays open after the button click
                            try {
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(SleepModeActivity.this, getResources().getString(R.string.time_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton(getResources().getString(net.fenvaro.promotionsdk.R.string.cancel), new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sets the showing flag back to true, so dismiss() closes the
                                // dialog even after a rejected confirm set it to false.
                                try {
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(dialog, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            }
                        });
                builder.show();
                break;
            case R.id.close:
                // The stored values go back to zero and false, so initData shows neither countdown
                // nor highlight the next time the screen opens.
                MusicPreference musicPre = new MusicPreference(this);
                musicPre.saveSleepTime(0);
                musicPre.saveSleepMin(0);
                musicPre.saveSTIsDiy(false);
                if (selectedView != null) {
                    selectedView.setBackgroundResource(R.drawable.all_singers_list_bg02_selector);
                    selectedView.getChildAt(0).setSelected(false);
                    if (selectedView.getId() == R.id.sinceSet) {
                        selectedView.getChildAt(1).setSelected(false);
                    }
                }
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                if (alarmManager != null) {
                    Intent intent = new Intent("fenvaro.music.pure.wakeup.exit");
                    // Built with the same action and request code as in setSelected, so the
                    // PendingIntent matches the scheduled alarm.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.cancel(pendingIntent);
                }
                mHandler.removeCallbacks(updateTime);
                // Empty text hides the countdown without changing the view's visibility.
                updateTimeTxt.setText("");
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // The offset adds up the change since the last event and is clamped at 0, as on
                // the other screens.
                distance += (x - mLastX);
                if (distance >= 0) ViewHelper.setTranslationX(mainLayout, distance);
                else {
                    distance = 0;
                }
                mLastX = x;
                break;
            case MotionEvent.ACTION_UP:
                // A release within a third of SCREEN_WIDTH animates mainLayout back to 0 over 400
                // ms; a longer swipe closes with the slide-out animation and leaves the stored
                // timer and alarm in place.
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
        // Always forwarded, so rows still get their clicks while a swipe is tracked.
        return super.dispatchTouchEvent(ev);
    }

}
