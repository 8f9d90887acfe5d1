/*
 * Shows a song list, either the whole library or one saved song list, under a collapsing toolbar,
 * and lets the user play, pause, queue, favourite, rename, share, delete or add songs. getInstance
 * fills the fields, then onActivityCreated wires the RecyclerView adapter, the header album art,
 * the add-music popup (song lists only) and the per-song operation popups. selectedP is the shared
 * cursor: adapter callbacks set it and every popup action reads it as an index into musics. Each
 * change is mirrored into CooApplication's static lists and currentPosition, sent to playback
 * through broadcast actions, and reported to MainActivity and the host Handler.
 */
package fenvaro.media.music.coomusicplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import fenvaro.media.music.coomusicplayer.adapter.AllMusicAdapter;
import fenvaro.media.music.coomusicplayer.adapter.ListAddMusicAdapter;
import fenvaro.media.music.coomusicplayer.adapter.SongPlayAdapter;
import fenvaro.media.music.coomusicplayer.dao.MusicDao;
import fenvaro.media.music.coomusicplayer.dao.SongListDao;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.entity.SongList;
import fenvaro.media.music.coomusicplayer.util.AlbumPicUtil;
import fenvaro.media.music.coomusicplayer.util.FileUtil;
import fenvaro.media.music.coomusicplayer.util.ProDialog;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.media.music.coomusicplayer.util.ThreadExecutorUtil;
import fenvaro.media.music.coomusicplayer.view.AllRecyclerView;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A single onClick switch serves the floating button, the operation popup buttons, the song-list
 * popup button and the add-music popup button, so every view registered with "this" must have its
 * id handled there.
 */
public class AllMusicFragment extends Fragment implements View.OnClickListener {
    private Toolbar toolbar;
    private AppBarLayout app_bar;
    private AllRecyclerView allMusicList;
    private String title;
    private CoordinatorLayout coordinator_layout;
    /**
     * Popup with the per-song actions; built once in initPopWindow and shown by the showOperation
     * callback registered with MainActivity.
     */
    private PopupWindow operateWindow;
    /**
     * addMusicPop exists only when songListP >= 0; songListsPop offers the saved song lists as
     * targets for the selected song.
     */
    private PopupWindow addMusicPop, songListsPop;
    private ImageView listAddMusic;
    /**
     * Set true just before operateWindow is dismissed so its dismiss listener opens songListsPop
     * instead of restoring the screen.
     */
    private boolean isToShowSongSingle;
    private SongPlayAdapter songPlayAdapter;
    private CollapsingToolbarLayout toolbarLayout;
    private TextView songName, favorite;
    private ImageView album_art;
    private String albumArt;
    private int songListP; // 播放列表 0：我喜欢听   -1：播放全部
    /**
     * True only when the caller passed the very same list instance as CooApplication.allMusicList;
     * an equal copy leaves it false.
     */
    private boolean isAllMusics;
    private Handler targetHandler;
    private AllMusicAdapter allMusicAdapter;
    /**
     * The list the adapter shows. It may be the shared all-music list itself, so removing from it
     * also changes CooApplication.allMusicList.
     */
    private List<Music> musics;
    /**
     * Index into musics of the song being acted on; -1 until a row or play request sets it.
     */
    private int selectedP = -1;
    private FloatingActionButton floatBtn;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * fragment; used to deliver the header bitmap.
     */
    private Handler mHandler = new Handler();
    /**
     * Passed to AllMusicAdapter; false when a header album art path is given.
     */
    boolean itemLoadAlbum = true;
    /**
     * Soft reference so the header bitmap can be reclaimed under memory pressure; onDestroy
     * recycles it if it is still held.
     */
    private SoftReference<Bitmap> albumBitmap;
    /**
     * Library songs not yet in this song list, rebuilt on each listAddMusic click.
     */
    private List<Music> noListMusics = null;
    /**
     * Positions into noListMusics that are currently ticked in the add-music popup.
     */
    private List<Integer> selectAddPositions = null;
    private ListAddMusicAdapter adapter = null;
    private View emptyLayout;
    /**
     * Kept equal to selectAddPositions.size() by the checkbox listener and reset with it.
     */
    private int countSelect = 0;
    private TextView selectText;
    /**
     * Template with a "$num" placeholder for the number of ticked songs.
     */
    private String selectMsg = null;
    private boolean isFirst = true;
    private boolean isDeleteFile = false;

