/*
 * Drives RecordActivity, built directly by Robolectric, through record, pause, resume, reset and
 * save under the Microphone shadow. Results are checked in the MediaStore audio table and in the
 * recorder folder's temporary part files. The recorder's timer ticks on a background thread, so
 * the tests poll: they sleep briefly in real time, then idle the main looper, until the time label
 * changes or a dialog appears.
 */
package fenvaro.media.music.coomusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.music.player.pure.equalizer.bassbooster.R;
import host.Microphone;

/** The recorder, which the app's own screens never open: it is started by an intent. */
@Config(shadows = Microphone.class)
public class RecorderTest extends AppTestCase {
    /**
     * Each test sets this field before any helper runs; every helper reads its views from it.
     */
    private RecordActivity recorder;

    private void tap(int id) {
        recorder.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String time() {
        return ((TextView) recorder.findViewById(R.id.recordTime)).getText().toString();
    }

    /** Lets the recorder's timer (a 100 ms tick on a background thread) run until the label changes. */
    private String nextSecond() throws InterruptedException {
        String shown = time();
        // Polls for up to 500 rounds of 10 ms, about five seconds, then returns whatever is shown,
        // so a stalled timer fails on the caller's assertion instead of hanging the test.
        for (int i = 0; i < 500 && time().equals(shown); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return time();
    }

    /** The saved clips: file and duration. */
    private Cursor clips() {
        // Recordings are told apart from library songs by their artist, which is the app's
        // record_artist_name string.
        return recorder.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION},
                MediaStore.Audio.Media.ARTIST + "=?", new String[]{recorder.getString(R.string.record_artist_name)}, null);
    }

    /** The parts of a recording not yet saved or discarded. */
    private static int segments() {
        int count = 0;
        for (String name : new File(SystemUtil.RECORD_FILEDIR).list()) {
            // Only names with the tempAudio_ prefix are counted; other files in the folder are
            // ignored.
            count += name.startsWith("tempAudio_") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void recordPauseResumeAndSaveTheClipIntoTheLibrary() throws Exception {
        recorder = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // Saving stays disabled until a recording has started.
        assertFalse(recorder.findViewById(R.id.saveBtn).isEnabled());
        tap(R.id.recordStartBtn);
        assertEquals("Recording started", ShadowToast.getTextOfLatestToast());
        assertTrue(recorder.findViewById(R.id.saveBtn).isEnabled());
        assertEquals("00:01", nextSecond());
        // The same start button toggles between recording and paused.
        tap(R.id.recordStartBtn);
        assertEquals("Recording paused", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.standByLayout).getVisibility());
        // 300 ms of real time pass while paused, before the tap on the standby layout resumes the
        // recording.
        Thread.sleep(300);
        tap(R.id.standByLayout);
        assertEquals("00:02", nextSecond());
        tap(R.id.saveBtn);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // Saving also resets the time label.
        assertEquals("00:00", time());

        // one clip, the two parts joined: one AMR header, then a silent frame per 20 ms recorded
        Cursor clip = clips();
        assertEquals(1, clip.getCount());
        clip.moveToFirst();
        int duration = clip.getInt(1);
        assertTrue(duration >= 2000 && duration < 3000);
        File file = new File(clip.getString(0));
        clip.close();
        byte[] data = Files.readAllBytes(file.toPath());
        assertEquals("#!AMR\n", new String(data, 0, 6));
        // Each 20 ms frame is taken as one byte. For example, a 2400 ms clip should hold 2400 / 20
        // = 120 bytes after the six-byte header, and any length from 95 to 145 passes.
        assertEquals(duration / 20, data.length - 6, 25);
        // No temporary parts remain after the parts are joined and saved.
        assertEquals(0, segments());
    }

    @Test
    public void discardDropsTheRecording() throws Exception {
        recorder = Robolectric.buildActivity(RecordActivity.class).setup().get();
        tap(R.id.recordStartBtn);
        nextSecond();
        tap(R.id.resetBtn);
        assertEquals("Recording reset", ShadowToast.getTextOfLatestToast());
        assertEquals("00:00", time());
        assertFalse(recorder.findViewById(R.id.saveBtn).isEnabled());
        assertEquals(0, segments());
        assertEquals(0, clips().getCount());
    }

    @Test
    public void recordingStopsAtFiveMinutesAndCanBeSaved() throws Exception {
        recorder = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // as if four minutes and 59 seconds had been recorded already
        ReflectionHelpers.setField(recorder, "count", 299000);
        tap(R.id.recordStartBtn);
        // Waits up to about five seconds for the limit dialog, since it comes from the timer
        // rather than from the tap.
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The recording has reached its maximum length.", shadowOf(limit).getMessage().toString());
        // Reaching the limit leaves the recorder paused with the standby layout shown, not reset,
        // so the clip can still be saved.
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.standByLayout).getVisibility());
        limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(R.id.saveBtn);
        Cursor clip = clips();
        clip.moveToFirst();
        // The 299000 preset plus about one recorded second gives 300000, with 200 ms allowed
        // either way.
        assertEquals(300000, clip.getInt(1), 200);
        clip.close();
    }
}
