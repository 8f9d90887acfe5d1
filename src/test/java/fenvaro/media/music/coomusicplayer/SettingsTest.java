/*
 * Checks three settings screens. The skin picker saves the chosen colour index in MusicPreference,
 * and the main screen is repainted once the picker returns. The preference list has toggles that
 * change what the main screen does at launch and on a song tap, plus a row that opens the lyric
 * scan. The lyric scan counts lyric files for songs not scanned before and records their ids. Each
 * screen is built separately with Robolectric and linked by hand, either by passing one screen's
 * started intent to the next or by feeding a result back to the main screen. MusicPreference
 * carries state between the screens and the tests.
 */
package fenvaro.media.music.coomusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

import fenvaro.media.music.coomusicplayer.util.MusicPreference;
import fenvaro.music.player.pure.equalizer.bassbooster.R;
import host.Device;

public class SettingsTest extends AppTestCase {

    private static int color(View view) {
        // Works only when the background is a plain ColorDrawable; any other background fails with
        // a ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void aPickedSkinIsSavedAndRepaintsTheMainScreen() {
        MainActivity main = Device.launch();
        main.findViewById(R.id.changeSkin).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        SkinActivity skin = Robolectric.buildActivity(SkinActivity.class, started).setup().get();
        int[] colors = skin.getResources().getIntArray(R.array.colors);
        ((RecyclerView) skin.findViewById(R.id.colorPaneLayout)).getChildAt(2).performClick();
        assertEquals(colors[2], color(skin.findViewById(R.id.colorTitleBar)));
        skin.onBackPressed();
        // The stored selection is the position picked, 2, not the colour value.
        assertEquals(2, new MusicPreference(skin).getSelectColor());
        // The main screen repaints even on a cancelled result with no data, so the new colour can
        // only come from the saved preference.
        shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals(colors[2], color(main.findViewById(R.id.playBottom)));
        assertEquals(colors[2], color(main.findViewById(R.id.titleBar)));
    }

    private static void tap(Activity settings, int row) {
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        // Each click builds the row's view fresh from the adapter, so the row need not be on
        // screen; tapping a toggle row again flips it back.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
    }

    @Test
    public void settingsPlayAtLaunchOpenThePlayerOnTapAndOpenTheLyricScan() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings, 0); // play music when opened: on
        tap(settings, 1); // open the player on tap: off
        tap(settings, 2);
        assertEquals(ScanMusicActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        MainActivity main = Device.launch();
        // One second of looper time lets the play-at-launch setting start playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Device.idle();
        assertTrue(CooApplication.mediaPlayer.isPlaying());
        main.findViewById(R.id.mainIma).performClick();
        Device.idle();
        RecyclerView allMusic = (RecyclerView) main.findViewById(R.id.allMusicList);
        // With open-on-tap off, tapping a song starts no activity.
        allMusic.getChildAt(1).performClick();
        Device.idle();
        assertNull(shadowOf(main).getNextStartedActivity());

        // The settings screen is still live, and the change applies to the very next tap, so the
        // setting is read on each tap.
        tap(settings, 1); // open the player on tap: on
        allMusic.getChildAt(2).performClick();
        assertEquals(PlayMusicActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static void lyric(File file) throws IOException {
        FileWriter out = new FileWriter(file);
        // One timed line in LRC form is enough for the file to count as a lyric.
        out.write("[00:01.00]la\n");
        out.close();
    }

    private ScanMusicActivity scan() {
        ScanMusicActivity scan = Robolectric.buildActivity(ScanMusicActivity.class).setup().get();
        // The scan runs after the tap; one second of looper time lets it finish and show its
        // toast.
        scan.findViewById(R.id.scanLayout).performClick();
        Device.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return scan;
    }

    @Test
    public void theLyricScanCountsTheLyricFilesOfSongsNotScannedBefore() throws IOException {
        // songs 5..10 (clips the library leaves out) give an id that holds song 1's id
        for (int i = 5; i <= 10; i++) {
            song(new File(songs, "clip" + i + ".wav"), "Clip" + i, "Ann", "Second", 1);
        }
        mediaStore.index(songs);
        lyric(new File(songs, "Album One/Alpha_Ann.lrc"));
        // The two lyric files sit in different folders and differ from the titles in letter case;
        // Bravo gets no file.
        lyric(new File(songs, "Other/charlie_ann.lrc"));
        Device.launch();
        // Ids 10 and 3 count as already scanned: id 3 (Charlie) is skipped even though its file
        // exists, and id 1 is not taken as scanned just because "10" contains it.
        new MusicPreference(RuntimeEnvironment.getApplication()).saveInitLyricMusicID("10,3,");
        ScanMusicActivity scan = scan();
        assertEquals("1", ((TextView) scan.findViewById(R.id.addNum)).getText().toString());
        assertEquals("3", ((TextView) scan.findViewById(R.id.totalNum)).getText().toString());
        assertEquals("Scan finished: 1 new lyrics", ShadowToast.getTextOfLatestToast());
        // Ids 1 and 2 are appended after the earlier ones, so "10,3," becomes "10,3,1,2,"; Bravo's
        // id 2 is included even though it had no lyric file.
        assertEquals("10,3,1,2,", new MusicPreference(scan).getInitLyricMusicID());
    }

    @Test
    public void theLyricScanWithNoSongsSaysSo() {
        // Empties the MediaStore audio table before launch, so the scan finds nothing to scan.
        mediaStore.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
        Device.launch();
        scan();
        assertEquals("No music to scan", ShadowToast.getTextOfLatestToast());
    }
}
