/*
 * Drives the main screen's playlist list and its "play all" button through Robolectric. Each
 * outcome is checked on screen and in the app's shared state: CooApplication's lists and media
 * player, and, for playlist names, the MediaStore playlists table. Every playlist action goes
 * through one path: menu opens a row's pop-up menu and finds its ListView in the newest window,
 * then pick clicks the entry whose menu item id matches. The looper is idled after each step so
 * posted work has run before the assertions. Songs are attached to playlists directly through
 * SongListDao rather than through the screens.
 */
package fenvaro.media.music.coomusicplayer;

import static fenvaro.media.music.coomusicplayer.SongListTest.confirm;
import static fenvaro.media.music.coomusicplayer.SongListTest.find;
import static fenvaro.media.music.coomusicplayer.SongListTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fenvaro.media.music.coomusicplayer.dao.SongListDao;
import fenvaro.music.player.pure.equalizer.bassbooster.R;
import host.Device;

/** The playlists and the "play all" button of the main screen. */
public class PlaylistTest extends AppTestCase {

    @Test
    public void playlistsAreCreatedOpenedPlayedRenamedAndDeleted() {
        MainActivity main = Device.launch();
        RecyclerView lists = (RecyclerView) main.findViewById(R.id.songListView);
        assertEquals(Arrays.asList("Favorites"), names(lists));
        // The built-in Favorites row offers a single menu entry, while the user-made row below is
        // renamed and deleted through its own menu.
        assertEquals(1, menu(lists, 1).getAdapter().getCount());
        pick(lists, 1, R.id.playBtn);
        assertEquals("No music", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.addPlay).performClick();
        // A name made only of a space counts as empty and is refused with a toast.
        confirm(" ");
        assertEquals("The playlist name cannot be empty", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.addPlay).performClick();
        confirm("Road");
        assertEquals(Arrays.asList("Favorites", "Road"), names(lists));
        // songLists index 1 matches screen row 2, because the screen rows are offset by one (names
        // skips row 0).
        int road = CooApplication.songLists.get(1).getId();
        SongListDao dao = new SongListDao(main);
        // Song ids 2 and 3 are written straight into the stored playlist; the page then shows them
        // as Bravo and Charlie, and the title counts them as "Road(2)".
        dao.addMusicToPlay(2, road);
        dao.addMusicToPlay(3, road);
        lists.getChildAt(2).performClick();
        idle();
        assertEquals("Road(2)", SongListTest.title(SongListTest.page(main)));
        assertEquals(Arrays.asList("Bravo", "Charlie"), SongListTest.rows(SongListTest.page(main)));
        main.onBackPressed();
        idle();
        // Playing a playlist replaces the play queue with its two songs and starts at the first
        // one.
        pick(lists, 2, R.id.playBtn);
        assertEquals("Bravo", CooApplication.getCurrentMusic().getTitle());
        assertEquals(2, CooApplication.musicList.size());
        assertTrue(CooApplication.mediaPlayer.isPlaying());
        pick(lists, 2, R.id.editBtn);
        confirm("Trip");
        assertEquals(Arrays.asList("Favorites", "Trip"), names(lists));
        // The rename and, later, the delete reach the MediaStore playlists table, not only the
        // adapter.
        assertEquals(Arrays.asList("Favorites", "Trip"), stored());
        pick(lists, 2, R.id.deleteBtn);
        assertEquals(Arrays.asList("Favorites"), names(lists));
        assertEquals(Arrays.asList("Favorites"), stored());
    }

    @Test
    public void aPlaylistWithNoSongLeftInTheLibraryHasNothingToPlay() {
        SongListDao dao = new SongListDao(RuntimeEnvironment.getApplication());
        // Song id 4 matches no song in the library the test runs with, so the playlist holds only
        // a dangling reference.
        dao.addMusicToPlay(4, dao.insert("Clips"));
        MainActivity main = Device.launch();
        RecyclerView lists = (RecyclerView) main.findViewById(R.id.songListView);
        pick(lists, 2, R.id.playBtn);
        assertEquals("No music", ShadowToast.getTextOfLatestToast());
        // The refused play leaves the three-song queue untouched; the player may not exist yet,
        // hence the null check.
        assertEquals(3, CooApplication.musicList.size());
        assertFalse(CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying());
    }

    @Test
    public void playAllPlaysTheLibraryFromItsFirstSongAndThenPauses() {
        MainActivity main = Device.launch();
        // Dropping the queue's first entry shows that play all rebuilds the queue from the whole
        // library instead of resuming the current queue.
        CooApplication.musicList.remove(0);
        main.findViewById(R.id.playAllMusic).performClick();
        idle();
        assertEquals(3, CooApplication.musicList.size());
        assertEquals("Alpha", CooApplication.getCurrentMusic().getTitle());
        assertTrue(CooApplication.mediaPlayer.isPlaying());
        // A second tap on the same button pauses playback instead of restarting it.
        main.findViewById(R.id.playAllMusic).performClick();
        idle();
        assertFalse(CooApplication.mediaPlayer.isPlaying());
    }

    private static List<String> names(RecyclerView lists) {
        List<String> names = new ArrayList<>();
        // Row 0 is skipped, so the result holds playlist names only, in screen order; only rows
        // laid out as children are counted.
        for (int i = 1; i < lists.getChildCount(); i++) {
            names.add(((TextView) lists.getChildAt(i).findViewById(R.id.nameTextView)).getText().toString());
        }
        return names;
    }

    private static List<String> stored() {
        List<String> names = new ArrayList<>();
        // No sort order is passed, so the comparison relies on the provider's default row order.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{"name"}, null, null, null);
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        return names;
    }

    /** Opens the row's playlist menu and returns its list of items. */
    private static ListView menu(RecyclerView lists, int row) {
        lists.getChildAt(row).findViewById(R.id.playOperaBtn).performClick();
        idle();
        // The last registered root view is the newest window, which is the pop-up just opened.
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        return find(WindowManagerGlobal.getInstance().getRootView(names[names.length - 1]), ListView.class);
    }

    private static void pick(RecyclerView lists, int row, int item) {
        ListView menu = menu(lists, row);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // The adapter's items are MenuItems, and only the entry whose id matches is clicked;
            // an id absent from the menu leads to no click at all.
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == item) {
                menu.performItemClick(menu.getChildAt(i), i, i);
            }
        }
        idle();
    }
}
