/*
 * Drives the search screen opened from the main screen. It checks results, playback from a result,
 * search history and each result's actions (favourite, add to a list, share, rename, delete)
 * against the views, CooApplication's shared lists and the DAOs. Typing goes through type, which
 * sets the search text and then runs what is due on the main looper, so the result list is current
 * before each check. Actions reached through a result's pop-up go through operate, which advances
 * the looper clock 300 ms after each tap. The tests rely on a library of Alpha, Bravo and Charlie,
 * in that order.
 */
package fenvaro.media.music.coomusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fenvaro.media.music.coomusicplayer.dao.HistoryDao;
import fenvaro.media.music.coomusicplayer.dao.MusicDao;
import fenvaro.media.music.coomusicplayer.dao.SongListDao;
import fenvaro.media.music.coomusicplayer.entity.Music;
import host.Device;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

/** The search screen, opened from the main page's search button. */
public class SearchTest extends AppTestCase {
    /**
     * openSearch sets this field, and every test calls openSearch first.
     */
    private MainActivity main;

    private void openSearch() {
        main = Device.launch();
        main.findViewById(R.id.searchBtn).performClick();
        Device.idle();
    }

    private void type(String text) {
        ((EditText) main.findViewById(R.id.searchEdit)).setText(text);
        // Zero ms runs only tasks already due on the main looper; delayed work needs a larger
        // wait.
        wait(0);
    }

    private void wait(int millis) {
        // Moves the main looper's clock forward by millis and runs whatever falls due, then calls
        // Device.idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Device.idle();
    }

    private View row(int id, int position) {
        // Only laid-out children are returned, so position counts visible rows from the top of the
        // list.
        return ((RecyclerView) main.findViewById(id)).getChildAt(position);
    }

