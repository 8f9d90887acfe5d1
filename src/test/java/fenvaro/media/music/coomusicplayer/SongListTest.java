/*
 * Drives the song list screen the way a user would. Buttons on the home screen open a list, and
 * the tests click rows and their operate buttons. Results are read back from the toolbar, the
 * laid-out rows, CooApplication's static queue and SongListDao. Each test starts from
 * Device.launch() with the three library songs Alpha, Bravo and Charlie. Every click is followed
 * by idle(), so posted UI work has run before anything is read. Pop-ups and dialogs live in their
 * own windows, so they are reached through window(), dialog() and confirm() rather than through
 * the fragment's view.
 */
package fenvaro.media.music.coomusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fenvaro.media.music.coomusicplayer.dao.SongListDao;
import fenvaro.music.player.pure.equalizer.bassbooster.R;
import host.Device;

/** The song list screens (AllMusicFragment) and the actions of their songs. */
public class SongListTest extends AppTestCase {

    @Test
    public void eachSongListIsTitledWithItsNameAndCount() {
        MainActivity main = Device.launch();
        main.findViewById(R.id.mainIma).performClick();
        idle();
        // The toolbar title is the list name followed by its song count in parentheses, so the
        // three library songs give "All songs(3)".
        assertEquals("All songs(3)", title(page(main)));
        // Back returns to the home screen so that the next list button can be clicked.
        main.onBackPressed();
        main.findViewById(R.id.recentAdd).performClick();
        idle();
        assertEquals("Recently added(3)", title(page(main)));
        main.onBackPressed();
        main.findViewById(R.id.artistLayout).performClick();
        ListView singers = null;
        // The singer list fills only after its load has run, so this polls up to 100 idle rounds.
        // It stops once the ListView exists and its adapter has at least one row.
        for (int i = 0; i < 100 && (singers == null || singers.getAdapter() == null || singers.getAdapter().getCount() == 0); i++) {
            idle();
            singers = (ListView) main.findViewById(R.id.allSingersList);
        }
        // The row is built straight from the adapter rather than taken from the laid-out list. The
        // click goes to its contentLayout, which opens that singer's songs.
        singers.getAdapter().getView(0, null, singers).findViewById(R.id.contentLayout).performClick();
        idle();
        // Ann, first in the adapter, has two songs, shown as Alpha then Charlie.
        assertEquals("Ann(2)", title(page(main)));
        assertEquals(Arrays.asList("Alpha", "Charlie"), rows(page(main)));
    }

