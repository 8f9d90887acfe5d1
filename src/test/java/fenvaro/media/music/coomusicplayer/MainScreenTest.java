/*
 * Drives MainActivity through the small helpers below. They click a view and then run Device.idle,
 * advance the main looper's clock, read a TextView's text, list the queue's titles or search the
 * broadcasts the application has sent. Each test launches the activity afresh and checks the
 * results both in the views and in CooApplication's static queue, current index and MediaPlayer.
 * The songs used are Alpha by Ann, Bravo by Bob and Charlie, lasting 40, 50 and 60 s.
 */
package fenvaro.media.music.coomusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.util.MusicPreference;
import host.Device;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

/** The main screen's bottom bar and play queue panel, driven as a user does. */
public class MainScreenTest extends AppTestCase {

    private static void tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        Device.idle();
    }

    /**
     * Moves the main looper's clock forward so that delayed messages and song ends fire, then lets
     * the rest settle.
     */
    private static void letTimePass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Device.idle();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Titles in queue order, each followed by a comma, e.g. "Bravo,Charlie,Alpha,".
     */
    private static String queue() {
        StringBuilder titles = new StringBuilder();
        for (Music m : CooApplication.musicList) {
            titles.append(m.getTitle()).append(",");
        }
        return titles.toString();
    }

    /**
     * True if any broadcast recorded by the shadow application during the test carried this
     * action.
     */
    private static boolean sent(String action) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Touches at the horizontal centre of the given view (the drag handle) and at a list-relative
     * y; recycling returns the event to the pool once the list has handled it.
     */
    private static void touch(ListView list, int action, View at, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at.getLeft() + at.getWidth() / 2, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void theBottomBarPlaysPausesSkipsAndFollowsThePlayer() {
        MainActivity main = Device.launch();
        tap(main, R.id.playBtn);
        assertTrue(CooApplication.mediaPlayer.isPlaying());
        assertEquals("Alpha", text(main, R.id.songName));

        tap(main, R.id.nextBtn);
        assertEquals("Bravo", text(main, R.id.songName));
        assertEquals("Bob", text(main, R.id.artistName));
        letTimePass(2);
        tap(main, R.id.playBtn);
        assertFalse(CooApplication.mediaPlayer.isPlaying());
        // Index 1 of Alpha, Bravo, Charlie is Bravo, the paused song.
        assertEquals(1, CooApplication.currentPosition);
        ProgressBar progress = (ProgressBar) main.findViewById(R.id.playProgress);
        // Bravo lasts 50 s, so the bar's maximum is 50000 ms.
        assertEquals(50000, progress.getMax());
        assertTrue(progress.getProgress() > 0);
        // The bar may lag the player, but it must not be ahead of it.
        assertTrue(progress.getProgress() <= CooApplication.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void theQueuePanelOpensPlaysARowAndCloses() {
        MainActivity main = Device.launch();
        tap(main, R.id.playMusics);
        letTimePass(1);
        // The shade behind the panel is visible while the panel is open, and a tap on it below
        // closes the panel.
        assertEquals(View.VISIBLE, main.findViewById(R.id.shadowIma).getVisibility());
        // The panel title is the play mode's message followed by the queue length in brackets.
        assertEquals(main.getString(R.string.list_once_suc) + "(3)", text(main, R.id.popPlayTitle));
        ListView list = (ListView) main.findViewById(R.id.playMusicLists);
        assertEquals("Charlie", text(list.getChildAt(2), R.id.songName));

        // Clicking row 2 plays Charlie straight away.
        list.performItemClick(list.getChildAt(2), 2, 0);
        Device.idle();
        assertTrue(CooApplication.mediaPlayer.isPlaying());
        assertEquals("Charlie", text(main, R.id.songName));

        tap(main, R.id.shadowIma);
        assertEquals(View.GONE, main.findViewById(R.id.shadowIma).getVisibility());
    }

    @Test
    public void queueRowsAreDraggedRemovedAndCleared() {
        MainActivity main = Device.launch();
        tap(main, R.id.playMusics);
        letTimePass(1);
        ListView list = (ListView) main.findViewById(R.id.playMusicLists);
        View handle = list.getChildAt(0).findViewById(R.id.drag_handle);
        // from and to are the vertical centres of rows 0 and 2, in list coordinates.
        int from = list.getChildAt(0).getTop() + list.getChildAt(0).getHeight() / 2;
        int to = list.getChildAt(2).getTop() + list.getChildAt(2).getHeight() / 2;
        touch(list, MotionEvent.ACTION_DOWN, handle, from);
        touch(list, MotionEvent.ACTION_MOVE, handle, to);
        touch(list, MotionEvent.ACTION_UP, handle, to);
        Device.idle();
        // Alpha, dragged from the top, now sits last.
        assertEquals("Bravo,Charlie,Alpha,", queue());
        // The current index moves with the song: Alpha was at 0 and is now at 2.
        assertEquals(2, CooApplication.currentPosition);
        assertEquals("Alpha", text(list.getChildAt(2), R.id.songName));

        list.getChildAt(0).findViewById(R.id.musicDelete).performClick();
        Device.idle();
        assertEquals("Charlie,Alpha,", queue());
        // Deleting Bravo at index 0 shifts the current song, Alpha, from 2 to 1.
        assertEquals(1, CooApplication.currentPosition);
        assertEquals(2, list.getCount());

        // Playback is started first, so the check below shows that clearing stops it.
        tap(main, R.id.playBtn);
        tap(main, R.id.allClear);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog empties the queue.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals(0, list.getCount());
        assertFalse(CooApplication.mediaPlayer.isPlaying());
        assertEquals(main.getString(R.string.no_musics), text(main, R.id.songName));
        // The widgets blank themselves on NO_MUSIC.
        assertTrue(sent("fenvaro.mediaPlayer.pure.action.NO_MUSIC"));
    }

    @Test
    public void thePlayModeIsSavedAndSongEndsFollowIt() {
        MainActivity main = Device.launch();
        MusicPreference preference = new MusicPreference(main);
        tap(main, R.id.playMode);
        // One tap moves the mode to 2, and its label is entry 1 of play_mode, one below the mode
        // number.
        assertEquals(2, preference.getPlayMode());
        assertEquals(main.getResources().getStringArray(R.array.play_mode)[1], text(main, R.id.playMode));
        tap(main, R.id.playMusics);
        tap(main, R.id.popPlayMode);
        // The panel's mode button advances to 3, single cycle, which the panel title then reports.
        assertEquals(3, preference.getPlayMode());
        assertEquals(main.getString(R.string.single_cycle_suc) + "(3)", text(main, R.id.popPlayTitle));

        // Single cycle: Alpha (40 s) ends and starts again; a tap on next still moves on.
        tap(main, R.id.playBtn);
        // 41 s is past Alpha's 40 s, so the completion broadcast has fired.
        letTimePass(41);
        assertTrue(sent("fenvaro.mediaPlayer.pure.action.play_complete_next"));
        // Single cycle keeps index 0 and plays Alpha again.
        assertEquals(0, CooApplication.currentPosition);
        assertTrue(CooApplication.mediaPlayer.isPlaying());
        tap(main, R.id.nextBtn);
        assertEquals("Bravo", text(main, R.id.songName));

        // List once: after the last song (Charlie, 60 s) nothing more plays.
        tap(main, R.id.popPlayMode);
        // Two more taps step the mode from 3 round to 1, list once.
        tap(main, R.id.popPlayMode);
        assertEquals(1, preference.getPlayMode());
        // Next moves from Bravo to Charlie, the last song.
        tap(main, R.id.nextBtn);
        letTimePass(61);
        assertEquals(2, CooApplication.currentPosition);
        // List once stops at the end and leaves the index and title on Charlie.
        assertFalse(CooApplication.mediaPlayer.isPlaying());
        assertEquals("Charlie", text(main, R.id.songName));
    }
}
