/*
 * Checks the lock screen that opens when the screen turns off during playback: its clock, its song
 * details, its progress ring and lyric line, its player controls and its swipe to close. It also
 * checks the playback notification's buttons. screenOffWhilePlaying sets the scene by starting
 * Alpha, seeking to 35 s and broadcasting ACTION_SCREEN_OFF, then builds ScreenLockActivity from
 * the intent the app started. Drawn stands in for a Canvas, so the tests read what the lyric view
 * and the ring draw instead of looking at pixels.
 */
package fenvaro.media.music.coomusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.music.player.pure.equalizer.bassbooster.R;
import host.Device;

public class LockScreenTest extends AppTestCase {

    /**
     * The Robolectric application, which receives the screen-off broadcasts and records the
     * activities started from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Records what a view draws: the lyric line in the lock screen's current-line colour, and the ring's sweep. */
    private static class Drawn extends Canvas {
        /**
         * Each string drawn in the current-line colour, in draw order.
         */
        final List<String> currentLines = new ArrayList<>();
        /**
         * Sweep of the last arc drawn; each later drawArc call overwrites it.
         */
        float sweep;

        Drawn() {
            // Canvas needs a backing bitmap, and one pixel is enough because the overrides record
            // the calls instead of painting.
            super(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // Only text in this exact ARGB colour counts as the current line; lines in other
            // colours are ignored.
            if (paint.getColor() == 0xFFFFEB3B) {
                currentLines.add(text);
            }
        }

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            sweep = sweepAngle;
        }
    }

    private static String text(ScreenLockActivity lock, int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    /** Plays Alpha 35 s in, turns the screen off and opens the screen the service asked for. */
    private ScreenLockActivity screenOffWhilePlaying() throws IOException {
        MainActivity main = Device.launch();
        // A screen-off while nothing plays must open no lock screen, which the null check below
        // confirms.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Device.idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        main.findViewById(R.id.playBtn).performClick();
        Device.idle();
        // 35000 ms puts Alpha at 35 of its 40 s, just past the 30 s lyric timestamp.
        CooApplication.mediaPlayer.seekTo(35000);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Device.idle();
        // getNextStartedActivity removes the intent it returns, so this is the one started by the
        // second broadcast.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenLockActivity.class.getName(), started.getComponent().getClassName());
        // Building from the captured intent gives the activity the same extras the app sent.
        ScreenLockActivity lock = Robolectric.buildActivity(ScreenLockActivity.class, started).setup().get();
        Device.idle();
        return lock;
    }

    @Test
    public void theLockScreenShowsTheClockTheSongAndItsLyricLine() throws IOException {
        // The lyric file is named from the lowercase title and artist and sits in the songs
        // folder.
        FileWriter lrc = new FileWriter(new File(songs, "alpha_ann.lrc"));
        lrc.write("[00:01.00]First line\n[00:30.00]Second line\n");
        lrc.close();
        ScreenLockActivity lock = screenOffWhilePlaying();

        // The clock is formatted from Robolectric's shadow clock, while the date below uses the
        // real current date.
        assertEquals(new SimpleDateFormat("HH:mm", Locale.US).format(new Date(ShadowSystem.currentTimeMillis())), text(lock, R.id.time));
        assertEquals(new SimpleDateFormat("MM-dd", Locale.US).format(new Date()), text(lock, R.id.date));
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 indexes a seven-entry weeks
        // array from 0.
        assertEquals(lock.getResources().getStringArray(R.array.weeks)[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1],
                text(lock, R.id.week));
        assertEquals("Alpha", text(lock, R.id.songName));
        assertEquals("Ann", text(lock, R.id.artistName));
        Drawn ring = new Drawn();
        lock.findViewById(R.id.playProgress).draw(ring);
        // 35 of 40 s gives 360 × 35 / 40 = 315 degrees; the 3-degree tolerance covers progress
        // made while idling.
        assertEquals(360f * 35 / 40, ring.sweep, 3f);
        Drawn lyric = new Drawn();
        lock.findViewById(R.id.playLyricView).draw(lyric);
        // At 35 s the 30 s line is current, and the 1 s line is drawn in another colour.
        assertEquals("[Second line]", lyric.currentLines.toString());

        // The next song has no lyric file: the old lines go and the view says so.
        lock.findViewById(R.id.nextBtn).performClick();
        Device.idle();
        lyric = new Drawn();
        lock.findViewById(R.id.playLyricView).draw(lyric);
        // No line is drawn in the current-line colour once the next song loads.
        assertEquals("[]", lyric.currentLines.toString());
        assertEquals(lock.getString(R.string.no_lyric_found), text(lock, R.id.playLyricView));
    }

    @Test
    public void theLockScreenControlsThePlayerAndASwipeClosesIt() throws IOException {
        ScreenLockActivity lock = screenOffWhilePlaying();
        // This test writes no lyric file, so Alpha already shows the placeholder text.
        assertEquals(lock.getString(R.string.no_lyric_found), text(lock, R.id.playLyricView));

        lock.findViewById(R.id.nextBtn).performClick();
        Device.idle();
        assertEquals("Bravo", text(lock, R.id.songName));
        assertEquals("Bob", text(lock, R.id.artistName));
        lock.findViewById(R.id.previousBtn).performClick();
        Device.idle();
        assertEquals("Alpha", text(lock, R.id.songName));
        lock.findViewById(R.id.playBtn).performClick();
        Device.idle();
        // On this screen the play button pauses the song that was playing.
        assertFalse(CooApplication.mediaPlayer.isPlaying());

        // A swipe of a third of the screen width leaves the screen open and two thirds closes it,
        // so the close threshold lies between them.
        swipe(lock, SystemUtil.SCREEN_WIDTH / 3);
        assertFalse(lock.isFinishing());
        swipe(lock, SystemUtil.SCREEN_WIDTH * 2 / 3);
        assertTrue(lock.isFinishing());
    }

    /**
     * Sends down, move and up at one timestamp and a fixed y of 300, starting 10 px from the left
     * edge, so only the horizontal distance differs between calls.
     */
    private static void swipe(ScreenLockActivity lock, float distance) {
        long now = SystemClock.uptimeMillis();
        lock.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10 + distance, 300, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10 + distance, 300, 0));
    }

    @Test
    public void theNotificationShowsThePlayingSongAndControlsIt() throws PendingIntent.CanceledException {
        Device.launch();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Launching the main screen is enough to post the notification for the first song.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Alpha", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ann", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Action 2 skips to Bravo and starts it.
        shown.actions[2].actionIntent.send();
        Device.idle();
        assertTrue(CooApplication.mediaPlayer.isPlaying());
        // The notification is replaced in place, not added alongside the old one.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Bravo", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Bob", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Action 1 toggles playback; once paused, its intent carries the PLAY action, and sending
        // it resumes.
        shown.actions[1].actionIntent.send();
        Device.idle();
        assertFalse(CooApplication.mediaPlayer.isPlaying());
        shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("fenvaro.mediaPlayer.pure.action.PLAY",
                shadowOf(shown.actions[1].actionIntent).getSavedIntent().getAction());
        shown.actions[1].actionIntent.send();
        Device.idle();
        assertTrue(CooApplication.mediaPlayer.isPlaying());

        // The content intent opens WelcomeActivity rather than the main screen.
        shown.contentIntent.send();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
