/*
 * Tests MusicDao and SongListDao on the indexed test songs. load() repeats the start-up sequence:
 * make Favorites, read the playlists, then query songs with the favourite ids.
 * CooApplication.songLists is the shared state. getAllSongList() refreshes it and titles() reads
 * it as "name:count", so each count check follows a fresh getAllSongList(). The last test instead
 * launches MainActivity and reads the singer and album screens.
 */
package fenvaro.media.music.coomusicplayer.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import fenvaro.media.music.coomusicplayer.AppTestCase;
import fenvaro.media.music.coomusicplayer.CooApplication;
import fenvaro.media.music.coomusicplayer.MainActivity;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.entity.SongList;
import fenvaro.music.player.pure.equalizer.bassbooster.R;
import host.Device;

/** The library and playlists through MusicDao and SongListDao on the media store stand-in, as the screens call them. */
public class LibraryTest extends AppTestCase {
    private final Context context = RuntimeEnvironment.getApplication();
    private final MusicDao musicDao = new MusicDao(context);
    private final SongListDao songListDao = new SongListDao(context);

    /** The load WelcomeActivity.init runs: Favorites made, playlists read, songs over 30 s with favourites marked. */
    private Map<String, Music> load() {
        // init() runs first so Favorites exists before getAllSongList(). getFavoriteMusicsID()
        // supplies the comma-ended id string that getAllMusic uses to mark favourites.
        songListDao.init();
        songListDao.getAllSongList();
        Map<String, Music> byTitle = new HashMap<String, Music>();
        for (Music m : musicDao.getAllMusic(songListDao.getFavoriteMusicsID())) {
            // Keyed by title, so two songs sharing a title would keep only the later one.
            byTitle.put(m.getTitle(), m);
        }
        return byTitle;
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<String>();
        for (SongList s : CooApplication.songLists) {
            titles.add(s.getTitle() + ":" + s.getSongCounts());
        }
        return titles;
    }