    /**
     * Factory used instead of constructor arguments: it writes the fields directly, so a fragment
     * rebuilt by the system would lose them.
     */
    public static AllMusicFragment getInstance(Handler handler, List<Music> list, String title, String albumArt, int songListP) {
        AllMusicFragment allMusicFragment = new AllMusicFragment();
        allMusicFragment.targetHandler = handler;
        // Reference comparison, not equals: later code relies on this to know whether removing
        // from musics already removed from the shared library list.
        if (list == CooApplication.allMusicList) {
            allMusicFragment.isAllMusics = true;
        }
        allMusicFragment.title = title;
        allMusicFragment.songListP = songListP;
        // A null list becomes an empty list, so later size() and get() calls need no null check on
        // musics.
        if (list == null) {
            allMusicFragment.musics = new ArrayList<>();
        } else {
            allMusicFragment.musics = list;
        }

        allMusicFragment.albumArt = albumArt;
        return allMusicFragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates and caches views; all wiring waits for onActivityCreated, when
        // getActivity() can be cast to AppCompatActivity and MainActivity.
        View v = inflater.inflate(R.layout.allmusic_fragment, container, false);
        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        app_bar = (AppBarLayout) v.findViewById(R.id.app_bar);
        allMusicList = (AllRecyclerView) v.findViewById(R.id.allMusicList);
        coordinator_layout = (CoordinatorLayout) v.findViewById(R.id.coordinator_layout);
        toolbarLayout = (CollapsingToolbarLayout) v.findViewById(R.id.collapsing_toolbar);
        album_art = (ImageView) v.findViewById(R.id.album_art);
        floatBtn = (FloatingActionButton) v.findViewById(R.id.floatBtn);
        emptyLayout = v.findViewById(R.id.emptyLayout);
        listAddMusic = (ImageView) v.findViewById(R.id.listAddMusic);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // The title shows the given name and the song count, e.g. a 12-song list "Road" gives
        // "Road(12)".
        toolbar.setTitle(title + "(" + musics.size() + ")");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, the toolbar gets 25dp top padding and an 80dp height; at density 2.0
            // that is 50px padding and 160px height.
            toolbar.setPadding(0, (int) (25 * getResources().getDisplayMetrics().density), 0, 0);
            toolbar.getLayoutParams().height = (int) (80 * getResources().getDisplayMetrics().density);
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.global_back_selector);
        // Both the collapsed scrim and the art placeholder use the app's shared selected colour,
        // so the header matches the theme before any bitmap arrives.
        toolbarLayout.setContentScrimColor(MainActivity.selectColor);
        album_art.setBackgroundColor(MainActivity.selectColor);

