package fenvaro.media.music.coomusicplayer.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import fenvaro.media.music.coomusicplayer.AllSingersFragment;
import fenvaro.media.music.coomusicplayer.AllbumsFragment;
import fenvaro.media.music.coomusicplayer.AppTestCase;
import fenvaro.media.music.coomusicplayer.CooApplication;
import fenvaro.media.music.coomusicplayer.MainActivity;
import fenvaro.media.music.coomusicplayer.entity.Album;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.view.CmViewPager;
import fenvaro.media.music.coomusicplayer.view.HeadListView;
import fenvaro.music.player.pure.equalizer.bassbooster.R;
import host.Device;

/**
 * The album, singer and song lists: pinned headers, and each row's picture. "Album One" has a
 * cover, so its songs and its singers Ann and Bob show a picture; Amy and Zed Ann have none.
 */
public class ListAdaptersTest extends AppTestCase {
    private MainActivity main;

    @Before
    public void addSongs() throws Exception {
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", new File(songs, "Album One/cover.png"));
        song(new File(songs, "Album One/f.wav"), "Foxtrot", "Bob", "Album One", 35);
        new File(songs, "More").mkdirs();
        song(new File(songs, "More/d.wav"), "Delta", "Amy", "Another", 35);
        song(new File(songs, "More/e.wav"), "Echo", "Zed Ann", "Zulu", 35);
        mediaStore.index(songs);
        main = Device.launch();
    }

    private static void idle() {
        for (int i = 0; i < 2; i++) {
            Device.idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    /** Opens the page from the main page's header and waits for its list to fill. */
    private ListView open(int control, Class<? extends Fragment> page, int list) {
        main.findViewById(control).performClick();
        ListView view = null;
        for (int i = 0; i < 100 && (view == null || view.getChildCount() == 0); i++) {
            idle();
            view = (ListView) page(page).findViewById(list);
        }
        idle();
        return view;
    }

    private View page(Class<? extends Fragment> page) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    private void filter(Class<? extends Fragment> page, String text) {
        page(page).findViewById(R.id.searchButton).performClick();
        idle();
        ((EditText) page(page).findViewById(R.id.searchEdit)).setText(text);
        idle();
    }

    private static String name(View row, int text) {
        return ((TextView) row.findViewById(text)).getText().toString();
    }

    private static int picture(View row, int picture) {
        return row.findViewById(picture).getVisibility();
    }

    private static List<Integer> headerStates(ListView list) {
        List<Integer> states = new ArrayList<Integer>();
        for (int i = 0; i < list.getCount(); i++) {
            states.add(((HeadListView.HeaderAdapter) list.getAdapter()).getHeaderState(i));
        }
        return states;
    }

    private Music music(String title) {
        for (Music m : CooApplication.allMusicList) {
            if (m.getTitle().equals(title)) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void albumRowsKeepTheirPinnedHeaderAndTheirOwnCover() {
        ListView list = open(R.id.albumLayout, AllbumsFragment.class, R.id.albumsList);
        // Album One, Another | Second | Zulu: the header is pushed on the last row of A only.
        assertEquals(Arrays.asList(1, 2, 2, 1), headerStates(list));

        // A row bound to another album before its cover arrives keeps the album it shows.
        List<Album> albums = new ArrayList<Album>();
        for (String title : new String[] { "Alpha", "Charlie" }) { // a song of each album
            Album album = new Album();
            album.setId(music(title).getAlbumId());
            album.setName(title);
            album.setSortLetters(title.substring(0, 1));
            albums.add(album);
        }
        AllAlbumsAdapter adapter = new AllAlbumsAdapter(main, albums, Arrays.asList("A", "C"), Arrays.asList(0, 1));
        View row = adapter.getView(1, null, list);
        idle();
        adapter.getView(0, row, list);
        adapter.getView(1, row, list);
        idle();
        assertEquals(View.GONE, picture(row, R.id.circleAlbum));

        filter(AllbumsFragment.class, "zu");
        assertEquals("Zulu", name(list.getChildAt(0), R.id.singerName));
        assertEquals(View.GONE, picture(list.getChildAt(0), R.id.circleAlbum));
        assertEquals(View.VISIBLE, picture(list.getChildAt(0), R.id.songImage));
    }

    @Test
    public void singerRowsKeepTheirPinnedHeaderAndTheirOwnPicture() {
        ListView list = open(R.id.artistLayout, AllSingersFragment.class, R.id.allSingersList);
        // Amy, Ann | Bob | Zed Ann
        assertEquals(Arrays.asList(1, 2, 2, 1), headerStates(list));

        View row = list.getAdapter().getView(1, null, list);
        idle();
        assertEquals(View.VISIBLE, picture(row, R.id.circleArtist));
        list.getAdapter().getView(0, row, list);
        list.getAdapter().getView(1, row, list);
        idle();
        assertEquals("Ann", name(row, R.id.singerName));
        assertEquals(View.VISIBLE, picture(row, R.id.circleArtist));

        filter(AllSingersFragment.class, "ann");
        assertEquals("Zed Ann", name(list.getChildAt(1), R.id.singerName));
        assertEquals(View.GONE, picture(list.getChildAt(1), R.id.circleArtist));
    }

    @Test
    public void songRowsShowTheirOwnAlbumsPicture() {
        main.findViewById(R.id.mainIma).performClick();
        idle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.allMusicList);
        List<Music> reversed = new ArrayList<Music>(CooApplication.allMusicList);
        Collections.reverse(reversed);
        ((AllMusicAdapter) list.getAdapter()).setData(reversed);
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            boolean cover = Arrays.asList("Alpha", "Bravo", "Foxtrot").contains(name(row, R.id.songName));
            assertEquals(name(row, R.id.songName), cover ? View.VISIBLE : View.GONE, picture(row, R.id.circleMusic));
        }

        List<Music> two = Arrays.asList(music("Alpha"), music("Charlie"));
        AllMusicAdapter adapter = new AllMusicAdapter(main, two, true);
        AllMusicAdapter.ItemViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 1);
        idle();
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        idle();
        assertEquals(View.GONE, picture(holder.itemView, R.id.circleMusic));
    }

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
        pager.setId(R.id.viewPager);
        activity.setContentView(pager);
        List<Fragment> pages = new ArrayList<Fragment>(Arrays.<Fragment>asList(new Page(), new Page(), new Page()));
        Fragment last = pages.get(2);
        CmFragmentAdapter adapter = new CmFragmentAdapter(activity.getSupportFragmentManager(), pages, pager);
        pager.setAdapter(adapter);
        pager.setCurrentItem(2, false);
        idle();
        pages.remove(1);
        adapter.notifyDataSetChanged();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getChildCount());
        assertSame(pager, last.getView().getParent());
    }
}
