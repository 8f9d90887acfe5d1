/*
 * Opens PlayMusicActivity with the intent MainActivity started from its bottom bar. The tests
 * check its controls, lyrics, queue pop-up, album art and visualizer link against CooApplication's
 * static player state and MusicPreference. Frames are paused in the @Before method, so time
 * advances only through settle(), which alternates Device.idle with 100 ms of main-looper time, or
 * through settleScreen(), which only advances the looper. Two tests fill the app's
 * ThreadExecutorUtil with a task that waits on a latch, to show what the screen does before its
 * background work has run and what happens once that work is released.
 */
package fenvaro.media.music.coomusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import fenvaro.media.music.coomusicplayer.dao.SongListDao;
import fenvaro.media.music.coomusicplayer.util.MusicPreference;
import fenvaro.media.music.coomusicplayer.util.ThreadExecutorUtil;
import fenvaro.media.music.coomusicplayer.view.LyricView;
import fenvaro.music.player.pure.equalizer.bassbooster.R;
import host.Device;
import net.fenvaro.tool.visualizer.VisualizerActivity;

/** The full-screen player, opened from the main screen's bottom bar. */
public class PlayerTest extends AppTestCase {
    /**
     * Kept so that a test can hand the player's result back to it with receiveResult.
     */
    private MainActivity main;
    /**
     * The intent that started the player, needed again when delivering its result.
     */
    private Intent opened;
    private PlayMusicActivity player;

    @Before
    public void framesRunOnlyAsTimePasses() {
        // Otherwise each idle() runs the disc's endless spin frame by frame, and time with it. Frames
        // (and the messages queued behind a layout) then run as time passes: settle() lets it pass.
        ShadowChoreographer.setPaused(true);
    }

    private void openPlayer() {
        main = Device.launch();
        main.findViewById(R.id.playBottom).performClick();
        opened = shadowOf(main).getNextStartedActivity();
        player = Robolectric.buildActivity(PlayMusicActivity.class, opened).setup().get();
        settle();
    }