    @Test
    public void tappingASongPlaysTheListAndOpensThePlayerAndTheButtonPlaysTheList() {
        MainActivity main = Device.launch();
        main.findViewById(R.id.mainIma).performClick();
        idle();
        // Row 1 is Bravo; tapping it plays from that row of the list.
        list(page(main)).getChildAt(1).performClick();
        idle();
        assertEquals("Bravo", CooApplication.getCurrentMusic().getTitle());
        assertTrue(CooApplication.mediaPlayer.isPlaying());
        // With default settings, a tap also opens PlayMusicActivity.
        assertEquals(PlayMusicActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Turning off auto_enter_play stops the player screen from opening. commit() writes
        // synchronously, so the next click already sees the change.
        main.getSharedPreferences("preferences_settings", Context.MODE_PRIVATE).edit().putBoolean("auto_enter_play", false).commit();
        list(page(main)).getChildAt(2).performClick();
        idle();
        assertEquals("Charlie", CooApplication.getCurrentMusic().getTitle());
        // getNextStartedActivity removes each intent it returns, so null here means the second tap
        // started nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        // The floating button plays the whole list from its first song, and the queue ends up
        // holding the list's three songs.
        view(page(main), R.id.floatBtn).performClick();
        idle();
        assertEquals("Alpha", CooApplication.getCurrentMusic().getTitle());
        assertEquals(3, CooApplication.musicList.size());
    }

    @Test
    public void aSongIsFavouredRenamedQueuedSharedAndTunedFromItsMenu() {
        MainActivity main = Device.launch();
        main.findViewById(R.id.mainIma).performClick();
        idle();
        AllMusicFragment page = page(main);
        // Row 2 is Charlie, whose id is 3. Favouring it adds it to the Favorites playlist, which
        // is songLists index 0.
        operate(page, 2, R.id.musicFavorite);
        assertEquals("Charlie added to favourites", ShadowToast.getTextOfLatestToast());
        assertTrue(new SongListDao(main).checkPlayMusicExits(3, CooApplication.songLists.get(0).getId()));
        // Children of songListView sit one past their songLists index (child 2 opens Mix, index 1,
        // in the last test), so child 1 is the Favorites row with its new count.
        assertEquals("1 musics", ((TextView) ((RecyclerView) main.findViewById(R.id.songListView)).getChildAt(1)
                .findViewById(R.id.countTextView)).getText().toString());
        operate(page, 0, R.id.editMusic);
        // A name of a single space counts as empty, so the text is trimmed before the check.
        confirm(" ");
        assertEquals("The song name cannot be empty", ShadowToast.getTextOfLatestToast());
        // The renamed title shows in row 0 at once, with no reload of the list.
        confirm("Apple");
        assertEquals(Arrays.asList("Apple", "Bravo", "Charlie"), rows(page));
        operate(page, 1, R.id.addToPlay);
        // The queue grows from three to four, with Bravo appended at the end.
        assertEquals(4, CooApplication.musicList.size());
        assertEquals("Bravo", CooApplication.musicList.get(3).getTitle());
        operate(page, 1, R.id.musicShare);
        // Share starts a chooser; its EXTRA_INTENT is the send intent that carries the text.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I am listening to Bravo", share.getStringExtra(Intent.EXTRA_TEXT));
        // There is no operate() here: the pop-up opened for share is still shown, so window()
        // finds its equalizer entry directly.
        window(R.id.musicEQ).performClick();
        assertEquals(EqualizerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theChooserAddsToANewPlaylistAfterASearchScreenWasClosed() {
        MainActivity main = Device.launch();
        main.findViewById(R.id.mainIma).performClick();
        idle();
        // The search screen is opened and closed first, to show the song pop-up still works after
        // another screen has come and gone.
        shadowOf(main).clickMenuItem(R.id.searchBtn);
        idle();
        main.onBackPressed();
        idle();
        operate(page(main), 0, R.id.addSongSingle);
        // This entry of the chooser makes a new playlist, which first asks for a name.
        window(R.id.addSongPlay).performClick();
        confirm("");
        assertEquals("The playlist name cannot be empty", ShadowToast.getTextOfLatestToast());
        confirm("Mix");
        RecyclerView chooser = (RecyclerView) window(R.id.allMusicPlay);
        // The new playlist Mix shows as the chooser's second row.
        assertEquals("Mix", ((TextView) chooser.getChildAt(1).findViewById(R.id.songPlayName)).getText().toString());
        // Picking Mix adds row 0's song, Alpha with id 1, to it. This also raises Mix's count in
        // songLists.
        chooser.getChildAt(1).performClick();
        idle();
        assertEquals(1, CooApplication.songLists.get(1).getSongCounts());
        assertTrue(new SongListDao(main).checkPlayMusicExits(1, CooApplication.songLists.get(1).getId()));
    }

    @Test
    public void aLibraryDeleteKeepsTheCurrentSongAndRemovesTheFileOnlyWhenTicked() {
        MainActivity main = Device.launch();
        main.findViewById(R.id.mainIma).performClick();
        idle();
        AllMusicFragment page = page(main);
        // Charlie is played first, so the deletes of other songs can be checked to leave it
        // current.
        list(page).getChildAt(2).performClick();
        idle();
        operate(page, 0, R.id.musicDelete);
        find(dialog().getWindow().getDecorView(), CheckBox.class).performClick();
        // Cancel with the box ticked deletes nothing, so row 0 is still Alpha for the next delete.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        operate(page, 0, R.id.musicDelete);
        // Confirming with the box unticked removes Alpha from the library and the list but leaves
        // a.wav on disk.
        confirm(null);
        assertTrue(new File(songs, "Album One/a.wav").exists());
        assertEquals(Arrays.asList("Bravo", "Charlie"), rows(page));
        assertEquals("Charlie", CooApplication.getCurrentMusic().getTitle());
        // The home screen count falls from three to two.
        assertEquals("(2)", ((TextView) main.findViewById(R.id.musicCount)).getText().toString());
        operate(page, 0, R.id.musicDelete);
        // This time the box is ticked, so Bravo's b.wav is removed from disk as well.
        find(dialog().getWindow().getDecorView(), CheckBox.class).performClick();
        confirm(null);
        assertFalse(new File(songs, "Album One/b.wav").exists());
        assertEquals(Arrays.asList("Charlie"), rows(page));
        assertEquals("Charlie", CooApplication.getCurrentMusic().getTitle());
    }

    @Test
    public void aPlaylistScreenAddsLibrarySongsAndRemovesSongs() throws Exception {
        // Eight 31-second songs are added. The library then holds 3 + 8 = 11 songs, and the picker
        // below offers the 11 less the two already in Mix, which is 9.
        for (int i = 5; i <= 12; i++) {
            song(new File(songs, "s" + i + ".wav"), "Song " + i, "Cy", "Third", 31);
        }
        mediaStore.index(songs);
        SongListDao dao = new SongListDao(RuntimeEnvironment.getApplication());
        // Mix is made before launch with Alpha (1) and Bravo (2), so the home screen lists it
        // right after Favorites.
        int mix = dao.insert("Mix");
        dao.addMusicToPlay(1, mix);
        dao.addMusicToPlay(2, mix);
        MainActivity main = Device.launch();
        ((RecyclerView) main.findViewById(R.id.songListView)).getChildAt(2).performClick();
        idle();
        AllMusicFragment page = page(main);
        // The add button opens a pop-up of library songs not yet in this playlist.
        view(page, R.id.listAddMusic).performClick();
        idle();
        RecyclerView offered = (RecyclerView) window(R.id.addMusicList);
        assertEquals(9, offered.getAdapter().getItemCount());
        // Tapping a row's image selects it, and the header shows how many are picked.
        offered.getChildAt(0).findViewById(R.id.musicIma).performClick();
        assertEquals("1 selected", ((TextView) window(R.id.selectText)).getText().toString());
        // Adding the one pick, Charlie, gives the playlist three rows.
        window(R.id.addBtn).performClick();
        idle();
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), rows(page));
        // Inside a playlist, delete removes the song from the playlist only, with no confirm
        // dialog, and the stored ids drop to two.
        operate(page, 0, R.id.musicDelete);
        assertEquals(Arrays.asList("Bravo", "Charlie"), rows(page));
        assertEquals(2, dao.getPlayListMusicIDs(mix).length);
        // Mix's row on the home screen, child 2, shows the lowered count.
        assertEquals("2 musics", ((TextView) ((RecyclerView) main.findViewById(R.id.songListView)).getChildAt(2)
                .findViewById(R.id.countTextView)).getText().toString());
    }

    static void idle() {
        // Runs the main-looper tasks that fall due within the next 400 ms, then calls
        // Device.idle().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Device.idle();
    }

    /** The song list screen on top. */
    static AllMusicFragment page(MainActivity main) {
        AllMusicFragment page = null;
        // The loop keeps the last match, so if several are present the one latest in
        // getFragments() is returned; it returns null when there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AllMusicFragment) {
                page = (AllMusicFragment) f;
            }
        }
        return page;
    }

    static View view(Fragment page, int id) {
        return page.getView().findViewById(id);
    }

    static String title(Fragment page) {
        return ((Toolbar) view(page, R.id.toolbar)).getTitle().toString();
    }

    static RecyclerView list(Fragment page) {
        return (RecyclerView) view(page, R.id.allMusicList);
    }

    /** The titles shown by the list's rows. */
    static List<String> rows(Fragment page) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = list(page);
        // Only children the RecyclerView has laid out are read, so a long list yields just its
        // laid-out rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.songName)).getText().toString());
        }
        return titles;
    }

    /** Opens the song's pop-up from its row button and taps the action. */
    static void operate(Fragment page, int row, int action) {
        // The row is a laid-out child position, not an adapter position. The action is found
        // through window() because the pop-up is outside the fragment's view.
        list(page).getChildAt(row).findViewById(R.id.musicOperateBtn).performClick();
        idle();
        window(action).performClick();
        idle();
    }

    /** The shown view with this id in the newest window (pop-ups included) that has one. */
    static View window(int id) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        // Roots are walked from last to first, so later windows are checked first. isShown() skips
        // matching ids in windows that are hidden or dismissed.
        for (int i = names.length - 1; i >= 0; i--) {
            View v = windows.getRootView(names[i]).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    static AlertDialog dialog() {
        // Robolectric's record of the most recently created AlertDialog.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types the text (if any) in the latest dialog's field and presses its OK button. */
    static void confirm(String text) {
        // null presses OK without touching any field, for dialogs that have none. An empty string
        // still clears the field.
        if (text != null) {
            find(dialog().getWindow().getDecorView(), EditText.class).setText(text);
        }
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first search that checks the root before its children, in child order, and returns
        // the first match or null.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
