/*
 * Checks the sleep timer. A preset or custom time on SleepModeActivity schedules one non-repeating
 * RTC wakeup alarm and stores its trigger time and length in MusicPreference, and the off control
 * cancels both. The second test fires the alarm through Robolectric's alarm shadow and checks that
 * playback stops and the main screen is asked to finish. Each scheduled alarm is compared with the
 * trigger time stored in the preference.
 */
package fenvaro.media.music.coomusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

import fenvaro.media.music.coomusicplayer.util.MusicPreference;
import fenvaro.music.player.pure.equalizer.bassbooster.R;
import host.Device;

public class SleepTimerTest extends AppTestCase {

    private static ShadowAlarmManager alarms(Context context) {
        // Wraps the system alarm service in Robolectric's shadow, so scheduled alarms can be
        // inspected and fired.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void aPresetOrACustomTimeSetsTheTimerAndOffCancelsIt() {
        TimeZone zone = TimeZone.getDefault();
        // the custom time is a time of day: in a zone where it is midday there is an hour either side
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // For example, at 03:00 UTC the zone becomes GMT+9, where the local time is 12:xx, so one
        // hour earlier or later stays on the same day. The default zone is JVM-wide, hence the
        // restore in finally.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
        try {
            SleepModeActivity sleep = Robolectric.buildActivity(SleepModeActivity.class).setup().get();
            MusicPreference preference = new MusicPreference(sleep);
            TextView countdown = (TextView) sleep.findViewById(R.id.updateTimeTxt);
            ViewGroup row = (ViewGroup) sleep.findViewById(R.id.sleep30min);
            row.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The countdown text is already one second below the 30 minute preset.
            assertEquals("Stops in 29 min 59 s", countdown.getText().toString());
            // The preset row shows its selection through its first child's selected state.
            assertTrue(row.getChildAt(0).isSelected());
            ShadowAlarmManager.ScheduledAlarm alarm = alarms(sleep).peekNextScheduledAlarm();
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            // the alarm fires once: it does not repeat
            assertEquals(0, alarm.interval);
            assertEquals(preference.getSleepTime(), alarm.triggerAtTime);
            assertEquals(30, preference.getSleepMin());

            sleep.findViewById(R.id.sinceSet).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            TimePicker picker = (TimePicker) dialog.findViewById(R.id.timePicker);
            int hour = picker.getCurrentHour();
            // One hour back is in the past and is refused with a toast; the dialog stays open, so
            // the same picker is reused.
            picker.setCurrentHour(hour - 1);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Enter a valid time", ShadowToast.getTextOfLatestToast());
            // The refused time leaves the earlier 30 minute setting in place.
            assertEquals(30, preference.getSleepMin());
            // One hour ahead of the picker's starting hour is stored as 60 minutes and flagged as
            // a custom time.
            picker.setCurrentHour(hour + 1);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            assertEquals("60 min", ((TextView) sleep.findViewById(R.id.diyTime)).getText().toString());
            assertEquals(60, preference.getSleepMin());
            assertTrue(preference.getSTIsDiy());
            alarm = alarms(sleep).peekNextScheduledAlarm();
            assertEquals(0, alarm.interval);
            assertEquals(preference.getSleepTime(), alarm.triggerAtTime);
            // Choosing a custom time clears the preset row's selection.
            assertFalse(row.getChildAt(0).isSelected());

            sleep.findViewById(R.id.close).performClick();
            // Off removes the alarm, zeroes both stored values and blanks the countdown.
            assertTrue(alarms(sleep).getScheduledAlarms().isEmpty());
            assertEquals(0, preference.getSleepMin());
            assertEquals(0, preference.getSleepTime());
            assertEquals("", countdown.getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void atTheTimePlaybackStopsAndTheMainScreenCloses() {
        MainActivity main = Device.launch();
        main.findViewById(R.id.playBtn).performClick();
        Device.idle();
        assertTrue(CooApplication.mediaPlayer.isPlaying());
        main.findViewById(R.id.sleepMode).performClick();
        SleepModeActivity sleep = Robolectric.buildActivity(SleepModeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // A 10 minute preset is enough here, because the alarm is fired at once instead of
        // waiting.
        sleep.findViewById(R.id.sleep10min).performClick();
        ShadowAlarmManager alarms = alarms(main);
        // the alarm's broadcast reaches the main screen; its finish() leads to onDestroy and
        // System.exit, which a test must not run, so only the finish request is checked
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Device.idle();
        assertFalse(CooApplication.mediaPlayer.isPlaying());
        // Once fired, the alarm is no longer scheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(main.isFinishing());
    }
}