    @Test
    public void loadKeepsSongsOverThirtySecondsAndMarksFavourites() throws Exception {
        // A song of exactly 30 s tests the boundary: it is left out, so only songs longer than 30
        // s are kept.
        song(new File(songs, "thirty.wav"), "Thirty", "Ann", "Second", 30);
        mediaStore.index(songs);
        Map<String, Music> library = load();
        // The TreeSet sorts the titles, so the check does not depend on query order.
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), new ArrayList<String>(new TreeSet<String>(library.keySet())));
        Music bravo = library.get("Bravo");
        // Duration is in milliseconds: 50000 is 50 s.
        assertEquals(50000, bravo.getDuration());
        assertEquals("Bob", bravo.getArtist());
        assertEquals(new File(songs, "Album One").getAbsolutePath(), bravo.getFolderPath());
        assertFalse(bravo.isFavorite());

        songListDao.addMusicToPlay(bravo.getId(), CooApplication.songLists.get(0).getId());
        // Favourite ids come back as each id followed by a comma, so one song gives its id and a
        // trailing comma.
        assertEquals(bravo.getId() + ",", songListDao.getFavoriteMusicsID());
        // Favourite marks are set only when songs are loaded, so load() runs again after the
        // playlist change.
        library = load();
        assertTrue(library.get("Bravo").isFavorite());
        assertFalse(library.get("Alpha").isFavorite());
        assertFalse(library.get("Charlie").isFavorite());
    }

    @Test
    public void favoritesIsMadeOnceAndKeptFirstWhilePlaylistsAreCreatedRenamedAndDeleted() {
        int road = songListDao.insert("Road");
        int trip = songListDao.insert("Trip");
        assertTrue(road > 0 && trip > road);
        // Calling init() twice still leaves one Favorites, and it sorts first although Road and
        // Trip were made before it.
        songListDao.init();
        songListDao.init();
        songListDao.getAllSongList();
        assertEquals("Favorites:0", titles().get(0));
        assertEquals(3, titles().size());
        // containsAll is used because the test fixes no order between Road and Trip.
        assertTrue(titles().containsAll(Arrays.asList("Road:0", "Trip:0")));

        songListDao.updateTitle(road, "Highway");
        songListDao.deletePlayList(trip);
        songListDao.getAllSongList();
        assertEquals(Arrays.asList("Favorites:0", "Highway:0"), titles());
    }

    @Test
    public void songsAreAddedToAndRemovedFromAPlaylistWithItsCount() {
        Map<String, Music> library = load();
        int alpha = library.get("Alpha").getId(), charlie = library.get("Charlie").getId();
        int road = songListDao.insert("Road");
        songListDao.addMusicToPlay(charlie, road);
        songListDao.addMusicToPlay(alpha, road);
        assertTrue(songListDao.checkPlayMusicExits(alpha, road));
        assertFalse(songListDao.checkPlayMusicExits(library.get("Bravo").getId(), road));
        // Charlie was added before Alpha, yet the ids come back as alpha then charlie, not in
        // insert order.
        assertArrayEquals(new int[]{alpha, charlie}, songListDao.getPlayListMusicIDs(road));
        songListDao.getAllSongList();
        assertEquals(Arrays.asList("Favorites:0", "Road:2"), titles());

        songListDao.removeMusicFromPlay(alpha, road);
        // deleteMusicPlayOne reports whether a row went, so a second call on the same pair returns
        // false.
        assertTrue(songListDao.deleteMusicPlayOne(charlie, road));
        assertFalse(songListDao.deleteMusicPlayOne(charlie, road));
        assertEquals(0, songListDao.getPlayListMusicIDs(road).length);
        songListDao.getAllSongList();
        assertEquals(Arrays.asList("Favorites:0", "Road:0"), titles());
    }

    @Test
    public void deletingASongTakesItOutOfTheLibraryAndItsPlaylists() {
        int bravo = load().get("Bravo").getId();
        int road = songListDao.insert("Road");
        songListDao.addMusicToPlay(bravo, road);
        songListDao.addMusicToPlay(bravo, CooApplication.songLists.get(0).getId());

        // deleteMusicByID returns the number of rows removed: 1, then 0 for the repeat.
        assertEquals(1, musicDao.deleteMusicByID(bravo));
        assertEquals(0, musicDao.deleteMusicByID(bravo));
        Map<String, Music> library = load();
        assertEquals(2, library.size());
        assertFalse(library.containsKey("Bravo"));
        // The song also leaves Favorites and Road, so the favourite id string is empty and both
        // counts fall to zero.
        assertEquals("", songListDao.getFavoriteMusicsID());
        assertEquals(Arrays.asList("Favorites:0", "Road:0"), titles());
    }

    @Test
    public void recentlyAddedIsTheLastDayWithoutAmrRecordings() throws Exception {
        File old = new File(songs, "old.wav");
        song(old, "Old", "Ann", "Second", 40);
        // old.wav is dated 48 hours back so that it falls outside the last day.
        old.setLastModified(System.currentTimeMillis() - 48 * 3600 * 1000L);
        mediaStore.index(songs);
        ContentValues amr = new ContentValues();
        // An AMR recording is inserted through the content resolver with the current date_added.
        // It is in the library but must be kept out of the recent list.
        amr.put("_data", new File(songs, "memo.amr").getAbsolutePath());
        amr.put("title", "Memo");
        amr.put("duration", 40000);
        amr.put("mime_type", "audio/amr");
        amr.put("date_added", System.currentTimeMillis() / 1000);
        context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, amr);
        Map<String, Music> library = load();
        assertTrue(library.containsKey("Old") && library.containsKey("Memo"));

        List<Integer> recent = new ArrayList<Integer>();
        for (int id : musicDao.getRecentAddMusicIds()) {
            // Ids of 0 in the returned array are skipped before counting.
            if (id != 0) {
                recent.add(id);
            }
        }
        // The three songs and the 10 s clip (MainActivity leaves it out, as it is not in the library).
        assertEquals(4, recent.size());
        for (String title : new String[]{"Alpha", "Bravo", "Charlie"}) {
            assertTrue(recent.contains(library.get(title).getId()));
        }
        assertFalse(recent.contains(library.get("Old").getId()));
        assertFalse(recent.contains(library.get("Memo").getId()));
    }

    @Test
    public void singersAndAlbumsCountTheirSongsOverThirtySeconds() {
        MainActivity main = Device.launch();
        main.findViewById(R.id.artistLayout).performClick();
        // Counts cover only songs over 30 s: Ann 2 and Bob 1, in the shown text with its trailing
        // space.
        assertEquals(Arrays.asList("Ann 2 songs ", "Bob 1 songs "), rows(main, R.id.allSingersList));
        main.findViewById(R.id.albumLayout).performClick();
        assertEquals(Arrays.asList("Album One 2 music", "Second 1 music"), rows(main, R.id.albumsList));
    }

    /** Waits for the screen's loading task, then reads each row's name and count as shown. */
    private static List<String> rows(MainActivity main, int listId) {
        ListAdapter adapter = null;
        // Polls up to 100 rounds, each a Device.idle() plus 100 ms of main-looper time, until the
        // list exists and its adapter has rows. The adapter is re-read every round.
        for (int i = 0; i < 100 && (adapter == null || adapter.getCount() == 0); i++) {
            Device.idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ListView list = (ListView) main.findViewById(listId);
            adapter = list == null ? null : list.getAdapter();
        }
        List<String> rows = new ArrayList<String>();
        ListView list = (ListView) main.findViewById(listId);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows come from getView with no recycled view, so every adapter row is read, not only
            // the laid-out ones.
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.singerName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.musicCount)).getText());
        }
        return rows;
    }
}
