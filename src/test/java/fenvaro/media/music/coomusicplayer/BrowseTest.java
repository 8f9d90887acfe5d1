/*
 * Drives the main activity's song, singer, album and folder pages over the generated library. It
 * checks their rows, letter bar, search filter, pop-up menus and picture loading. Tests open a
 * page by clicking a header control and then wait. wait() advances the main looper's clock and
 * calls Device.idle, and open() also sleeps in real time until the page's list has rows. Row texts
 * come only from laid-out children, so assertions see what is on screen. The last test builds a
 * pager and adapter directly to check how removing a middle page is handled.
 */
package fenvaro.media.music.coomusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import fenvaro.media.music.coomusicplayer.adapter.AllAlbumsAdapter;
import fenvaro.media.music.coomusicplayer.adapter.AllMusicAdapter;
import fenvaro.media.music.coomusicplayer.adapter.CmFragmentAdapter;
import fenvaro.media.music.coomusicplayer.entity.Album;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.view.CmViewPager;
import fenvaro.media.music.coomusicplayer.view.HeadListView;
import host.Device;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

/**
 * The song, singer, album and folder screens, opened from the main page's header, with their
 * pinned headers and each row's picture, and the pager that stacks them.
 */
public class BrowseTest extends AppTestCase {
    /**
     * Set by open() or by the test itself; the helpers below look up fragments through it.
     */
    private MainActivity main;

    private static void wait(int millis) {
        // Runs every main-thread task that falls due within the given time, then calls
        // Device.idle; wait(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Device.idle();
    }

    /** Taps the header control, then waits for the page's list (loaded in the background) to fill. */
    private View open(int control, Class<? extends Fragment> page, int list) throws InterruptedException {
        main = Device.launch();
        main.findViewById(control).performClick();
        // Gives the page switch time to run before the fragment's view is looked up.
        wait(600);
        View view = view(page);
        // The list is filled from another thread, so real sleeps alternate with looper time. After
        // 200 passes, about 2 s of sleep, the view is returned anyway and the test goes on with an
        // empty list.
        for (int i = 0; i < 200 && ((ListView) view.findViewById(list)).getChildCount() == 0; i++) {
            Thread.sleep(10);
            wait(10);
        }
        return view;
    }