    /** Lets clicks, broadcasts, animations (400 ms) and the delayed lyric and button messages run. */
    private void settle() {
        // Ten rounds of idle plus 100 ms give one second of looper time, more than the 400 ms
        // animations need.
        for (int i = 0; i < 10; i++) {
            Device.idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A last idle runs whatever the final 100 ms step posted.
        Device.idle();
    }

    /** As settle(), while the background work is held back. */
    private static void settleScreen() {
        // No Device.idle here: only the main looper's clock moves, 100 ms at a time for one
        // second.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private void tap(int id) {
        player.findViewById(id).performClick();
        settle();
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private boolean playing() {
        return CooApplication.mediaPlayer.isPlaying();
    }

    private void touch(View v, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Touches at the given x on the view's vertical middle, then settles.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, v.getHeight() / 2f, 0));
        settle();
    }

    /** The line the lyric view draws in full colour (the current one), or null. */
    private String shownLyric() {
        final LyricView view = (LyricView) player.findViewById(R.id.playLyricView);
        // A one-element array lets the anonymous canvas hand its result back.
        final String[] line = new String[1];
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // The current line is drawn in the view's current text colour; if several lines
                // are, the last one wins.
                if (paint.getColor() == view.getCurrentTextColor()) {
                    line[0] = text;
                }
            }
        });
        return line[0];
    }

    private void writeLyric(String name) throws IOException {
        FileWriter out = new FileWriter(new File(songs, name));
        // Three lines timed at 1, 10 and 20 s, after a title tag.
        out.write("[ti:Alpha]\n[00:01.00]First line\n[00:10.00]Second line\n[00:20.00]Third line\n");
        out.close();
    }

    /** Holds the app's background work back until the returned latch is counted down (at most 10 s). */
    private static CountDownLatch holdBackgroundWork() {
        final CountDownLatch busy = new CountDownLatch(1);
        // The task blocks an executor thread until countDown or the 10 s timeout, whichever comes
        // first.
        ThreadExecutorUtil.getInstance().execute(new Runnable() {
            public void run() {
                try {
                    busy.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that catching the exception cleared.
                    Thread.currentThread().interrupt();
                }
            }
        });
        return busy;
    }

    private PopupWindow openQueue() {
        tap(R.id.playListBtn);
        // The shadow application records each pop-up shown, and the latest one is the queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static View row(PopupWindow pop, int position) {
        RecyclerView list = (RecyclerView) pop.getContentView().findViewById(R.id.playMusicLists);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // position must be on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void playPauseSkipSeekHoldTheDiscChangeModeAndClose() {
        openPlayer();
        assertEquals("Alpha", text(R.id.songName));
        // Alpha's 40 s, shown as minutes:seconds.
        assertEquals("0:40", text(R.id.playTotalTime));
        tap(R.id.playBtn);
        assertTrue(playing());

        View disc = player.findViewById(R.id.disc);
        // Holding the disc down pauses playback until it is released.
        touch(disc, MotionEvent.ACTION_DOWN, 10);
        assertFalse(playing());
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.playSeekBar);
        // Dragging the thumb from a quarter to half of the bar's width seeks to about the middle
        // of the 40 s song.
        touch(seekBar, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 4f);
        touch(seekBar, MotionEvent.ACTION_MOVE, seekBar.getWidth() / 2f);
        touch(seekBar, MotionEvent.ACTION_UP, seekBar.getWidth() / 2f);
        int position = CooApplication.mediaPlayer.getCurrentPosition();
        assertEquals(seekBar.getProgress(), position);
        // Half of 40 s is 20 s; the 5 s margin on either side allows for the bar's padding.
        assertTrue(position > 15000 && position < 25000);
        // The position lies between 15 and 25 s, so its seconds always have two digits after "0:".
        assertEquals("0:" + position / 1000, text(R.id.playTime));
        touch(disc, MotionEvent.ACTION_UP, 10);
        assertTrue(playing());
        tap(R.id.playBtn);
        assertFalse(playing());

        tap(R.id.previousBtn);
        // Previous on the first song only shows a toast.
        assertEquals("This is the first song", ShadowToast.getTextOfLatestToast());
        tap(R.id.nextBtn);
        assertEquals("Bravo", text(R.id.songName));
        // Next also starts the new song.
        assertTrue(playing());
        tap(R.id.previousBtn);
        assertEquals("Alpha", text(R.id.songName));

        tap(R.id.playMode);
        assertEquals("Repeat list", ShadowToast.getTextOfLatestToast());
        // A tap on the song name closes the player.
        tap(R.id.songName);
        assertTrue(player.isFinishing());
        // Handing the result back makes the main screen refresh its mode label and song name.
        shadowOf(main).receiveResult(opened, shadowOf(player).getResultCode(), null);
        assertEquals("Repeat list", ((TextView) main.findViewById(R.id.playMode)).getText().toString());
        assertEquals("Alpha", ((TextView) main.findViewById(R.id.songName)).getText().toString());
    }

    @Test
    public void lyricsFoundAboveTheSongFolderFollowPlaybackAndGoFullScreen() throws IOException {
        writeLyric("Alpha_Ann.lrc");
        openPlayer();
        // Before the 1 s mark, the first line is already the current one.
        assertEquals("First line", shownLyric());
        tap(R.id.playBtn);
        // 12 s of looper time carries playback past the 10 s line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals("Second line", shownLyric());
        // Jumping the shadow player to 21 s passes the 20 s line without waiting.
        shadowOf(CooApplication.mediaPlayer).setCurrentPosition(21000);
        settle();
        assertEquals("Third line", shownLyric());

        View album = player.findViewById(R.id.albumPicPager);
        int height = player.findViewById(R.id.playLyricView).getLayoutParams().height;
        // A tap on the lyrics hides the album pager and makes the lyric view taller; a second tap
        // restores both.
        tap(R.id.playLyricView);
        assertEquals(View.GONE, album.getVisibility());
        assertTrue(player.findViewById(R.id.playLyricView).getLayoutParams().height > height);
        tap(R.id.playLyricView);
        assertEquals(View.VISIBLE, album.getVisibility());
        // The current line survives the layout change.
        assertEquals("Third line", shownLyric());
    }

    @Test
    public void aSongWhoseIdIsPartOfAScannedIdIsStillSearchedForLyrics() throws IOException {
        // Six more songs, s05 to s10, each 31 s long, in their own folder.
        File more = new File(songs, "More");
        more.mkdirs();
        for (int i = 5; i <= 10; i++) {
            File file = new File(more, String.format("s%02d.wav", i));
            song(file, "Song " + i, "Ann", "More", 31);
            // Registering each file's 31000 ms duration lets the shadow MediaPlayer prepare it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(31000, 0));
        }
        mediaStore.index(songs);
        writeLyric("alpha_ann.lrc");
        // The queue the last session left: song 10, then Alpha (id 1).
        MusicPreference preference = new MusicPreference(RuntimeEnvironment.getApplication());
        // Song 10 first, then Alpha.
        preference.saveMusicLists("10,1,");
        openPlayer();
        assertEquals("Song 10", text(R.id.songName));
        // The ids already searched for lyrics are kept as a comma list, holding only 10 so far.
        assertEquals("10,", preference.getInitLyricMusicID());

        tap(R.id.nextBtn);
        assertEquals("Alpha", text(R.id.songName));
        assertEquals("First line", shownLyric());
        // Alpha's id 1 is added even though the list already held "10,", which contains the digit
        // 1.
        assertEquals("10,1,", preference.getInitLyricMusicID());
    }

    @Test
    public void queuePopUpPlaysARowFavouritesDeletesAndClears() {
        openPlayer();
        PopupWindow pop = openQueue();
        assertTrue(pop.isShowing());
        assertEquals("Now playing: Alpha", ((TextView) pop.getContentView().findViewById(R.id.popPlayTitle)).getText().toString());
        // Clicking row 2 plays Charlie and closes the pop-up.
        row(pop, 2).performClick();
        settle();
        assertFalse(pop.isShowing());
        assertEquals("Charlie", text(R.id.songName));
        assertTrue(playing());

        pop = openQueue();
        row(pop, 1).findViewById(R.id.favoriteBtn).performClick();
        assertEquals("Bravo added to favourites", ShadowToast.getTextOfLatestToast());
        int bravo = CooApplication.musicList.get(1).getId();
        // The first song list holds the favourites, and Bravo's id is its only entry.
        int[] favorites = new SongListDao(player).getPlayListMusicIDs(CooApplication.songLists.get(0).getId());
        assertEquals("[" + bravo + "]", Arrays.toString(favorites));

        // Deleting Bravo, which is not playing, leaves Charlie current and playing.
        row(pop, 1).findViewById(R.id.musicDelete).performClick();
        settle();
        assertEquals("Deleted: Bravo", ShadowToast.getTextOfLatestToast());
        assertEquals(2, CooApplication.musicList.size());
        assertEquals("Charlie", CooApplication.getCurrentMusic().getTitle());
        assertTrue(playing());

        // Clear asks for confirmation; the positive button empties the queue and stops playback.
        pop.getContentView().findViewById(R.id.allClear).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Clear the play queue?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, CooApplication.musicList.size());
        assertEquals("No music", text(R.id.songName));
        assertFalse(playing());
    }

    @Test
    public void theQueueButtonAndATrackChangeWaitForTheQueueToBeBuilt() throws Exception {
        main = Device.launch();
        main.findViewById(R.id.playBottom).performClick();
        // the lyric and queue work in the background has not run yet
        CountDownLatch busy = holdBackgroundWork();
        // The background work is held before the player is built, so its lyric and queue work
        // waits behind the latch.
        player = Robolectric.buildActivity(PlayMusicActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        player.findViewById(R.id.playListBtn).performClick();
        // Until the queue is built, the queue button shows no pop-up.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        player.findViewById(R.id.nextBtn).performClick();
        // Next still changes the song while the background work is held.
        settleScreen();
        assertEquals("Bravo", text(R.id.songName));

        // Releasing the latch lets the queue build, and the pop-up then opens on Bravo.
        busy.countDown();
        settle();
        PopupWindow pop = openQueue();
        assertTrue(pop.isShowing());
        assertEquals("Now playing: Bravo", ((TextView) pop.getContentView().findViewById(R.id.popPlayTitle)).getText().toString());
    }

    @Test
    public void theAlbumPictureOnScreenIsNotRecycledWhenTheTrackChanges() throws Exception {
        // A 16×16 cover in Album One, beside the new song Delta, gives the index a picture to
        // load.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", new File(songs, "Album One/cover.png"));
        song(new File(songs, "Album One/d.wav"), "Delta", "Dan", "Album One", 45);
        mediaStore.index(songs);
        openPlayer();
        ImageView picture = (ImageView) player.findViewById(R.id.albumPic);
        Bitmap first = ((BitmapDrawable) picture.getBackground()).getBitmap();
        // Holding the background work keeps Bravo's picture from loading while the title changes.
        CountDownLatch busy = holdBackgroundWork();
        player.findViewById(R.id.nextBtn).performClick();
        settleScreen();
        assertEquals("Bravo", text(R.id.songName));
        // Bravo's picture is loaded in the background before the screen shows it
        busy.countDown();
        // Waiting on an empty task submitted after the release gives the held task time to finish,
        // so the picture can be checked before the screen updates.
        ThreadExecutorUtil.getInstance().submit(new Runnable() {
            public void run() {
            }
        }).get();
        // The bitmap still on screen has not been recycled, even though a new one is on its way.
        assertFalse(((BitmapDrawable) picture.getBackground()).getBitmap().isRecycled());
        settle();
        Bitmap second = ((BitmapDrawable) picture.getBackground()).getBitmap();
        // After settling, the screen shows a different bitmap that has not been recycled.
        assertNotSame(first, second);
        assertFalse(second.isRecycled());
    }

    @Test
    public void visualizerOpensOnThePlayersAudioSession() {
        openPlayer();
        tap(R.id.visualizerBtn);
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals(VisualizerActivity.class.getName(), intent.getComponent().getClassName());
        // The extra carries the player's audio session id; the default of 0 would mean it is
        // missing.
        assertEquals(CooApplication.mediaPlayer.getAudioSessionId(), intent.getIntExtra("AUDIOSESSION_ID", 0));
    }
}
