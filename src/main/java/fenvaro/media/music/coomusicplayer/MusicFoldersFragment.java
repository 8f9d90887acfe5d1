/*
 * Shows the music library grouped by folder, built from the application-wide track list
 * CooApplication.allMusicList. onActivityCreated walks every track once, makes one MusicFolder per
 * distinct folder path with a track count, and binds that list to a ListView through
 * ListFolderAdapter. Tapping a row filters the tracks of that folder again and hands them to
 * MainActivity to open as a track list. Each row's operate button stores its row in selectP and
 * opens a popup menu, whose play and share actions read selectP to find the folder. onCreateView
 * must run before onActivityCreated because the views it looks up are used there.
 */
package fenvaro.media.music.coomusicplayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import fenvaro.media.music.coomusicplayer.adapter.ListFolderAdapter;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.entity.MusicFolder;
import fenvaro.media.music.coomusicplayer.util.ProDialog;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicFoldersFragment extends BaseFragment {

    private View mainLayout;
    private View emptyLayout;
    /**
     * One entry per distinct folder path, in the order each path first appears in allMusicList;
     * the adapter is built from this same list, so row positions index it directly.
     */
    private List<MusicFolder> musicFolders;

    private ListView musicFoldersList;
    /**
     * Row index of the last operate-button tap, set before the popup opens and read later by the
     * play and share actions, since the menu callback itself carries no row.
     */
    private int selectP;
    boolean isDeleteFile;
    public MusicFoldersFragment() {
        // Passes the localized "all folders" title and this fragment's layout to BaseFragment.
        super(MainActivity.rs.getString(R.string.all_folder), R.layout.musicfolders_fragment);
    }

    public static MusicFoldersFragment getInstance() {
        return new MusicFoldersFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The base class may return no view, so the layout is inflated here as a fallback to keep
        // the findViewById calls below from failing.
        if (v == null) {
            v = inflater.inflate(R.layout.musicfolders_fragment, container, false);
        }
        mainLayout = v.findViewById(R.id.mainLayout);
        emptyLayout = v.findViewById(R.id.emptyLayout);
        musicFoldersList = (ListView) v.findViewById(R.id.musicFoldersList);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The progress dialog is dismissed on both the empty and non-empty branches below.
        ProDialog.show(getActivity());
        // Group all music by folder path, counting the tracks in each folder
        List<String> folderList = new ArrayList<String>();
        musicFolders = new ArrayList<MusicFolder>();
        if (CooApplication.allMusicList != null) {
            for (Music music : CooApplication.allMusicList) {
                // folderList is kept parallel to musicFolders, so a path's index in it is also the
                // index of its MusicFolder; for tracks in /a, /b, /a this yields a with count 2
                // and b with count 1.
                if (!folderList.contains(music.getFolderPath())) {
                    MusicFolder folder = new MusicFolder();
                    // The display name is the last path segment, so "/sdcard/Music/Rock" becomes
                    // "Rock".
                    File file =new File(music.getFolderPath());
                    folder.setName(file.getName());
                    folder.setNum(1);
                    folder.setPath(music.getFolderPath());
                    musicFolders.add(folder);
                    folderList.add(music.getFolderPath());
                } else {
                    int index = folderList.indexOf(music.getFolderPath());
                    int num = musicFolders.get(index).getNum();
                    musicFolders.get(index).setNum(num + 1);
                }
            }
            // The path list is only needed while grouping and is dropped once counts are final.
            folderList.clear();
        }
        // With no tracks, or a null track list, only the empty layout is made visible and no
        // adapter or listeners are attached.
        if (musicFolders.size()<=0) {
            ProDialog.dismiss();
            emptyLayout.setVisibility(View.VISIBLE);
        }else {
            musicFoldersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    Log.e("onItemClick", "==" + position);
                    ProDialog.show(getActivity());
                    String path = musicFolders.get(position).getPath();
                    java.util.List<Music> musicList = new ArrayList<Music>();
                    if (CooApplication.allMusicList != null) {
                        for (Music music : CooApplication.allMusicList) {
                            // Matching is an exact string comparison of folder paths, so tracks in
                            // subfolders are not included in the parent folder.
                            if (path.equals(music.getFolderPath())) {
                                musicList.add(music);
                            }
                        }
                    }
                    ProDialog.dismiss();
                    MainActivity mainActivity = (MainActivity) getActivity();
                    // The folder name becomes the title of the opened list, alongside the filtered
                    // tracks.
                    mainActivity.addAllMusicFragment(musicFolders.get(position).getName(), musicList, null, -1);
                }
            });
            ListFolderAdapter adapter = new ListFolderAdapter(getActivity(), musicFolders);
            musicFoldersList.setAdapter(adapter);
            // The adapter reports which row's operate button was pressed; that row is remembered
            // before the menu is shown.
            adapter.setOnOperateListener(new ListFolderAdapter.OnOperateClickListener() {
                @Override
                public void showOperate(View v, int p) {
                    selectP = p;
                    showPopMenu(v);
                }
            });
            ProDialog.dismiss();
        }
    }

    public void initListener() {
        final MainActivity mainActivity = (MainActivity) getActivity();
    }

    public void showPopMenu(View v) {
        PopupMenu popup = new PopupMenu(getActivity(), v);

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.musicfolder_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();

                switch (id) {
                    case R.id.playBtn:
                        toPlayFolderMusics();
                        break;
                    case R.id.shareBtn:
                        toShareFolderMusics();
                        break;
                    default:
                        break;

                }
                // Every menu item is reported as handled, including ids with no action.
                return true;
            }
        });
        popup.show();
    }

    private void toShareFolderMusics() {

        // When there are no tracks at all, a toast is shown instead of a share sheet.
        if (CooApplication.allMusicList!=null&&CooApplication.allMusicList.size()>0) {

            String path = musicFolders.get(selectP).getPath();
            StringBuilder sb = new StringBuilder();
            for (Music m :
                    CooApplication.allMusicList) {
                if (path.equals(m.getFolderPath())) {
                    // Titles are joined with a comma after each, so tracks "A" and "B" give
                    // "A,B,".
                    sb.append(m.getTitle()).append(",");

                }
            }

            String shareContent = MainActivity.rs.getString(R.string.share_content);
            // The "$music" placeholder in the share_content string is replaced by the joined
            // titles.
            shareContent = shareContent.replace("$music", sb.toString());
            Intent textIntent = new Intent(Intent.ACTION_SEND);

            textIntent.setType("text/plain");

            textIntent.putExtra(Intent.EXTRA_SUBJECT, MainActivity.rs.getString(R.string.share_music));
            textIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
            // The new-task flag is set on the send intent before it is wrapped in a chooser, so
            // the user picks the target app.
            textIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(textIntent, MainActivity.rs.getString(R.string.share_music)));
        }else {
            Toast.makeText(getActivity(), R.string.no_music_share, Toast.LENGTH_SHORT).show();

        }
    }

    private void toPlayFolderMusics() {
        ProDialog.show(getActivity());
        String path = musicFolders.get(selectP).getPath();
        java.util.List<Music> musicList = new ArrayList<Music>();
        if (CooApplication.allMusicList != null) {
            for (Music music : CooApplication.allMusicList) {
                if (path.equals(music.getFolderPath())) {
                    musicList.add(music);
                }
            }
        }
        // The list is empty when no track's folder path equals the selected folder's path; a toast
        // reports it and nothing is played.
        if (musicList == null || musicList.size() <= 0) {
            Toast.makeText(getActivity(), R.string.no_musics, Toast.LENGTH_SHORT).show();
            ProDialog.dismiss();
        } else {
            // The global play queue is replaced by this folder's tracks and the position reset to
            // the first track, and only then is the play broadcast sent, so anything handling it
            // reads the new queue.
            CooApplication.musicList = musicList;
            CooApplication.currentPosition = 0;
            getActivity().sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.PLAY"));
            ProDialog.dismiss();
        }
    }
    private void toDeletePlayMusics() {
        final CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setChecked(false);
        checkBox.setText(MainActivity.rs.getString(R.string.delete_all_of_folder));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isDeleteFile mirrors the checkbox state while the dialog is open.
                isDeleteFile = isChecked;
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(MainActivity.rs.getString(R.string.comfirm_delete_all));
        builder.setTitle(MainActivity.rs.getString(R.string.tip));
        builder.setView(checkBox);
        builder.setPositiveButton(MainActivity.rs.getString(R.string.comfirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        ProDialog.show(getActivity());
                        ProDialog.dismiss();

                    }
                });

        builder.setNegativeButton(MainActivity.rs.getString(net.fenvaro.promotionsdk.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling only closes the dialog.
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the folder list when the fragment is destroyed; it is rebuilt from allMusicList
        // in onActivityCreated.
        musicFolders.clear();
        musicFolders = null;
    }
}
