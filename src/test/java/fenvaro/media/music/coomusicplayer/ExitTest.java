/*
 * Drives the main screen to a known queue and position, leaves through the back key, and checks
 * that destroying the activity writes the queue ids, the song index and the playback offset to
 * MusicPreference before System.exit runs. It then clears the static player state in
 * CooApplication and MusicPlayService, reruns the application's onCreate and relaunches. The
 * second half passes only if startup reads those saved values back into the screen and the player.
 */
package fenvaro.media.music.coomusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.security.Permission;
import java.time.Duration;

import fenvaro.media.music.coomusicplayer.service.MusicPlayService;
import fenvaro.media.music.coomusicplayer.util.MusicPreference;
import host.Device;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

/** Leaving the app saves the queue, the song and its offset; the next start restores them. */
public class ExitTest extends AppTestCase {

    /** Turns MainActivity's System.exit(0) into an exception the test catches. */
    private static class NoExit extends SecurityManager {
        /**
         * Any exit status is refused by throwing, so System.exit unwinds back into the test
         * instead of ending the JVM.
         */
        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }

        /**
         * The empty permission checks allow everything else, including the later
         * setSecurityManager call that puts the old manager back.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }
    }

    /**
     * SecurityManager and setSecurityManager are deprecated for removal in recent Java, and this
     * annotation silences that warning.
     */
    @SuppressWarnings("removal")
    @Test
    public void backOnTheFirstPageSavesTheQueueAndTheNextStartRestoresIt() {
        MainActivity main = Device.launch();
        // Opens the queue panel; the one-second idle lets it show before its first row, Alpha, is
        // deleted, leaving Bravo and Charlie.
        main.findViewById(R.id.playMusics).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ListView) main.findViewById(R.id.playMusicLists)).getChildAt(0).findViewById(R.id.musicDelete).performClick();
        // Next moves to Charlie, index 1 of the shortened queue.
        main.findViewById(R.id.nextBtn).performClick();
        Device.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // As in the bottom-bar test, next starts playback and this tap pauses it after about 3 s,
        // so the offset read below stays put until it is compared with the saved one.
        main.findViewById(R.id.playBtn).performClick();
        Device.idle();
        int progress = CooApplication.mediaPlayer.getCurrentPosition();
        assertTrue(progress > 0);

        main.onBackPressed(); // closes the queue panel
        main.onBackPressed(); // nothing plays on the first page: the app exits
        assertTrue(main.isFinishing());
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new NoExit());
        try {
            // onDestroy is expected to save the state and then call System.exit(0); returning
            // normally means the exit never happened.
            ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(main);
            fail("onDestroy did not end the process");
        } catch (SecurityException expected) {
            // System.exit(0), after the state was saved
        } finally {
            System.setSecurityManager(old);
        }
        Device.idle();
        MusicPreference preference = new MusicPreference(main);
        // The ids of Bravo and Charlie, each followed by a comma, in queue order; Alpha's id is
        // gone.
        assertEquals("2,3,", preference.getMusicLists());
        assertEquals(1, preference.getPosition());
        assertEquals(progress, preference.getProgress());

        // A new process: the statics start over and the application is created again.
        CooApplication.mediaPlayer = null;
        CooApplication.currentPosition = 0;
        CooApplication.musicProgress = 0;
        MusicPlayService.instance = null;
        // Rerunning onCreate on the reset statics makes the application load the saved queue,
        // index and offset again.
        RuntimeEnvironment.getApplication().onCreate();
        main = Device.launch();
        assertEquals("Charlie", ((TextView) main.findViewById(R.id.songName)).getText().toString());
        assertEquals(2, CooApplication.getMusicListSize());
        assertEquals("Bravo", CooApplication.musicList.get(0).getTitle());
        // Both the progress bar and the recreated player resume at the saved offset, not at 0.
        assertEquals(progress, ((ProgressBar) main.findViewById(R.id.playProgress)).getProgress());
        assertEquals(progress, CooApplication.mediaPlayer.getCurrentPosition());
    }
}
