package fenvaro.media.music.coomusicplayer;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

import host.Device;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

public class StartTest extends AppTestCase {

    @Test
    public void theSplashLoadsTheLibraryAndOpensTheMainScreen() {
        MainActivity main = Device.launch();
        assertEquals("(3)", ((TextView) main.findViewById(R.id.musicCount)).getText().toString());
        assertEquals("Alpha", ((TextView) main.findViewById(R.id.songName)).getText().toString());
        assertEquals("Ann", ((TextView) main.findViewById(R.id.artistName)).getText().toString());
        assertEquals(3, CooApplication.getMusicListSize());
        assertEquals("Favorites", CooApplication.songLists.get(0).getTitle());
    }
}