        allMusicList.setHasFixedSize(true);
        allMusicList.setLayoutManager(new LinearLayoutManager(getActivity()));
        allMusicList.setItemAnimator(new DefaultItemAnimator());
        // With header art present, rows do not load their own art; itemLoadAlbum is cleared here,
        // before the adapter is created below.
        if (albumArt != null && !albumArt.isEmpty()) {
            itemLoadAlbum = false;
            ThreadExecutorUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Decoding runs on the executor thread; only the final setImageBitmap is
                    // posted back through mHandler, since views must be touched on the UI thread.
                    albumBitmap = AlbumPicUtil.getMusicBitmap(albumArt);
                    // If decoding yields nothing or the soft reference was already cleared, the
                    // header keeps its plain colour background.
                    if (albumBitmap == null || albumBitmap.get() == null) {
                        return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            album_art.setImageBitmap(albumBitmap.get());
                            // Clearing the background removes the placeholder colour behind the
                            // loaded bitmap.
                            album_art.setBackgroundDrawable(null);
                        }
                    });
                }
            });

        }
        // Shows the empty placeholder when there is nothing to list.
        if (musics == null || musics.size() <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        floatBtn.setBackgroundTintList(ColorStateList.valueOf(MainActivity.selectColor));
        floatBtn.setOnClickListener(this);
        // Only song-list screens (songListP >= 0) get the add-music popup; the -1 all-music screen
        // skips this block, so selectAddPositions, noListMusics and adapter stay null there.
        if (songListP >= 0) {
            listAddMusic.setVisibility(View.VISIBLE);
            listAddMusic.setOnClickListener(this);
            ThreadExecutorUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    selectAddPositions = new ArrayList<>();
                    noListMusics = new ArrayList<>();
                    selectMsg = MainActivity.rs.getString(R.string.select_songs);
                    View v = LayoutInflater.from(getActivity()).inflate(R.layout.listaddmusic, null);
                    v.findViewById(R.id.addBtn).setBackgroundColor(MainActivity.selectColor);
                    v.findViewById(R.id.addBtn).setOnClickListener(AllMusicFragment.this);
                    selectText = (TextView) v.findViewById(R.id.selectText);
                    // Starts the counter text at zero, e.g. a template "Selected $num" becomes
                    // "Selected 0"; the text update is posted to the UI thread.
                    final String msg = selectMsg.replace("$num", "0");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            selectText.setText(msg);
                        }
                    });
                    v.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addMusicPop.dismiss();
                        }
                    });
                    RecyclerView addMusicList = (RecyclerView) v.findViewById(R.id.addMusicList);
                    addMusicList.setHasFixedSize(true);
                    addMusicList.setItemAnimator(new DefaultItemAnimator());
                    addMusicList.setLayoutManager(new LinearLayoutManager(getActivity()));
                    adapter = new ListAddMusicAdapter(getActivity());
                    adapter.setOnBoxCheckListener(new ListAddMusicAdapter.OnBoxCheckListener() {
                        @Override
                        public void onBoxCheckListener(int position, boolean chekced) {
                            // indexOf boxes position to an Integer and searches by value, so index
                            // is the slot in the list, not the row number.
                            int index = selectAddPositions.indexOf(position);
                            if (chekced) {
                                if (index < 0) {
                                    selectAddPositions.add(position);
                                    countSelect++;
                                    final String msg = selectMsg.replace("$num", String.valueOf(countSelect));
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            selectText.setText(msg);
                                        }
                                    });
                                }
                            } else {
                                if (index >= 0) {
                                    // remove(int) removes by slot; index here is the slot found
                                    // above, so the right row number is dropped.
                                    selectAddPositions.remove(index);
                                    countSelect--;
                                    final String msg = selectMsg.replace("$num", String.valueOf(countSelect));
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            selectText.setText(msg);
                                        }
                                    });
                                }
                            }
                            // Hands the updated selection back so the adapter can draw ticked
                            // rows.
                            adapter.setSelectedPositions(selectAddPositions);
                        }
                    });

                    addMusicList.setAdapter(adapter);
                    // Popup height is the screen height minus 58dp minus the status bar; e.g.
                    // 1920px at density 3 with a 72px bar gives 1920 − 174 − 72 = 1674px.
                    addMusicPop = new PopupWindow(v, LayoutParams.MATCH_PARENT, SystemUtil.SCREEN_HEIGHT -
                            (int) (58 * SystemUtil.SCREEN_DENSITY) - (SystemUtil.statusBarHeight));
                    addMusicPop.setOutsideTouchable(true);
                    addMusicPop.setFocusable(true);
                    addMusicPop.setAnimationStyle(R.style.popAnimation);
                    // A background drawable is set so that outside touches and the back key
                    // dismiss the popup.
                    addMusicPop.setBackgroundDrawable(new ColorDrawable());
                }
            });
        }

        // The adapter receives the same musics instance, so removals and additions made here need
        // only a notify call.
        allMusicAdapter = new AllMusicAdapter(getActivity(), musics, itemLoadAlbum);
        allMusicList.setAdapter(allMusicAdapter);
        allMusicAdapter.setOnOperationListener(new AllMusicAdapter.OnOperationListener() {
            @Override
            public void showOperationDialog(View view, int position) {
                // Clears any pending chain into the song-list popup, records the row and tells the
                // host handler; the popup itself is opened by showOperation, which reads
                // selectedP.
                isToShowSongSingle = false;
                selectedP = position;
                targetHandler.sendEmptyMessage(MainActivity.HIDE_PLAY_BOTTOM);
            }
        });

        allMusicAdapter.setOnPlayListener(new AllMusicAdapter.OnPlayLinstener() {
            @Override
            public void onPlay(int position) {
                // A negative position means "play from the start": with at least one song it
                // becomes index 0, with none a toast is shown and nothing plays.
                if (position <= -1) {
                    if (musics == null || musics.size() <= 0) {
                        Toast.makeText(getActivity(), R.string.no_musics, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        selectedP = 0;
                    }
                } else {
                    selectedP = position;
                }
                Music m = CooApplication.getCurrentMusic();
                // Acts as a toggle: if the chosen song is the one already playing, playback is
                // paused and PAUSE_MUSIC is sent; otherwise the queue is replaced and PLAY is
                // broadcast.
                if (m != null && m.getId() == musics.get(selectedP).getId() && CooApplication.mediaPlayer.isPlaying()) {
                    getActivity().sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.PAUSE"));
                    targetHandler.sendEmptyMessage(MainActivity.PAUSE_MUSIC);
                } else {

                    ThreadExecutorUtil.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // currentPosition and the queue copy are set before the PLAY
                            // broadcast, so the receiver finds the new queue and index when it
                            // reacts.
                            CooApplication.currentPosition = selectedP;
                            CooApplication.musicList.clear();
                            CooApplication.musicList.addAll(musics);
                            getActivity().sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.PLAY"));
                        }
                    });
                    // The player screen opens by default; the "auto_enter_play" preference set to
                    // false keeps the user on this list.
                    if (getActivity().getSharedPreferences("preferences_settings", Context.MODE_PRIVATE)
                            .getBoolean("auto_enter_play", true)) {
                        Intent intent = new Intent(getActivity(), PlayMusicActivity.class);
                        intent.putExtra("toAnim", false);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.play_fragment_enter, 0);
                    }
                }
            }
        });

        if (musics != null && musics.size() <= 0) {
        }
        initPopWindow();
        MainActivity mainActivity = (MainActivity) getActivity();
        // MainActivity holds one OnShowDialog, so each fragment that creates its view replaces the
        // previous registration.
        mainActivity.setOnShowDialog(new MainActivity.OnShowDialog() {
            @Override
            public void showOperation() {
                // Runs only when selectedP is a valid index; the popup title and the favourite
                // icon are taken from that song before the window is shown.
                if (musics != null && selectedP < musics.size() && selectedP >= 0) {
                    Music music = musics.get(selectedP);
                    if (music != null) {
                        songName.setText(music.getTitle());
                    }
                    final Drawable topDrawable;
                    if (music.isFavorite()) {
                        topDrawable = getResources().getDrawable(R.drawable.home_icon05_on);
                    } else {
                        topDrawable = getResources().getDrawable(R.drawable.home_icon05);
                    }
                    // setCompoundDrawables needs explicit bounds, so the drawable is sized to its
                    // own minimum width and height before being placed above the text.
                    topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                    favorite.setCompoundDrawables(null, topDrawable, null, null);
                    operateWindow.showAtLocation(allMusicList, Gravity.BOTTOM, 0, 0);
                    // The background is dimmed to half opacity while the popup is up; the dismiss
                    // listeners restore it to 1.
                    SystemUtil.setBgAlpha(getActivity(), 0.5f);
                }

            }
        });
    }

    /**
     * Builds the two popups once per view: the operation popup and the song-list chooser that can
     * follow it.
     */
    private void initPopWindow() {
        View popView = LayoutInflater.from(getActivity()).inflate(R.layout.music_operation_pop, null);
        popView.findViewById(R.id.addSongSingle).setOnClickListener(this);
        popView.findViewById(R.id.musicShare).setOnClickListener(this);
        TextView deleteText = (TextView) popView.findViewById(R.id.musicDelete);
        // The same layout is used elsewhere; on this screen the delete entry is labelled "remove".
        deleteText.setText(R.string.remove);
        deleteText.setOnClickListener(this);
        popView.findViewById(R.id.musicEQ).setOnClickListener(this);
        popView.findViewById(R.id.addToPlay).setOnClickListener(this);
        popView.findViewById(R.id.editMusic).setOnClickListener(this);

        songName = (TextView) popView.findViewById(R.id.songName);
        favorite = (TextView) popView.findViewById(R.id.musicFavorite);
        favorite.setOnClickListener(this);

            operateWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            operateWindow.setAnimationStyle(R.style.popAnimation);
            operateWindow.setFocusable(true);
            operateWindow.setOutsideTouchable(true);
            operateWindow.setBackgroundDrawable(new ColorDrawable());
            operateWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // When the user chose "add to song list", the dim stays on and the chooser
                    // opens at once with a refreshed list; otherwise the screen is restored and
                    // the bottom play bar shown again.
                    if (isToShowSongSingle) {
                        songPlayAdapter.notifyDataSetChanged();
                        songListsPop.showAtLocation(allMusicList, Gravity.BOTTOM, 0, 0);
                    } else {
                        SystemUtil.setBgAlpha(getActivity(), 1f);
                        MainActivity main = (MainActivity) getActivity();
                        main.showPlayBottom();
                    }
                }
            });
        popView = LayoutInflater.from(getActivity()).inflate(R.layout.music_songsingle_pop, null);
        popView.findViewById(R.id.addSongPlay).setOnClickListener(this);
            RecyclerView songPlays = (RecyclerView) popView.findViewById(R.id.allMusicPlay);
            // The adapter reads CooApplication.songLists directly, so new lists from addSongPlay
            // appear after a notify.
            songPlayAdapter = new SongPlayAdapter(CooApplication.songLists);
            songPlays.setAdapter(songPlayAdapter);
            songPlays.setLayoutManager(new LinearLayoutManager(getActivity()));
            songPlays.setHasFixedSize(true);
            songPlayAdapter.setListener(new SongPlayAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(int position) {
                    // Adds the selected song to the tapped list unless it is already there; either
                    // way the chooser closes with a success toast.
                    Music m = musics.get(selectedP);
                    int songListID = CooApplication.songLists.get(position).getId();
                    SongListDao songListDao = new SongListDao(getActivity());
                    if (songListDao.checkPlayMusicExits(m.getId(), songListID)) {
                        Toast.makeText(getActivity(), R.string.add_success, Toast.LENGTH_SHORT).show();
                        songListsPop.dismiss();
                    } else {
                        songListDao.addMusicToPlay(m.getId(), songListID);
                        // The cached count on the SongList entry is raised by one to match the row
                        // just inserted.
                        int songCounts = CooApplication.songLists.get(position).getSongCounts();
                        CooApplication.songLists.get(position).setSongCounts(songCounts + 1);
                        // Index 0 of songLists is the favourites list (see songListP), so adding
                        // there also marks the song favourite and refreshes its row at selectedP,
                        // the adapter position of musics[selectedP] (the adapter has no header).
                        if (position == 0) {
                            musics.get(selectedP).setFavorite(true);
                            allMusicAdapter.notifyItemChanged(selectedP);
                        }
                        MainActivity main = (MainActivity) getActivity();
                        main.changeSongList(position);
                        Toast.makeText(getActivity(), R.string.add_success, Toast.LENGTH_SHORT).show();
                        songListsPop.dismiss();
                    }
                }

            });

            // The chooser is a fixed 300dp tall, e.g. 900px at density 3.
            songListsPop = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
                    (int) (300 * SystemUtil.SCREEN_DENSITY));

            songListsPop.setAnimationStyle(R.style.popAnimation);
            songListsPop.setFocusable(true);
            songListsPop.setOutsideTouchable(true);
            songListsPop.setBackgroundDrawable(new ColorDrawable());
            songListsPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Ends the chain: restores full opacity, clears the flag and sends SHOW_PLAY_BOTTON
                    // to the host handler.
                    SystemUtil.setBgAlpha(getActivity(), 1f);
                    isToShowSongSingle = false;
                    targetHandler.sendEmptyMessage(MainActivity.SHOW_PLAY_BOTTON);
                }
            });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the app bar scroll each time the fragment resumes.
        app_bar.scrollTo(0, 0);
    }

    private void musicShare() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        String content = MainActivity.rs.getString(R.string.share_content);
        // The "$music" placeholder in the share text is replaced by the selected title.
        content = content.replace("$music", musics.get(selectedP).getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Wrapping in a chooser lets the user pick the target app each time.
        startActivity(Intent.createChooser(intent, MainActivity.rs.getString(R.string.share_music)));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.allmusic_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back through MainActivity, search opens the local search fragment; all items
        // still fall through to the superclass result.
        switch (item.getItemId()) {
            case android.R.id.home:
                MainActivity main = (MainActivity) getActivity();
                main.onBack();
                break;
            case R.id.searchBtn:
                MainActivity mainAct = (MainActivity) getActivity();
                mainAct.addSecFragment(new SearchLocalFragment());
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Two meanings of delete: on a song list it only removes the song from that list; on the
     * all-music screen it asks for confirmation and removes the song from the library database.
     */
    private void musicDelete() {
        if(songListP >= 0) {
            Music selectedMusic = musics.get(selectedP);
            SongListDao songDao = new SongListDao(getActivity());
            // songListP is an index into CooApplication.songLists; the row's own id is what the
            // DAO expects.
            int playID = CooApplication.songLists.get(songListP).getId();
            boolean result = songDao.deleteMusicPlayOne(selectedMusic.getId(), playID);
            if(result) {
                // Removing from favourites (list 0) also clears the flag on the matching library
                // entry, found by indexOf.
                if(songListP == 0) {
                    int index = CooApplication.allMusicList.indexOf(selectedMusic);
                    CooApplication.allMusicList.get(index).setFavorite(false);
                }
                int count = CooApplication.songLists.get(songListP).getSongCounts();
                CooApplication.songLists.get(songListP).setSongCounts(count-1);
                musics.remove(selectedP);
                // The row is notified at selectedP, the adapter position of the removed song.
                allMusicAdapter.notifyItemRemoved(selectedP);
                MainActivity main = (MainActivity) getActivity();
                main.changeSongList(songListP);
                Toast.makeText(getActivity(),R.string.remove_success,Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(),R.string.remove_fail,Toast.LENGTH_SHORT).show();
            }
            operateWindow.dismiss();
        } else {
            // The checkbox becomes the dialog's content view; its state is copied into
            // isDeleteFile (reset on every open) and read only when the user confirms.
            isDeleteFile = false;
            CheckBox checkBox = new CheckBox(getActivity());
            checkBox.setChecked(false);
            checkBox.setText(MainActivity.rs.getString(R.string.delete_music_file));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        isDeleteFile =isChecked;
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(MainActivity.rs.getString(R.string.comfirm_delete_music));
            builder.setTitle(R.string.tip);
            builder.setView(checkBox);
            builder.setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ProDialog.show(getActivity());
                    Music selectMusic = musics.get(selectedP);
                    // A song that is playing is stopped before its record goes away.
                    if (CooApplication.getCurrentMusic() != null && (CooApplication.getCurrentMusic().getId() == selectMusic.getId()) &&
                            CooApplication.mediaPlayer.isPlaying()) {
                        getActivity().sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.STOP"));
                    }
                    MusicDao musicDao = new MusicDao(getActivity());
                    int result = musicDao.deleteMusicByID(selectMusic.getId());
                    // A result of zero or less from the DAO is treated as failure; nothing in
                    // memory is touched and the progress dialog closes.
                    if (result <= 0) {
                        Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                        ProDialog.dismiss();
                    } else {
                        new SongListDao(getActivity()).getAllSongList();
                        MainActivity mainAct = (MainActivity) getActivity();

                        // The file on storage is deleted only when the checkbox was ticked;
                        // otherwise only the database record and the in-memory entries are
                        // removed.
                        if (isDeleteFile) {
                            new FileUtil().deleteFile(selectMusic.getData());
                        }
                        musics.remove(selectedP);
                        // When musics is the shared library list, the remove above already took it
                        // out; otherwise it is removed from the library list separately.
                        if (!isAllMusics) {
                            CooApplication.allMusicList.remove(selectMusic);
                        }
                        // Whether the bottom bar must change is captured before the queue removal
                        // and the index clamp below.
                        boolean isPlayBottomNeedChange = false;
                        if (CooApplication.getCurrentMusic() != null && CooApplication.getCurrentMusic().getId() == selectMusic.getId()) {
                            isPlayBottomNeedChange = true;
                        }
                        int queueIndex = CooApplication.musicList.indexOf(selectMusic);
                        CooApplication.musicList.remove(selectMusic);
                        // A song removed before the current one moves the index back, so it stays
                        // on the same song.
                        if (queueIndex >= 0 && queueIndex < CooApplication.currentPosition) {
                            CooApplication.currentPosition--;
                        }
                        // Clamps the queue index after removal, e.g. a three-song queue at index 2
                        // that loses its current song has size 2, so the index goes back to 0.
                        if (CooApplication.currentPosition >= CooApplication.musicList.size()) {
                            CooApplication.currentPosition = 0;
                        }
                        // An empty queue is announced with the NO_MUSIC action.
                        if (CooApplication.musicList.size() <= 0) {
                            getActivity().sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.NO_MUSIC"));
                        }
                        allMusicAdapter.notifyItemRemoved(selectedP);
                        mainAct.changeSongList(-1);
                        mainAct.updateMusicCount();
                        // Keeps selectedP a valid index once the last row has been deleted, e.g.
                        // deleting index 4 of 5 songs sets it to 0.
                        if(selectedP >= musics.size()) {
                            selectedP = 0;
                        }
                        if (isPlayBottomNeedChange) {
                            mainAct.changMusic(CooApplication.getCurrentMusic());
                        }
                        Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                        ProDialog.dismiss();
                        // Dismissing the operation popup here runs its dismiss listener, which
                        // restores the dim and the bottom bar.
                        operateWindow.dismiss();
                    }
                }

            });

            builder.setNegativeButton(net.fenvaro.promotionsdk.R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Renames the selected song; the dialog stays open until a valid new title is entered or the
     * user cancels.
     */
    public void editMusicName() {
        if(selectedP >= 0) {
            final String oldMusicName = musics.get(selectedP).getTitle().toString();

            final EditText ediText = new EditText(getActivity());

            ediText.setText(oldMusicName);
            ediText.selectAll();
            // selectAll is overridden by setSelection, leaving the caret after the last character
            // of the old title.
            ediText.setSelection(oldMusicName.length());

            final AlertDialog.Builder editBuilder = new AlertDialog.Builder(
                    getActivity());
            editBuilder.setTitle(R.string.new_music_name);
            editBuilder.setMessage("");
            editBuilder.setView(ediText);
            // Any way out of the dialog other than a valid save first sets mShowing back to true,
            // so the dialog can close.
            editBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    reflectFieldTrue(dialog);
                    dialog.dismiss();
                }
            });
            editBuilder.setPositiveButton(R.string.comfirm,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            String newMusicName = ediText.getText().toString().trim();
                            // Validation order: empty, unchanged, then too long. The length limit
                            // rejects 60 characters or more, so 59 passes and 60 does not.
                            if (newMusicName.isEmpty()) {
                                reflectFieldFalse(dialog);
                                Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.music_name_not_null), Toast.LENGTH_SHORT).show();
                            } else if (newMusicName.equals(oldMusicName)) {
                                reflectFieldFalse(dialog);
                                Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.music_name_not_repeat), Toast.LENGTH_SHORT).show();
                            } else if (newMusicName.length() >= 60) {
                                reflectFieldFalse(dialog);
                                Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.name_limit), Toast.LENGTH_SHORT).show();
                            } else {
                                // On a valid title the dialog is made closable again before the
                                // DAO update, then every in-memory copy is updated: musics, the
                                // library entry, the bottom bar, the popup title and the row.
                                reflectFieldTrue(dialog);
                                Music m = musics.get(selectedP);
                                MusicDao musicDao = new MusicDao(getActivity());
                                musicDao.updateMusicTitle(m.getId(), newMusicName);
                                musics.get(selectedP).setTitle(newMusicName);
                                // The library entry is located with indexOf on the same Music
                                // object.
                                int p = CooApplication.allMusicList.indexOf(m);
                                CooApplication.allMusicList.get(p).setTitle(newMusicName);
                                MainActivity main = (MainActivity) getActivity();
                                main.changBottomTitleName(m);
                                songName.setText(newMusicName);
                                // The row is null when it is scrolled out of view
                                View row = allMusicList.getLayoutManager().findViewByPosition(selectedP);
                                if (row != null) {
                                    ((TextView) row.findViewById(R.id.songName)).setText(newMusicName);
                                }
                                // Also notifies the adapter so the row is redrawn correctly when
                                // it scrolls back into view.
                                allMusicAdapter.notifyItemChanged(selectedP);
                                Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.success_update_name) + newMusicName, Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        }

                    });

            editBuilder.setNegativeButton(net.fenvaro.promotionsdk.R.string.cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            reflectFieldTrue(dialog);
                            dialog.dismiss();
                        }

                    });

            editBuilder.show();
        }
    }

    /*
     * 反射属性 mShowing ，使其强制转换为可点击的
	 */
    private void reflectFieldTrue(DialogInterface anInterface) {
        try {
            // The field is looked up on the superclass of the dialog's runtime class; any failure
            // is only printed, and the dialog then closes normally.
            Field field = anInterface.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            // false 不可关闭，true 可关闭
            field.set(anInterface, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 反射属性 mShowing ，使其强制转换为不可点击的
     */
    private void reflectFieldFalse(DialogInterface anInterface) {
        try {
            // Same lookup as reflectFieldTrue; while mShowing is false, the button click does not
            // close the dialog, so the user can fix the input.
            Field field = anInterface.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            // false 不可关闭，true 可关闭
            field.set(anInterface, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public counterpart of the adapter's play toggle: it runs on the calling thread, needs a
     * valid selectedP and sends PLAY_MUSIC after starting playback.
     */
    public void play() {
        Music m = CooApplication.getCurrentMusic();
        if (m != null && m.getId() == musics.get(selectedP).getId() && CooApplication.mediaPlayer.isPlaying()) {
            getActivity().sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.PAUSE"));
            targetHandler.sendEmptyMessage(MainActivity.PAUSE_MUSIC);
        } else {
            CooApplication.currentPosition = selectedP;
            CooApplication.musicList.clear();
            CooApplication.musicList.addAll(musics);
            getActivity().sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.PLAY"));
            targetHandler.sendEmptyMessage(MainActivity.PLAY_MUSIC);
        }
    }

    /**
     * Creates a new song list from the song-list chooser; names must be non-blank and shorter than
     * 30 characters, e.g. 29 passes and 30 does not.
     */
    private void addSongPlay() {
        final EditText ediText = new EditText(getActivity());
        final AlertDialog.Builder editBuilder = new AlertDialog.Builder(
                getActivity());
        editBuilder.setTitle(MainActivity.rs.getString(R.string.new_songlist_name));
        editBuilder.setMessage("");
        editBuilder.setView(ediText);
        editBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                reflectFieldTrue(dialog);
                dialog.dismiss();
            }
        });
        editBuilder.setPositiveButton(R.string.comfirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String name = ediText.getText().toString().trim();
                        if (name.isEmpty()) {
                            Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.list_no_null), Toast.LENGTH_SHORT).show();
                            reflectFieldFalse(dialog);
                        } else if (name.length() >= 30) {
                            Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.name_limit), Toast.LENGTH_SHORT).show();
                            reflectFieldFalse(dialog);
                        } else {
                            SongList s = new SongList();
                            s.setTitle(name);
                            s.setSongCounts(0);
                            MainActivity main = (MainActivity) getActivity();
                            // MainActivity adds the list; the chooser is then told that the last
                            // index of CooApplication.songLists is a new row.
                            main.addSongPlay(s);
                            songPlayAdapter.notifyItemInserted(CooApplication.songLists.size() - 1);
                            // Setting mShowing back to true lets the button click close the dialog
                            // after success.
                            reflectFieldTrue(dialog);
                            Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.add_success) + name, Toast.LENGTH_SHORT).show();
                        }
                    }

                });

        editBuilder.setNegativeButton(net.fenvaro.promotionsdk.R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reflectFieldTrue(dialog);
                        dialog.dismiss();
                    }

                });

        editBuilder.show();
    }

    /**
     * Toggles the selected song's membership in the favourites list at index 0 of
     * CooApplication.songLists, updating the database, the song's flag, the cached count, the
     * toast and the popup icon together.
     */
    private void onFavorite() {
        SongListDao songListDao = new SongListDao(getActivity());
        Music m = musics.get(selectedP);
        final int playListID = CooApplication.songLists.get(0).getId();
        final Drawable topDrawable;
        String msg;
        if (m.isFavorite()) {
            topDrawable = getResources().getDrawable(R.drawable.home_icon05);
            songListDao.removeMusicFromPlay(m.getId(), playListID);
            musics.get(selectedP).setFavorite(false);
            int songCount = CooApplication.songLists.get(0).getSongCounts();
            CooApplication.songLists.get(0).setSongCounts(songCount - 1);
            msg = MainActivity.rs.getString(R.string.remove_favorite_suc);
            // "$title" in the message template is replaced by the song's title.
            msg = msg.replace("$title", musics.get(selectedP).getTitle());
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

        } else {
            topDrawable = getResources().getDrawable(R.drawable.home_icon05_on);
            songListDao.addMusicToPlay(m.getId(), playListID);
            musics.get(selectedP).setFavorite(true);
            int songCount = CooApplication.songLists.get(0).getSongCounts();
            CooApplication.songLists.get(0).setSongCounts(songCount + 1);
            msg = MainActivity.rs.getString(R.string.add_favorite_suc);
            msg = msg.replace("$title", musics.get(selectedP).getTitle());
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
        topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
        favorite.setCompoundDrawables(null, topDrawable, null, null);
        MainActivity main = (MainActivity) getActivity();
        // Tells MainActivity that list 0 changed so views showing that list can refresh.
        main.changeSongList(0);
    }

    /**
     * False until onSelect has run once.
     */
    boolean hasSelect = false;

    /**
     * The first call only records that the page was selected; each later call refreshes every row,
     * e.g. returning to the page a second time redraws the list.
     */
    public void onSelect() {
        if (hasSelect && allMusicAdapter != null) {
            allMusicAdapter.notifyDataSetChanged();
        }
        hasSelect = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.floatBtn:
                // The floating button replaces the queue with this whole list from index 0 without
                // opening the player screen; with no songs it does nothing.
                if (musics != null && musics.size() > 0) {
                    CooApplication.musicList.clear();
                    CooApplication.musicList.addAll(musics);
                    CooApplication.currentPosition = 0;
                    getActivity().sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.PLAY"));
                }
                break;
            case R.id.titleName:
                MainActivity main = (MainActivity) getActivity();
                main.onBack();
                break;
            case R.id.addBtn:
                // Adds every ticked song to the current song list in tick order, then appends it
                // to musics so the adapter shows it at the end.
                SongListDao songDao = new SongListDao(getActivity());
                int playID = CooApplication.songLists.get(songListP).getId();
                for (int i = 0; i < selectAddPositions.size(); i++) {
                    // Each stored position points into noListMusics, which must still hold the
                    // list built by the last listAddMusic click.
                    Music tempM = noListMusics.get(selectAddPositions.get(i));
                    songDao.addMusicToPlay(noListMusics.get(selectAddPositions.get(i)).getId(), playID);
                    // For favourites, the flag is set on the song, on its library entry and on its
                    // queue entry when it is queued.
                    if (songListP == 0) {
                        tempM.setFavorite(true);
                        int allP = CooApplication.allMusicList.indexOf(tempM);
                        CooApplication.allMusicList.get(allP).setFavorite(true);
                        int listP = CooApplication.musicList.indexOf(tempM);
                        if (listP >= 0) {
                            CooApplication.musicList.get(listP).setFavorite(true);
                        }
                    }
                    musics.add(tempM);
                }
                // Read after the loop, so pStart equals the new size of musics and the added rows
                // start that many rows before it.
                int pStart = musics.size();
                allMusicAdapter.setData(musics);
                allMusicAdapter.notifyItemRangeInserted(pStart - selectAddPositions.size(), selectAddPositions.size());
                // The cached count is set from musics.size() rather than incremented, so it
                // matches what is shown.
                CooApplication.songLists.get(songListP).setSongCounts(musics.size());
                emptyLayout.setVisibility(musics.size() > 0 ? View.GONE : View.VISIBLE);
                ((MainActivity) getActivity()).changeSongList(songListP);
                addMusicPop.dismiss();
                break;
            case R.id.searchButton:
                if (CooApplication.allMusicList != null && CooApplication.allMusicList.size() > 0) {
                    MainActivity mainAct = (MainActivity) getActivity();
                    mainAct.addSecFragment(new SearchLocalFragment());
                } else {
                    Toast.makeText(getActivity(), R.string.no_musics, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.musicDelete:
                musicDelete();
                break;
            case R.id.editMusic:
                editMusicName();
                break;
            case R.id.musicFavorite:
                onFavorite();
                break;
            case R.id.addSongSingle:
                // The flag must be set before dismiss, because the dismiss listener reads it to
                // open the song-list chooser.
                isToShowSongSingle = true;
                operateWindow.dismiss();
                break;
            case R.id.addToPlay:
                // Creates the queue if needed, then appends the song at the end without changing
                // currentPosition or the current playback.
                if (CooApplication.musicList == null) {
                    CooApplication.musicList = new ArrayList<>();
                }
                String msg = MainActivity.rs.getString(R.string.success_add_play);
                Music m = musics.get(selectedP);
                msg = msg.replace("$music", m.getTitle());
                CooApplication.musicList.add(m);
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                operateWindow.dismiss();

                break;
            case R.id.musicEQ:
                // The operation popup is closed before the equalizer screen opens.
                operateWindow.dismiss();
                Intent intent = new Intent(getActivity(), EqualizerActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in, 0);
                break;
            case R.id.musicShare:
                musicShare();
                break;
            case R.id.addSongPlay:
                addSongPlay();
                break;

            case R.id.allMusicPlay:

                // Same as the floating button but with a toast when the list is empty.
                if (musics != null && musics.size() > 0) {
                    CooApplication.musicList.clear();
                    CooApplication.musicList.addAll(musics);
                    CooApplication.currentPosition = 0;
                    getActivity().sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.PLAY"));
                } else {
                    Toast.makeText(getActivity(), R.string.no_musics, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.listAddMusic:
                // Song ids are joined as "12,40,"; a library song is offered when its whole id does
                // not occur in that string.
                StringBuilder sb = new StringBuilder();
                for (Music mu : musics) {
                    sb.append(mu.getId()).append(",");
                }
                String ids = sb.toString();
                noListMusics.clear();
                for (Music music : CooApplication.allMusicList) {
                    if (!("," + ids).contains("," + music.getId() + ",")) {
                        noListMusics.add(music);
                    }
                }
                adapter.setData(noListMusics);
                // Opening the picker starts from a clean selection: the text shows 0, the counter
                // and positions are cleared, and the adapter redraws.
                selectText.setText(selectMsg.replace("$num", "0"));
                countSelect = 0;
                selectAddPositions.clear();
                adapter.notifyDataSetChanged();
                addMusicPop.showAtLocation(allMusicList, Gravity.BOTTOM, 0, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (selectAddPositions != null) {
            selectAddPositions.clear();
            selectAddPositions = null;
        }
        if (noListMusics != null) {
            noListMusics.clear();
            noListMusics = null;
        }
        // The list is cleared only when it is not the shared library list, since clearing that
        // instance would empty CooApplication.allMusicList.
        if (musics != null && !isAllMusics) {
            musics.clear();
        }
        musics = null;
        // The header bitmap is recycled only if the soft reference still holds it.
        if (albumBitmap != null && albumBitmap.get() != null) {
            albumBitmap.get().recycle();
            albumBitmap = null;
        }
        // View and adapter references are dropped so the destroyed fragment does not keep them.
        app_bar = null;
        toolbar = null;
        allMusicList = null;
        coordinator_layout = null;
        allMusicAdapter = null;
        musics = null;
    }
}