    private List<String> titles(int id, int text) {
        List<String> titles = new ArrayList<String>();
        RecyclerView list = (RecyclerView) main.findViewById(id);
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(text)).getText().toString());
        }
        return titles;
    }

    private static View popup() {
        // The latest pop-up in the app is the one just opened by a result's operate button.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps a result's operate button and then the pop-up's entry. */
    private void operate(int position, int entry) {
        row(R.id.resultList, position).findViewById(R.id.musicOperateBtn).performClick();
        wait(300);
        popup().findViewById(entry).performClick();
        wait(300);
    }

    private List<String> library() {
        List<String> titles = new ArrayList<String>();
        // The empty filter lists every stored song, read from the DAO rather than from the screen.
        for (Music m : new MusicDao(main).getAllMusic("")) {
            titles.add(m.getTitle());
        }
        return titles;
    }

    @Test
    public void searchesByTitleAndPlaysAResultWithoutLosingTheQueueToTheNextSearch() {
        openSearch();
        type("zz");
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyLayout).getVisibility());
        // Matching ignores case and finds the text anywhere in the title: "HA" finds Alpha and
        // Charlie but not Bravo.
        type("HA");
        assertEquals(View.GONE, main.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals(Arrays.asList("Alpha", "Charlie"), titles(R.id.resultList, R.id.songName));

        // Row 1 is Charlie; tapping a result plays it and opens the player screen for a result.
        row(R.id.resultList, 1).performClick();
        wait(100);
        assertEquals("Charlie", CooApplication.getCurrentMusic().getTitle());
        assertTrue(CooApplication.mediaPlayer.isPlaying());
        assertEquals(PlayMusicActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // After the next search, the queue still holds the two results of the search that was
        // played from, and Charlie is still current.
        type("bravo");
        assertEquals(Arrays.asList("Bravo"), titles(R.id.resultList, R.id.songName));
        assertEquals(2, CooApplication.getMusicListSize());
        assertEquals("Charlie", CooApplication.getCurrentMusic().getTitle());
    }

    @Test
    public void historyIsRecordedShownReusedAndDeleted() {
        openSearch();
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.historyList)).getAdapter().getItemCount());
        // "ar" matches only Charlie, so Charlie is both the song played and the one recorded in
        // history.
        type("ar");
        row(R.id.resultList, 0).performClick();
        wait(100);
        // An empty query shows the history list instead of results.
        type("");
        assertEquals(View.VISIBLE, main.findViewById(R.id.historyList).getVisibility());
        assertEquals(Arrays.asList("Charlie"), titles(R.id.historyList, R.id.songTitle));

        // Tapping a history entry puts its title into the search box and searches for it again.
        row(R.id.historyList, 0).performClick();
        wait(0);
        assertEquals("Charlie", ((EditText) main.findViewById(R.id.searchEdit)).getText().toString());
        assertEquals(Arrays.asList("Charlie"), titles(R.id.resultList, R.id.songName));

        type("");
        row(R.id.historyList, 0).findViewById(R.id.historyDel).performClick();
        // The longer wait lets the deletion's posted work finish before both the list and the
        // stored history are checked empty.
        wait(500);
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.historyList)).getAdapter().getItemCount());
        assertEquals(0, new HistoryDao(main).getAllHistory().size());
    }

    @Test
    public void resultActionsFavouriteAddToAListAndShare() {
        openSearch();
        type("bravo");
        row(R.id.resultList, 0).findViewById(R.id.favoriteIcon).performClick();
        assertEquals("Bravo added to favourites", ShadowToast.getTextOfLatestToast());
        // songLists entry 0 is Favorites and allMusicList index 1 is Bravo, so the stored link is
        // checked, not only the toast.
        int favourites = CooApplication.songLists.get(0).getId();
        SongListDao lists = new SongListDao(main);
        int bravo = CooApplication.allMusicList.get(1).getId();
        assertTrue(lists.checkPlayMusicExits(bravo, favourites));

        type("alpha");
        operate(0, R.id.musicShare);
        // Sharing goes through a chooser intent, and the text is carried by the intent it wraps.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals("I am listening to Alpha",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // The pop-up from operate is still the latest one, so its add-to-list entry opens the
        // playlist chooser.
        popup().findViewById(R.id.addSongSingle).performClick();
        wait(300);
        RecyclerView chooserList = (RecyclerView) popup().findViewById(R.id.allMusicPlay);
        // Favorites is the first choice and already holds Bravo, hence "1 Musics".
        assertEquals("1 Musics", ((TextView) chooserList.getChildAt(0).findViewById(R.id.num)).getText().toString());
        chooserList.getChildAt(0).performClick();
        wait(300);
        // Adding Alpha to Favorites raises the list's count to 2 and also marks the song itself as
        // a favourite.
        assertTrue(lists.checkPlayMusicExits(CooApplication.allMusicList.get(0).getId(), favourites));
        assertEquals(2, CooApplication.songLists.get(0).getSongCounts());
        assertTrue(CooApplication.allMusicList.get(0).isFavorite());
    }

    @Test
    public void renamingAResultSavesTheNewTitle() {
        openSearch();
        type("bravo");
        operate(0, R.id.editMusic);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The rename dialog's content view is the EditText itself.
        EditText name = (EditText) shadowOf(dialog).getView();
        name.setText("Bravo Two");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        wait(0);
        assertEquals(Arrays.asList("Bravo Two"), titles(R.id.resultList, R.id.songName));
        // The new title reaches the stored library, not only the result row.
        assertEquals(Arrays.asList("Alpha", "Bravo Two", "Charlie"), library());
    }

    @Test
    public void deletingASongBeforeThePlayingOneKeepsThePlayingSongCurrent() {
        openSearch();
        type("a");
        // "a" matches all three songs, so row 2 is Charlie, which becomes the current song.
        row(R.id.resultList, 2).performClick();
        wait(100);
        assertEquals("Charlie", CooApplication.getCurrentMusic().getTitle());

        type("alpha");
        // Deleting Alpha moves Charlie from queue index 2 to 1, and the checks below show the
        // current song follows it.
        operate(0, R.id.musicDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        wait(0);
        // The only result for "alpha" is gone, so the list is empty.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.resultList)).getAdapter().getItemCount());
        assertEquals(Arrays.asList("Bravo", "Charlie"), library());
        assertEquals(2, CooApplication.getMusicListSize());
        assertEquals("Charlie", CooApplication.getCurrentMusic().getTitle());
        // The main screen's song count is updated as well.
        assertEquals("(2)", ((TextView) main.findViewById(R.id.musicCount)).getText().toString());
    }
}
