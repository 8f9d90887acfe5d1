/*
 * Shows the player's home screen: a title bar, plus a list of saved song lists behind a header row
 * whose taps go to click. Those taps become navigation, playback and playlist edits. getInstance
 * stores a Handler and the shared CooApplication.songLists. onCreateView builds the bars, and
 * onActivityCreated attaches a SongListAdapter whose header, item and overflow taps feed click,
 * addAllMusicFragment and showPopMenu. Playlist actions read song ids through SongListDao and
 * match them against CooApplication.allMusicList, then either open a list fragment or refill
 * CooApplication.musicList and broadcast a play action. Edits write to the database first, then to
 * the shared list, then notify the adapter at index plus one for its header row.
 */
package fenvaro.media.music.coomusicplayer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;

import fenvaro.media.music.coomusicplayer.adapter.AllMusicAdapter;
import fenvaro.media.music.coomusicplayer.adapter.OnItemClickListener;
import fenvaro.media.music.coomusicplayer.adapter.SongListAdapter;
import fenvaro.media.music.coomusicplayer.dao.SongListDao;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.entity.SongList;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.media.music.coomusicplayer.view.MyRecyclerView;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment {
    private static final String TAG = "MainFragment";
    private MyRecyclerView songListView;
    /**
     * Created in onActivityCreated, so the methods that notify it (edit, delete, changeBg,
     * changeFavorite, addSongPlay and the others) need that step to have run first.
     */
    SongListAdapter songListAdapter;
    /**
     * Same list object as CooApplication.songLists; every index here sits one row lower in the
     * adapter because of its header row.
     */
    private List<SongList> songLists;
    /**
     * Stays null below KitKat, where onCreateView never looks it up.
     */
    private ImageView statusBar;
    /**
     * Handler given to getInstance; click sends it MainActivity message codes instead of calling
     * the activity for those shortcuts.
     */
    private Handler targetHandler;
    private RelativeLayout titleBar;
    /**
     * Made visible only for the play-all drop animation and set GONE when that animation ends.
     */
    private ImageView allMusicIcon;

    /**
     * Factory that hands the fragment its Handler and the app-wide song lists. songLists receives
     * the reference, so adds and removals made here change CooApplication.songLists too. Both
     * fields must be set before onActivityCreated, which builds the adapter from songLists, and
     * before click sends messages through targetHandler.
     */
    public static MainFragment getInstance(Handler handler){
        MainFragment mainFragment = new MainFragment();
        mainFragment.targetHandler = handler;
        mainFragment.songLists = CooApplication.songLists;
        return mainFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.main_fragment,container,false);
        songListView = (MyRecyclerView) v.findViewById(R.id.songListView);
        allMusicIcon = (ImageView) v.findViewById(R.id.allMusicIcon);
        // The status bar strip is shown, tinted and sized to SystemUtil.statusBarHeight only on
        // KitKat and later; on older systems statusBar stays null, which is why changeBg checks it
        // before tinting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBar = (ImageView) v.findViewById(R.id.statusBar);
            statusBar.setVisibility(View.VISIBLE);
            statusBar.setBackgroundColor(MainActivity.selectColor);
            statusBar.getLayoutParams().height = SystemUtil.statusBarHeight;
        }
        titleBar = (RelativeLayout) v.findViewById(R.id.titleBar);
        titleBar.setBackgroundColor(MainActivity.selectColor);
        // Both title-bar buttons go through click, which dispatches on view id: backLayout toggles
        // the menu through the Handler and searchBtn opens search.
        v.findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click(view);
            }
        });
        v.findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click(view);
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the songLists reference set by getInstance, so later changes to that list show once
        // the adapter is notified.
        songListAdapter = new SongListAdapter(getActivity(),songLists);
        songListView.setAdapter(songListAdapter);
        songListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        songListView.setItemAnimator(new DefaultItemAnimator());
        // Header-row views share the title bar's click dispatcher, so their ids must be among the
        // cases in click to do anything.
        songListAdapter.setOnHeadClickListener(new SongListAdapter.OnHeadClickListener() {
            @Override
            public void onHeadClick(View v) {
                click(v);
            }
        });
        // The overflow control on a song list row opens showPopMenu with that row's songLists
        // index.
        songListAdapter.setOnOperationListener(new AllMusicAdapter.OnOperationListener() {
            @Override
            public void showOperationDialog(View view, final int position) {
                showPopMenu(view,position);
            }
        });
        songListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Builds the tapped list's songs in the order of its stored ids. Each id takes the
                // first Music in allMusicList with the same id, and ids with no match are skipped.
                // For ids {7, 3, 9} where only 7 and 9 are in the library, the result is [song 7,
                // song 9]; a null id array gives an empty list.
                List<Music> list = new ArrayList<>();
                SongListDao songListDao = new SongListDao(getActivity());
                int[] ids = songListDao.getPlayListMusicIDs(songLists.get(position).getId());
                if(ids != null){
                    for(int i:ids){
                        for(Music m:CooApplication.allMusicList){
                            if(m.getId() == i){
                                list.add(m);
                                break;
                            }
                        }
                    }
                }
                // The songLists index is passed as the last argument, while the all-music entry in
                // click passes -1 there.
                MainActivity main = (MainActivity) getActivity();
                main.addAllMusicFragment(songLists.get(position).getTitle(),list,null,position);

            }
        });
    }

    /**
     * Chooses the menu by index: the first song list (index 0) gets favorite_ment and every later
     * one gets playlist_menu. One listener serves both and maps playBtn, editBtn and deleteBtn to
     * play, edit and delete for the same position.
     */
    public void showPopMenu(final View v, final int position){
        PopupMenu popup = new PopupMenu(getActivity(), v);
        int menuID = R.menu.favorite_ment;
        if(position > 0){
            menuID = R.menu.playlist_menu;
        }
        popup.getMenuInflater().inflate(menuID,popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    case R.id.playBtn:
                        play(position);
                        break;
                    case R.id.editBtn:
                        edit(position);
                        break;
                    case R.id.deleteBtn:
                        delete(position);
                        break;
                }
                // Returning true marks the tap as handled for every menu item, including ids with
                // no case.
                return true;
            }
        });
        popup.show();
    }

    /**
     * Replaces the play queue with the songs of one saved list and starts it from the first track.
     */
    public void play(int position){
        SongListDao songListDao = new SongListDao(getActivity());
        int[] ids = songListDao.getPlayListMusicIDs(songLists.get(position).getId());
        if(ids != null && ids.length > 0){
            // isFirst delays clearing CooApplication.musicList until an id first matches a library
            // song, so a list whose songs are all missing from the library leaves the current
            // queue untouched. Example: ids {4, 8} with only 8 present clears the queue once, and
            // it then holds [song 8].
            boolean isFirst = true;
            for(int i:ids){
                for(Music m:CooApplication.allMusicList){
                    if(m.getId() == i){
                        if(isFirst) {
                            CooApplication.musicList.clear();
                            isFirst = false;
                        }
                        CooApplication.musicList.add(m);
                        break;
                    }
                }
            }
            // Playback restarts at the head of the new queue. If no id matched (isFirst still
            // true), there is nothing to play, as in showPlayDialog.
            if(isFirst){
                Toast.makeText(getActivity(), R.string.no_musics,Toast.LENGTH_SHORT).show();
            }else{
                CooApplication.currentPosition = 0;
                getActivity().sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.PLAY"));
            }
        }else {
            // A null or empty id array means the saved list has no songs at all.
            Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.no_musics), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Renames a song list through a dialog whose EditText starts with the old title.
     */
    public void edit(final int position){
        final EditText editText = new EditText(getActivity());
        final String oldTitle = songLists.get(position).getTitle();
        editText.setText(oldTitle);
        // setSelection after selectAll replaces the full selection, leaving just a cursor after
        // the last character.
        editText.selectAll();
        editText.setSelection(oldTitle.length());

        final AlertDialog.Builder edit = new AlertDialog.Builder(getActivity());
        edit.setTitle(R.string.play_update_title);
        edit.setMessage("");
        edit.setView(editText);
        edit.setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The title is trimmed before the checks, so spaces-only input counts as empty and
                // is refused. Titles longer than 200 characters are refused too, and on both paths
                // nothing is written.
                String newTitle = editText.getText().toString().trim();
                if(newTitle == null || newTitle.isEmpty()){
                    Toast.makeText(getActivity(), R.string.play_name_not_null,Toast.LENGTH_SHORT).show();
                    return;
                }
                if(newTitle.length() > 200){
                    Toast.makeText(getActivity(), R.string.name_limit,Toast.LENGTH_SHORT).show();
                    return;
                }
                // The database row is updated before the in-memory SongList, and only then is the
                // adapter row redrawn.
                SongListDao songListDao = new SongListDao(getActivity());
                songListDao.updateTitle(songLists.get(position).getId(),newTitle);
                songLists.get(position).setTitle(newTitle);
                // Adapter rows are offset by one from songLists because the adapter shows a header row
                // first, so song index 2 is adapter row 3.
                songListAdapter.notifyItemChanged(position+1);
                Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.success_update_name) + newTitle,Toast.LENGTH_SHORT).show();
            }
        });
        edit.setNegativeButton(net.fenvaro.promotionsdk.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        edit.show();

    }
    /**
     * Deletes without asking for confirmation. oldTitle is read before the removal because the
     * SongList is gone from songLists afterwards and is needed for the toast.
     */
    public void delete(int position){
        String oldTitle = songLists.get(position).getTitle();
        SongListDao songListDao = new SongListDao(getActivity());
        songListDao.deletePlayList(songLists.get(position).getId());
        // The row is removed from the database first and then from the shared list; songLists is the
        // same list as CooApplication.songLists, so the removal is visible app-wide.
        songLists.remove(position);
        // Adapter position is songLists index plus one for the header row; notifying the raw index
        // would animate the wrong row away.
        songListAdapter.notifyItemRemoved(position + 1);
        Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.delete_success) + " " + oldTitle,
                Toast.LENGTH_SHORT).show();

    }
    /**
     * Offers a dialog with a single choice, which rebuilds the queue from the list at position the
     * same way play does.
     */
    public void showPlayDialog(final int position){
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(MainActivity.rs.getString(R.string.play_operation));
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setItems(new String[]{MainActivity.rs.getString(R.string.play)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        SongListDao songListDao = new SongListDao(getActivity());
                        int[] ids = songListDao.getPlayListMusicIDs(songLists.get(position).getId());
                        if(ids != null && ids.length > 0){
                            boolean isFirst = true;
                            for(int i:ids){
                                for(Music m:CooApplication.allMusicList){
                                    if(m.getId() == i){
                                        if(isFirst) {
                                            CooApplication.musicList.clear();
                                            isFirst = false;
                                        }
                                        CooApplication.musicList.add(m);
                                        break;
                                    }
                                }
                            }
                            if(isFirst){
                                Toast.makeText(getActivity(), R.string.no_musics,Toast.LENGTH_SHORT).show();
                            }else{
                                CooApplication.currentPosition = 0;
                                getActivity().sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.PLAY"));
                            }
                        }else {
                            Toast.makeText(getActivity(), R.string.no_musics, Toast.LENGTH_SHORT).show();
                        }

                    }
                }

        );
        builder.show();
    }
    /**
     * Prepares the rename dialog up front so the choice list below can open it later. Its positive
     * button applies the same empty and 200-character checks as edit.
     */
    public void showDialog(final int position){
        final EditText editText = new EditText(getActivity());
        final String oldTitle = songLists.get(position).getTitle();
        editText.setText(oldTitle);
        editText.selectAll();
        editText.setSelection(oldTitle.length());

        final AlertDialog.Builder edit = new AlertDialog.Builder(getActivity());
        edit.setTitle(R.string.play_update_title);
        edit.setMessage("");
        edit.setView(editText);
        edit.setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newTitle = editText.getText().toString().trim();
                if(newTitle == null || newTitle.isEmpty()){
                    Toast.makeText(getActivity(), R.string.play_name_not_null,Toast.LENGTH_SHORT).show();
                    return;
                }
                if(newTitle.length() > 200){
                    Toast.makeText(getActivity(), R.string.name_limit,Toast.LENGTH_SHORT).show();
                    return;
                }
                SongListDao songListDao = new SongListDao(getActivity());
                songListDao.updateTitle(songLists.get(position).getId(),newTitle);
                songLists.get(position).setTitle(newTitle);
                songListAdapter.notifyItemChanged(position+1);
                Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.success_update_name) + newTitle,Toast.LENGTH_SHORT).show();
            }
        });
        edit.setNegativeButton(net.fenvaro.promotionsdk.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(MainActivity.rs.getString(R.string.play_operation));
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setItems(new String[]{MainActivity.rs.getString(R.string.play_update_title), MainActivity.rs.getString(R.string.delete), MainActivity.rs.getString(R.string.play)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // which is the index into the three labels above: 0 shows the prepared
                        // rename dialog, 1 deletes the list as delete does, and any other value
                        // plays it as play does.
                        if (which == 0) {
                            edit.show();
                        } else if (which == 1) {
                            SongListDao songListDao = new SongListDao(getActivity());
                            songListDao.deletePlayList(songLists.get(position).getId());
                            songLists.remove(position);
                            songListAdapter.notifyItemRemoved(position + 1);
                            Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.delete_success) + " " + oldTitle,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            SongListDao songListDao = new SongListDao(getActivity());
                            int[] ids = songListDao.getPlayListMusicIDs(songLists.get(position).getId());
                            if(ids != null && ids.length > 0){
                                boolean isFirst = true;
                                for(int i:ids){
                                    for(Music m:CooApplication.allMusicList){
                                        if(m.getId() == i){
                                            if(isFirst) {
                                                CooApplication.musicList.clear();
                                                isFirst = false;
                                            }
                                            CooApplication.musicList.add(m);
                                            break;
                                        }
                                    }
                                }
                                if(isFirst){
                                    Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.no_musics), Toast.LENGTH_SHORT).show();
                                }else{
                                    CooApplication.currentPosition = 0;
                                    getActivity().sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.PLAY"));
                                }
                            }else {
                                Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.no_musics), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }

                });
        builder.show();
    }

    /**
     * Reapplies MainActivity.selectColor to the title bar and, when present, the status strip.
     * notifyDataSetChanged then rebinds every adapter row, header included, after changeTheme.
     */
    public void changeBg(){
        titleBar.setBackgroundColor(MainActivity.selectColor);
        if(statusBar != null) {
            statusBar.setBackgroundColor(MainActivity.selectColor);
        }
        songListAdapter.changeTheme();
        songListAdapter.notifyDataSetChanged();
    }

    /**
     * Forwards the playing flag to the adapter's notifyPlayBtn; this fragment keeps no play state
     * of its own.
     */
    public void notifyPlayBtn(boolean isPlaying){
        songListAdapter.notifyPlayBtn(isPlaying);
    }



    /**
     * position -1 refreshes every song list row. With the header at adapter row 0, rows 1 through
     * size are the lists, so three lists rebind rows 1, 2 and 3. Any other value is a songLists
     * index and is shifted by one past the header.
     */
    public void changeFavorite(int position){
        if(position == -1){
            songListAdapter.notifyItemRangeChanged(1,CooApplication.songLists.size());
        }else{
            songListAdapter.notifyItemChanged(position + 1);
        }
    }
    /**
     * Caches the library size in CooApplication.totalMusicSize and shows it in the adapter's count
     * view in parentheses, so 57 songs gives "(57)". Nothing changes while allMusicList is null.
     */
    public void updateTotalCount() {
        if(CooApplication.allMusicList != null) {
            CooApplication.totalMusicSize = CooApplication.allMusicList.size();
            songListAdapter.getMusicCount().setText("(" + CooApplication.totalMusicSize + ")");
        }
    }

    /**
     * Returns the same list object the fragment edits, so callers see and share its changes.
     */
    public List<SongList> getSongLists() {
        return songLists;
    }
    public void initBottomHeight(int playBottomHeight){

    }

    /**
     * Asks for a new song list name. The LengthFilter stops typing after 40 characters, and an
     * empty or spaces-only name is refused with a toast.
     */
    private void showAddPlayDialog(){
        final EditText editText = new EditText(getActivity());
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
        editText.setTextColor(MainActivity.rs.getColor(R.color.black));
        AlertDialog.Builder editBuilder = new AlertDialog.Builder(getActivity());
        editBuilder.setTitle(R.string.new_songlist_name);
        editBuilder.setMessage("");
        editBuilder.setView(editText);
        editBuilder.setPositiveButton(MainActivity.rs.getString(R.string.comfirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String playName = editText.getText().toString().trim();
                        if(playName == null || playName.isEmpty()){
                            Toast.makeText(getActivity(), R.string.list_no_null,Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if(playName.length() >= 200){
                            Toast.makeText(getActivity(), R.string.name_limit,Toast.LENGTH_SHORT).show();
                        }else{
                            // A new list starts with a song count of 0 and gets its id only inside
                            // addSongPlay.
                            SongList s = new SongList();
                            s.setTitle(playName);
                            s.setSongCounts(0);
                            addSongPlay(s);
                            Toast.makeText(getActivity(),
                                    MainActivity.rs.getString(R.string.add_success) + playName,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        editBuilder.setNegativeButton(MainActivity.rs.getString(net.fenvaro.promotionsdk.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        editBuilder.show();
    }

    /**
     * Stores the list in the database first so the id returned by insert is on the SongList before
     * it joins songLists. Later DAO calls such as updateTitle, deletePlayList and
     * getPlayListMusicIDs find lists by that id.
     */
    public void addSongPlay(SongList s){
        SongListDao dao = new SongListDao(getActivity());
        int id = dao.insert(s.getTitle());
        s.setId(id);
        songLists.add(s);
        // After the add, songLists.size() equals the new item's index plus one, which is its adapter
        // row behind the header; for example a fourth list at index 3 is row 4.
        songListAdapter.notifyItemInserted(songLists.size());
    }

    /**
     * Single dispatcher for title-bar and header-row clicks, keyed by view id. The artist, album,
     * recent and folder shortcuts only send a message code through targetHandler, so the
     * activity's Handler performs the fragment change. The all-music, artist, album, recent and
     * folder entries call showAd before acting.
     */
    public void click(View view){
        switch (view.getId()){
            case R.id.mainIma:
                ((MainActivity)getActivity()).showAd();
                MainActivity main = (MainActivity) getActivity();
                // Opens the whole library as a list, passing -1 where playlist taps pass their
                // songLists index.
                main.addAllMusicFragment(MainActivity.rs.getString(R.string.all_music),CooApplication.allMusicList,null,-1);
                break;
            case R.id.addPlay:
                showAddPlayDialog();
                break;
            case R.id.artistLayout:
                ((MainActivity)getActivity()).showAd();
                targetHandler.sendEmptyMessage(MainActivity.ADD_ALL_SINGERS_FRAGMENT);
                break;
            case R.id.albumLayout:
                ((MainActivity)getActivity()).showAd();
                targetHandler.sendEmptyMessage(MainActivity.ADD_ALBUMS_FRAGMENT);
                break;
            case R.id.recentAdd:
                ((MainActivity)getActivity()).showAd();
                targetHandler.sendEmptyMessage(MainActivity.ADD_RECENTLY_FRAGMENT);
                break;
            case R.id.searchBtn:
                // Search opens only when the library holds at least one song; otherwise a toast is
                // shown and no fragment is added.
                if(CooApplication.allMusicList == null || CooApplication.allMusicList.size() <= 0){
                    Toast.makeText(getActivity(), R.string.no_musics,Toast.LENGTH_SHORT).show();
                    break;
                }
                ((MainActivity)getActivity()).addSecFragment(new SearchLocalFragment());
                break;
            case R.id.musicFolders:
                ((MainActivity)getActivity()).showAd();
                targetHandler.sendEmptyMessage(MainActivity.ADD_MUSIC_FOLDERS);
                break;
            case R.id.playAllMusic:
                // Works as a toggle: while the player is playing it sends a pause broadcast.
                // Otherwise it queues the entire library and plays from the first song.
                if(CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()){
                    // The replace turns the string into "fenvaro.mediaPlayer.pure.action.PAUSE",
                    // matching the "pure.action" prefix of the play action.
                    getActivity().sendBroadcast(new Intent("fenvaro.mediaPlayer.pause.action.PAUSE".replace("pause.action", "pure.action")));

                }else{
                    // The queue is replaced by every library song in library order.
                    CooApplication.musicList.clear();
                    CooApplication.musicList.addAll(CooApplication.allMusicList);
                if(CooApplication.musicList != null && CooApplication.musicList.size() > 0){
                    MainActivity main1 = ((MainActivity) getActivity());
                    // changMusic is called with the first song only when currentPosition is
                    // already 0; from any other position only the reset to 0 and the PLAY
                    // broadcast run.
                    if(CooApplication.currentPosition == 0){
                        main1.changMusic(CooApplication.musicList.get(CooApplication.currentPosition));
                    }
                    CooApplication.currentPosition = 0;
                    getActivity().sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.PLAY"));
                    // The icon is centred horizontally on the tapped button at its vertical
                    // midpoint, then its Y is animated down. Example: a button at x 100 that is
                    // 200 wide, with a 40-wide icon, puts the icon at 100 + (200 - 40) / 2 = 180.
                    int w = view.getWidth();
                    int h = view.getHeight();
                    float bottomY  = main1.getPlayBottomY();
                    float iconW = allMusicIcon.getLayoutParams().width;
                    float iconH = allMusicIcon.getLayoutParams().height;
                    // Drop the icon from the button down to the play bar
                    allMusicIcon.setVisibility(View.VISIBLE);
                    ViewHelper.setTranslationX(allMusicIcon,view.getX() + (w - iconW )/2);
                    ViewHelper.setTranslationY(allMusicIcon,view.getY() + h/2.0f);
                    // The end value bottomY - iconH uses the icon's layout height so its bottom
                    // edge stops at bottomY; with bottomY 1200 and an icon 48 tall it stops at Y
                    // 1152.
                    ObjectAnimator dropAnim = ObjectAnimator.ofFloat(allMusicIcon,"Y",allMusicIcon.getY(),bottomY-iconH);
                    dropAnim.setInterpolator(new DecelerateInterpolator());
                    dropAnim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            allMusicIcon.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    // The drop runs for 800 ms on a decelerating curve, and of the listener
                    // methods only onAnimationEnd acts, hiding the icon again.
                    dropAnim.setDuration(800);
                    dropAnim.start();
                }else{
                    Toast.makeText(getActivity(), R.string.no_musics,Toast.LENGTH_SHORT).show();
                }
                }
                break;
            case R.id.backLayout:
                // The back button does not navigate; it asks the activity's Handler to toggle the
                // menu.
                targetHandler.sendEmptyMessage(MainActivity.TOGGLE_MENU);
                break;
            case R.id.musicCutter:
                final String marketUrl = "market://details?id=fenvaro.media.music.ringtone.cutter";
                try{
                    // If the store package is not installed, getLaunchIntentForPackage returns
                    // null and the chained setAction throws. The catch then opens the same market
                    // link with a plain ACTION_VIEW intent.
                    Uri uri = Uri.parse(marketUrl);
                    // Prefer the Play Store app; fall back to any handler of the market link
                    Intent marketIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.android.vending").setAction(Intent.ACTION_VIEW);
                    marketIntent.setData(uri);
                    startActivity(marketIntent);
                } catch(Exception e){
                    Uri uri = Uri.parse(marketUrl);
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(mIntent);
                }
                break;
        }
    }
}