    private View view(Class<? extends Fragment> page) {
        View view = null;
        // Keeps the last fragment of the class. Class.isInstance is false for null entries, and
        // null is returned when no such fragment is attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                view = f.getView();
            }
        }
        return view;
    }

    private static List<String> texts(ViewGroup list, int text) {
        List<String> texts = new ArrayList<String>();
        // Only rows laid out as children are read, not every item of the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(text)).getText().toString());
        }
        return texts;
    }

    private List<String> openedSongs() {
        return texts((RecyclerView) view(AllMusicFragment.class).findViewById(R.id.allMusicList), R.id.songName);
    }

    /** The big letter shown over the list (the rows have letter views of the same id). */
    private static TextView overlay(View bar) {
        ViewGroup parent = (ViewGroup) bar.getParent();
        // The overlay is taken as the parent's last child, because a search by id could return a
        // row's letter view instead.
        return (TextView) parent.getChildAt(parent.getChildCount() - 1);
    }

    /** Puts a finger on the letter bar at the letter, and returns the overlay's text. */
    private static String touchLetter(View bar, int index) {
        // The bar is split into 28 equal slots, and the touch lands in the middle of slot index.
        // With a bar 560 px high, index 5 gives y = 110. In the tests, index 5 gives E and 19
        // gives S.
        float y = (index + 0.5f) * bar.getHeight() / 28;
        // With only a down event the finger stays on the bar, so the overlay stays shown until
        // lift().
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        return overlay(bar).getText().toString();
    }

    private static void lift(View bar) {
        // The up event ends the touch, and the overlay is then hidden.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static void filter(View page, String text) {
        page.findViewById(R.id.searchButton).performClick();
        // Gives the search box time to open before text is typed.
        wait(500);
        ((EditText) page.findViewById(R.id.searchEdit)).setText(text);
        // Runs any work that the text change posted.
        wait(0);
    }

    private static void tap(ListView list, int position) {
        // The click goes to the row's contentLayout, which opens the item; the wait lets the new
        // page open.
        list.getChildAt(position).findViewById(R.id.contentLayout).performClick();
        wait(300);
    }

    @Test
    public void singersListWithLetterBarAndFilterOpensASingersSongs() throws Exception {
        // Eight more singers, each with one 31 s song, make ten singers with initials A to J, so
        // touching E has rows to scroll to.
        String[] more = { "Cy", "Dee", "Eve", "Fay", "Gus", "Hal", "Ivy", "Jo" };
        new File(songs, "More").mkdirs();
        for (int i = 0; i < more.length; i++) {
            song(new File(songs, "More/" + i + ".wav"), "Song " + i, more[i], "More", 31);
        }
        // Re-reads the folder so the new files are in the library before the app loads it.
        mediaStore.index(songs);
        View page = open(R.id.artistLayout, AllSingersFragment.class, R.id.allSingersList);
        ListView list = (ListView) page.findViewById(R.id.allSingersList);
        assertEquals(10, list.getCount());
        assertEquals(Arrays.asList("Ann", "Bob"), texts(list, R.id.singerName).subList(0, 2));
        // Ann has Alpha and Charlie; her 10 s Clip is left out of the count.
        assertEquals("2 songs ", texts(list, R.id.musicCount).get(0));
        assertEquals(Arrays.asList("A", "B"), texts(list, R.id.letter).subList(0, 2));

        View bar = page.findViewById(R.id.fastFindView);
        // The list scrolls to Eve, fifth in sorted order (Ann, Bob, Cy, Dee, Eve), which is
        // position 4.
        assertEquals("E", touchLetter(bar, 5));
        wait(0);
        assertEquals(4, list.getFirstVisiblePosition());
        assertEquals(View.VISIBLE, overlay(bar).getVisibility());
        lift(bar);
        assertEquals(View.GONE, overlay(bar).getVisibility());

        // Upper-case AN still matches Ann, which shows the filter ignores case.
        filter(page, "AN");
        assertEquals(Arrays.asList("Ann"), texts(list, R.id.singerName));
        tap(list, 0);
        assertEquals(Arrays.asList("Alpha", "Charlie"), openedSongs());
    }

    @Test
    public void albumsListWithCoversLetterBarAndFilterOpensAnAlbumsSongs() throws Exception {
        // A cover image in the album's folder gives Album One a picture; Second has none.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", new File(songs, "Album One/cover.png"));
        // Delta brings Album One to three songs; Second keeps only Charlie, since Clip is too
        // short.
        song(new File(songs, "Album One/d.wav"), "Delta", "Dan", "Album One", 45);
        mediaStore.index(songs);
        View page = open(R.id.albumLayout, AllbumsFragment.class, R.id.albumsList);
        ListView list = (ListView) page.findViewById(R.id.albumsList);
        // Extra time for the covers, which load after the rows, to arrive.
        wait(300);
        assertEquals(Arrays.asList("Album One", "Second"), texts(list, R.id.singerName));
        assertEquals(Arrays.asList("3 music", "1 music"), texts(list, R.id.musicCount));
        assertEquals(Arrays.asList("A", "S"), texts(list, R.id.letter));
        ImageView cover = (ImageView) list.getChildAt(0).findViewById(R.id.circleAlbum);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertNotNull(cover.getDrawable());
        // Second has no cover, so its row shows the placeholder image and hides the round cover
        // view.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.songImage).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.circleAlbum).getVisibility());

        View bar = page.findViewById(R.id.fastFindView);
        // Counting A as slot 1, S is slot 19.
        assertEquals("S", touchLetter(bar, 19));
        lift(bar);

        // Lower-case one matches Album One.
        filter(page, "one");
        assertEquals(Arrays.asList("Album One"), texts(list, R.id.singerName));
        tap(list, 0);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Delta"), openedSongs());
        // The opened song page shows the album's cover as well.
        assertNotNull(((ImageView) view(AllMusicFragment.class).findViewById(R.id.album_art)).getDrawable());
    }

    /** Taps the folder's operate button and the pop-up menu's entry. */
    private void folderMenu(ListView list, int folder, int entry) {
        list.getChildAt(folder).findViewById(R.id.folderOperateBtn).performClick();
        wait(0);
        // The menu is the application's latest pop-up window. Its content is either the item list
        // or a group holding the list as its first child, and both cases are handled.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView items = menu instanceof ListView ? (ListView) menu : (ListView) ((ViewGroup) menu).getChildAt(0);
        // Clicks the entry by position, as a tap on that item would.
        items.performItemClick(items.getChildAt(entry), entry, entry);
        wait(100);
    }

    @Test
    public void foldersAreListedOpenedPlayedAndShared() throws Exception {
        View page = open(R.id.musicFolders, MusicFoldersFragment.class, R.id.musicFoldersList);
        ListView list = (ListView) page.findViewById(R.id.musicFoldersList);
        assertEquals(Arrays.asList("Album One", "Other"), texts(list, R.id.folderName));
        // The count leaves out Clip, and the info line adds the folder's full path after it.
        assertEquals("1 songs " + new File(songs, "Other").getPath(), texts(list, R.id.folderInfo).get(1));

        // Entry 1 shares the folder: a chooser is started, and its wrapped intent carries the text
        // with each title followed by a comma.
        folderMenu(list, 0, 1);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals("I am listening to Alpha,Bravo,",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Entry 0 plays the folder: the play list becomes its one song, that song starts, and the
        // progress dialog closes.
        folderMenu(list, 1, 0);
        assertEquals(1, CooApplication.getMusicListSize());
        assertEquals("Charlie", CooApplication.getCurrentMusic().getTitle());
        assertTrue(CooApplication.mediaPlayer.isPlaying());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Tapping the folder row itself opens the folder's songs.
        list.performItemClick(list.getChildAt(0), 0, 0);
        wait(300);
        assertEquals(Arrays.asList("Alpha", "Bravo"), openedSongs());
    }

    @Test
    public void playingAFolderWhoseSongsWereDeletedClosesTheProgressDialogAndSaysSo() throws Exception {
        View page = open(R.id.musicFolders, MusicFoldersFragment.class, R.id.musicFoldersList);
        ListView list = (ListView) page.findViewById(R.id.musicFoldersList);
        // Opens Other's songs; the search page is then opened from the menu.
        list.performItemClick(list.getChildAt(1), 1, 1);
        wait(300);
        shadowOf(main).clickMenuItem(R.id.searchBtn);
        wait(0);
        ((EditText) view(SearchLocalFragment.class).findViewById(R.id.searchEdit)).setText("charlie");
        wait(0);
        RecyclerView results = (RecyclerView) view(SearchLocalFragment.class).findViewById(R.id.resultList);
        // Charlie, Other's only kept song, is deleted through its row menu and the confirm dialog.
        results.getChildAt(0).findViewById(R.id.musicOperateBtn).performClick();
        wait(300);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.musicDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        wait(300);
        // Two back presses return to the folder page.
        main.onBackPressed();
        wait(300);
        main.onBackPressed();
        wait(300);

        // The folder list still names Other, even though its only song is gone.
        assertEquals(Arrays.asList("Album One", "Other"), texts(list, R.id.folderName));
        // Playing the folder now finds no songs: the dialog is closed, a toast says so, and Alpha
        // stays the current song.
        folderMenu(list, 1, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(main.getString(R.string.no_musics), ShadowToast.getTextOfLatestToast());
        assertEquals("Alpha", CooApplication.getCurrentMusic().getTitle());
    }

    /** Album One gets a cover and Bob a song in it; Amy (album Another) and Zed Ann (album Zulu) have none. */
    private void addSingersAndAlbums() throws IOException {
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", new File(songs, "Album One/cover.png"));
        song(new File(songs, "Album One/f.wav"), "Foxtrot", "Bob", "Album One", 35);
        new File(songs, "More").mkdirs();
        song(new File(songs, "More/d.wav"), "Delta", "Amy", "Another", 35);
        song(new File(songs, "More/e.wav"), "Echo", "Zed Ann", "Zulu", 35);
        // Re-reads the folder so the app sees the added songs and the cover.
        mediaStore.index(songs);
    }

    private static List<Integer> headerStates(ListView list) {
        List<Integer> states = new ArrayList<Integer>();
        for (int i = 0; i < list.getCount(); i++) {
            // Queried for every adapter position, not only the visible rows.
            states.add(((HeadListView.HeaderAdapter) list.getAdapter()).getHeaderState(i));
        }
        return states;
    }

    private static Music music(String title) {
        // Linear search by title over the app's full list: the first match is returned, or null
        // when none matches.
        for (Music m : CooApplication.allMusicList) {
            if (m.getTitle().equals(title)) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void albumRowsKeepTheirPinnedHeaderAndTheirOwnCover() throws Exception {
        addSingersAndAlbums();
        View page = open(R.id.albumLayout, AllbumsFragment.class, R.id.albumsList);
        ListView list = (ListView) page.findViewById(R.id.albumsList);
        wait(300);
        // Album One, Another | Second | Zulu: the header is pushed on the last row of A only.
        assertEquals(Arrays.asList(1, 2, 2, 1), headerStates(list));

        // A row bound to another album before its cover arrives keeps the album it shows.
        List<Album> albums = new ArrayList<Album>();
        // Alpha's album has the cover and Charlie's does not; each album is named after its song.
        for (String title : new String[] { "Alpha", "Charlie" }) { // a song of each album
            Album album = new Album();
            album.setId(music(title).getAlbumId());
            album.setName(title);
            album.setSortLetters(title.substring(0, 1));
            albums.add(album);
        }
        AllAlbumsAdapter adapter = new AllAlbumsAdapter(main, albums, Arrays.asList("A", "C"), Arrays.asList(0, 1));
        // Binds a fresh row to Charlie's album, which has no cover, and lets that load finish.
        View row = adapter.getView(1, null, list);
        wait(300);
        // Rebinds the same row to the covered album and back without waiting. The cover load
        // started for position 0 therefore finishes while the row shows position 1, and the
        // assertion checks that the round view stays hidden.
        adapter.getView(0, row, list);
        adapter.getView(1, row, list);
        wait(300);
        assertEquals(View.GONE, row.findViewById(R.id.circleAlbum).getVisibility());

        // Zulu, the album of Echo in folder More, has no cover and shows the placeholder.
        filter(page, "zu");
        assertEquals(Arrays.asList("Zulu"), texts(list, R.id.singerName));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.circleAlbum).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.songImage).getVisibility());
    }

    @Test
    public void singerRowsKeepTheirPinnedHeaderAndTheirOwnPicture() throws Exception {
        addSingersAndAlbums();
        View page = open(R.id.artistLayout, AllSingersFragment.class, R.id.allSingersList);
        ListView list = (ListView) page.findViewById(R.id.allSingersList);
        wait(300);
        // Amy, Ann | Bob | Zed Ann
        assertEquals(Arrays.asList(1, 2, 2, 1), headerStates(list));

        // Ann's row gets a picture; Amy has none.
        View row = list.getAdapter().getView(1, null, list);
        wait(300);
        assertEquals(View.VISIBLE, row.findViewById(R.id.circleArtist).getVisibility());
        // Rebinds the row to Amy and straight back to Ann, so Amy's pending load finishes while
        // the row shows Ann; Ann's picture has to stay.
        list.getAdapter().getView(0, row, list);
        list.getAdapter().getView(1, row, list);
        wait(300);
        assertEquals("Ann", ((TextView) row.findViewById(R.id.singerName)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.circleArtist).getVisibility());

        // The filter matches both Ann and Zed Ann; Zed Ann, in second place, has no picture.
        filter(page, "ann");
        assertEquals("Zed Ann", texts(list, R.id.singerName).get(1));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.circleArtist).getVisibility());
    }

    @Test
    public void songRowsShowTheirOwnAlbumsPicture() throws Exception {
        addSingersAndAlbums();
        main = Device.launch();
        // The main image control opens the all-music list.
        main.findViewById(R.id.mainIma).performClick();
        wait(300);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.allMusicList);
        // Reversing the order moves each song to a different row, so a picture tied to the
        // position rather than the song would show up here.
        List<Music> reversed = new ArrayList<Music>(CooApplication.allMusicList);
        Collections.reverse(reversed);
        ((AllMusicAdapter) list.getAdapter()).setData(reversed);
        wait(300);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String title = ((TextView) row.findViewById(R.id.songName)).getText().toString();
            // Only the three Album One songs have a cover; the assertion message names the row
            // that fails.
            boolean cover = Arrays.asList("Alpha", "Bravo", "Foxtrot").contains(title);
            assertEquals(title, cover ? View.VISIBLE : View.GONE, row.findViewById(R.id.circleMusic).getVisibility());
        }

        List<Music> two = Arrays.asList(music("Alpha"), music("Charlie"));
        // A separate adapter over Alpha, whose album has a cover, and Charlie, whose album does
        // not, checks one holder rebound quickly.
        AllMusicAdapter adapter = new AllMusicAdapter(main, two, true);
        AllMusicAdapter.ItemViewHolder holder = adapter.createViewHolder(list, 0);
        // Binds to Charlie and waits, then binds to Alpha and straight back, so Alpha's cover load
        // finishes while the holder shows Charlie.
        adapter.bindViewHolder(holder, 1);
        wait(300);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        wait(300);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.circleMusic).getVisibility());
    }

    /**
     * A bare page whose view is a TextView, so the pager test needs no layout.
     */
    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new TextView(getActivity());
        }
    }

    @Test
    public void removingAPageBeforeTheLastMovesTheFollowingPageIntoItsPlace() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CmViewPager pager = new CmViewPager(activity, null);
        // Fragments are added to the pager by its id, so it needs one.
        pager.setId(R.id.viewPager);
        activity.setContentView(pager);
        List<Fragment> pages = new ArrayList<Fragment>(Arrays.<Fragment>asList(new Page(), new Page(), new Page()));
        Fragment last = pages.get(2);
        CmFragmentAdapter adapter = new CmFragmentAdapter(activity.getSupportFragmentManager(), pages, pager);
        pager.setAdapter(adapter);
        // Starts on the last page without animation.
        pager.setCurrentItem(2, false);
        wait(300);
        // The adapter is told of the change only after the list has been changed.
        pages.remove(1);
        adapter.notifyDataSetChanged();
        wait(300);
        // The current item moves from 2 to 1, two pages stay attached, and the former last page
        // keeps its view in the pager.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getChildCount());
        assertSame(pager, last.getView().getParent());
    }
}
