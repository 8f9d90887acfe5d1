/*
 * Builds a library of short silent WAV files in a temporary Music folder before each test and
 * hands it to host.Device's media store. After each test it sets the app's static state back to
 * empty, so the next test starts clean. Subclasses add songs with song() and call mediaStore.index
 * so the store picks them up, then drive the app through host.Device.
 */
package fenvaro.media.music.coomusicplayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import fenvaro.media.music.coomusicplayer.service.MusicPlayService;
import fenvaro.media.music.coomusicplayer.util.NotifyUtil;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import host.Device;
import host.MediaStoreProvider;

/**
 * Runs the app on generated songs, with the device's part done by host.Device. The library holds
 * three songs over 30 s in folder "Album One" and "Other", and one clip of 10 s that the app leaves out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * JUnit creates this folder before each test and deletes it after, so each test gets its own
     * copy of the library.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected File songs;
    protected MediaStoreProvider mediaStore;

    @Before
    public void setUpDevice() throws IOException {
        songs = tmp.newFolder("Music");
        File album = new File(songs, "Album One");
        album.mkdirs();
        song(new File(album, "a.wav"), "Alpha", "Ann", "Album One", 40);
        song(new File(album, "b.wav"), "Bravo", "Bob", "Album One", 50);
        File other = new File(songs, "Other");
        other.mkdirs();
        song(new File(other, "c.wav"), "Charlie", "Ann", "Second", 60);
        song(new File(other, "clip.wav"), "Clip", "Ann", "Second", 10);
        // The store is created only after all starting files are written; tests that add files
        // later call mediaStore.index.
        mediaStore = Device.mediaStore(songs);
    }

    @After
    public void resetStatics() {
        // Runs first, while the app's statics below are still in place.
        Device.idle();
        NotifyUtil.getInstance().dismiss();
        // CooApplication keeps the player, lists and positions in static fields, and these stay
        // set from one test to the next unless cleared here.
        CooApplication.mediaPlayer = null;
        CooApplication.musicList = null;
        CooApplication.allMusicList = null;
        CooApplication.songLists = null;
        CooApplication.currentPosition = 0;
        CooApplication.musicProgress = 0;
        MusicPlayService.instance = null;
        SystemUtil.LockActFinished = true;
        mediaStore.shutdown();
    }

    /** A WAV file of silence (1000 Hz, 8 bit) with RIFF INFO tags, as a recorder would write it. */
    protected static void song(File file, String title, String artist, String album, int seconds) throws IOException {
        // ISO-8859-1 maps each char to exactly one byte, so the size chars written by tag() stay
        // single bytes.
        byte[] info = (tag("INAM", title) + tag("IART", artist) + tag("IPRD", album)).getBytes(StandardCharsets.ISO_8859_1);
        // At 1000 samples a second and one byte per sample, each second is 1000 bytes, so 40 s
        // gives 40000 bytes.
        int data = seconds * 1000;
        // The buffer holds the 44 bytes of a plain WAV header, the LIST chunk's 12 bytes of id,
        // size and INFO, and the tags; the samples are written separately.
        ByteBuffer b = ByteBuffer.allocate(44 + 12 + info.length).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes. The format is PCM, mono, 1000 Hz,
        // 1000 bytes a second, 1-byte blocks of 8 bits. LIST's size covers the word INFO plus the
        // tags.
        b.put("RIFF".getBytes()).putInt(36 + 12 + info.length + data).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(1000).putInt(1000)
                .putShort((short) 1).putShort((short) 8)
                .put("LIST".getBytes()).putInt(4 + info.length).put("INFO".getBytes()).put(info)
                .put("data".getBytes()).putInt(data);
        OutputStream out = new FileOutputStream(file);
        out.write(b.array());
        // Every sample byte is zero.
        out.write(new byte[data]);
        out.close();
    }

    private static String tag(String id, String value) {
        // Each value ends in a NUL and gets one more NUL if needed to reach an even length, as
        // RIFF chunks are padded: Alpha becomes 6 bytes and Second becomes 8.
        String text = value + "\0" + (value.length() % 2 == 0 ? "\0" : "");
        int size = text.length();
        // The size is written as a 4-byte little-endian number, low byte first, and it includes
        // the pad byte.
        return id + (char) (size & 0xff) + (char) (size >> 8 & 0xff) + "\0\0" + text;
    }
}
