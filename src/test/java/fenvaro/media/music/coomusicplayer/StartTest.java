/*
 * Checks what start-up loads. Before launch, the library gains seven 1-second clips and Lima, Lima
 * is put in Favorites, and a queue is saved. The assertions then read MainActivity's header and
 * CooApplication's static lists. Together they cover the length cut, the restore of the saved
 * queue in order, and favourite marking from the Favorites playlist.
 */
package fenvaro.media.music.coomusicplayer;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import fenvaro.media.music.coomusicplayer.dao.SongListDao;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.util.MusicPreference;
import host.Device;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

public class StartTest extends AppTestCase {

    @Test
    public void theSplashLoadsTheLibraryAndOpensTheMainScreen() throws Exception {
        // Seven clips (ids 5..11, left out as too short) and "Lima" (id 12), the only favourite:
        // "12," must not mark Alpha (1) or Bravo (2).
        File more = new File(songs, "More");
        more.mkdirs();
        for (int i = 5; i <= 11; i++) {
            song(new File(more, "clip" + i + ".wav"), "Clip " + i, "Ann", "More", 1);
        }
        song(new File(more, "z.wav"), "Lima", "Lee", "More", 35);
        mediaStore.index(songs);
        Context context = RuntimeEnvironment.getApplication();
        SongListDao playlists = new SongListDao(context);
        // init() makes Favorites and getAllSongList() fills CooApplication.songLists, which the
        // next line needs for index 0.
        playlists.init();
        playlists.getAllSongList();
        playlists.addMusicToPlay(12, CooApplication.songLists.get(0).getId());
        // The saved queue holds ids 3, 12 and 1; the launch must restore it as Charlie, Lima,
        // Alpha, with Charlie shown as current.
        new MusicPreference(context).saveMusicLists("3,12,1,");

        MainActivity main = Device.launch();
        // The count of 4 is the three base songs plus Lima; the seven clips are left out.
        assertEquals("(4)", ((TextView) main.findViewById(R.id.musicCount)).getText().toString());
        assertEquals("Charlie", ((TextView) main.findViewById(R.id.songName)).getText().toString());
        assertEquals("Ann", ((TextView) main.findViewById(R.id.artistName)).getText().toString());
        StringBuilder queue = new StringBuilder();
        for (Music m : CooApplication.musicList) {
            queue.append(m.getTitle()).append(",");
        }
        assertEquals("Charlie,Lima,Alpha,", queue.toString());
        StringBuilder favourites = new StringBuilder();
        for (Music m : CooApplication.allMusicList) {
            favourites.append(m.isFavorite() ? m.getTitle() + "," : "");
        }
        assertEquals("Lima,", favourites.toString());
        assertEquals("Favorites", CooApplication.songLists.get(0).getTitle());
        assertEquals(1, CooApplication.songLists.get(0).getSongCounts());
    }
}
