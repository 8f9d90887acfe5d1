/*
 * Runs a search screen over the songs already loaded into CooApplication.allMusicList. Typing
 * filters them by a case-insensitive title substring into tempMusics, and empty input shows the
 * stored search history instead. A result row can be played, favorited, or opened in a bottom
 * popup that offers renaming, sharing, deleting, or adding to a song list through a second popup.
 * Each edit writes through a DAO, then patches the shared lists in CooApplication and asks
 * MainActivity to refresh its own views. initPopWindow must run before any row action, because the
 * popups and songName are created there.
 */
package fenvaro.media.music.coomusicplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fenvaro.media.music.coomusicplayer.adapter.AllMusicAdapter;
import fenvaro.media.music.coomusicplayer.adapter.HistoryAdapter;
import fenvaro.media.music.coomusicplayer.adapter.SearchMusicsAdapter;
import fenvaro.media.music.coomusicplayer.adapter.SongPlayAdapter;
import fenvaro.media.music.coomusicplayer.dao.HistoryDao;
import fenvaro.media.music.coomusicplayer.dao.MusicDao;
import fenvaro.media.music.coomusicplayer.dao.SongListDao;
import fenvaro.media.music.coomusicplayer.entity.History;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.entity.SongList;
import fenvaro.media.music.coomusicplayer.util.FileUtil;
import fenvaro.media.music.coomusicplayer.util.ProDialog;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.media.music.coomusicplayer.view.AllRecyclerView;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as the click listener for the back button and for every button in both popups; onClick
 * dispatches on the view id.
 */
public class SearchLocalFragment extends Fragment implements View.OnClickListener{
	private AllRecyclerView resultList;
	private RecyclerView historyList;
	private HistoryAdapter historyAdapter;
	private EditText searchEdit;
	/**
	 * Root view inflated in onCreateView and kept for the fragment's lifetime.
	 */
	private View v;
	/**
	 * Current search results; musicAdapter is built on this same list object, so it is cleared and
	 * refilled in place rather than replaced.
	 */
	private List<Music> tempMusics;
	private SearchMusicsAdapter musicAdapter;
	private HistoryDao historyDao;
	/**
	 * History rows in the order shown, newest first, mirroring what HistoryDao holds.
	 */
	private LinkedList<History> histories;
	/**
	 * Position in tempMusics of the row the popup actions work on; -1 until a row is played or its
	 * menu is opened, and editMusicName does nothing while it is negative.
	 */
	private int selectedP = -1;
	private View emptyLayout;
	private Handler mHandler = new Handler();
	private PopupWindow operateWindow;
	private TextView songName;
	/**
	 * Set by the delete dialog's check box; it decides whether the song's file is removed along
	 * with its database row.
	 */
	private boolean isDeleteFile;
	private PopupWindow songListsPop;
	private SongPlayAdapter songPlayAdapter;
	/**
	 * Set just before the operation popup is dismissed, so that its dismiss listener opens the
	 * song-list popup instead of restoring the screen.
	 */
	private boolean isToShowSongSingle;
	private RelativeLayout mainLayout;
	
	/**
	 * Inflates the layout and keeps references to its views; adapters and listeners are attached
	 * later in onActivityCreated, once getActivity is available.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.searchlocal_fragment, container, false);
		// From KitKat on, a view at the top stands in for the status bar; it is tinted with
		// MainActivity.selectColor and sized to SystemUtil.statusBarHeight so the title bar starts
		// below it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//沉浸式状态栏
			ImageView statusBar = (ImageView) v.findViewById(R.id.statusBar);
			statusBar.setVisibility(View.VISIBLE);
			statusBar.setBackgroundColor(MainActivity.selectColor);
			statusBar.getLayoutParams().height = SystemUtil.statusBarHeight;
		}
		RelativeLayout titleBar = (RelativeLayout)v.findViewById(R.id.titleBar);
		titleBar.setBackgroundColor(MainActivity.selectColor);
		mainLayout=(RelativeLayout)v.findViewById(R.id.mainLayout);
		searchEdit = (EditText)v.findViewById(R.id.searchEdit);
		historyList = (RecyclerView)v.findViewById(R.id.historyList);
		emptyLayout = v.findViewById(R.id.emptyLayout);
		resultList = (AllRecyclerView)v.findViewById(R.id.resultList);
		v.findViewById(R.id.backBtn).setOnClickListener(this);
		return v;
	}
	/**
	 * Wires both lists, their adapters and listeners, opens the keyboard on the search box and
	 * builds the popups last.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		historyDao = new HistoryDao(getActivity());
		resultList.setHasFixedSize(true);
		resultList.setItemAnimator(new DefaultItemAnimator());
        resultList.setLayoutManager(new LinearLayoutManager(getActivity()));
        
        historyList.setHasFixedSize(true);
        historyList.setItemAnimator(new DefaultItemAnimator());
        historyList.setLayoutManager(new LinearLayoutManager(getActivity()));
        
        
        histories = historyDao.getAllHistory();
        historyAdapter = new HistoryAdapter(histories);
        // Removes the history entry from storage by id first, then from the in-memory list, so
        // that the position still points at the right entry when its id is read.
        historyAdapter.setOnDeleteListener(new HistoryAdapter.OnDeleteLisntener() {
			
			@Override
			public void delete(int position) {
				historyDao.deleteHistory(histories.get(position).getId());
				histories.remove(position);
				historyAdapter.notifyItemRemoved(position);
				
			}
		});
        // Copying a history title into the search box fires mTextWatch, which runs the search; the
        // cursor is then moved to the end of the text.
        historyAdapter.setOnItemClickListener(new SongPlayAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(int position) {
				String title = histories.get(position).getSongs();
				searchEdit.setText(title);
				searchEdit.setSelection(title.length());
			}
		});
        historyList.setAdapter(historyAdapter);
       
        tempMusics = new ArrayList<Music>();
        musicAdapter = new SearchMusicsAdapter(tempMusics);
        resultList.setAdapter(musicAdapter);
        // Toggles the song's membership in song list 0, which this code treats as the favorites
        // list because it flips the song's favorite flag. It also adjusts that list's cached count
        // by one, swaps the heart icon on the tapped row, and asks MainActivity to refresh list 0.
        musicAdapter.setOnFavoriteListener(new AllMusicAdapter.OnFavoriteListener() {
			
			@Override
			public void onFavorite(int position,View v) {
				SongListDao songListDao = new SongListDao(getActivity());
				Music m = tempMusics.get(position);
				int playListID = CooApplication.songLists.get(0).getId();
				int icon;
				String msg;
				if(m.isFavorite()){
					icon = R.drawable.home_icon05;
					songListDao.removeMusicFromPlay(m.getId(), playListID);
					tempMusics.get(position).setFavorite(false);
					int songCount = CooApplication.songLists.get(0).getSongCounts();
					CooApplication.songLists.get(0).setSongCounts(songCount - 1);
					msg = MainActivity.rs.getString(R.string.remove_favorite_suc);
					msg = msg.replace("$title", tempMusics.get(position).getTitle());
					Toast.makeText(getActivity(),msg, Toast.LENGTH_SHORT).show();
				}else{
					icon = R.drawable.home_icon05_on;
					songListDao.addMusicToPlay(m.getId(), playListID);
					tempMusics.get(position).setFavorite(true);
					int songCount = CooApplication.songLists.get(0).getSongCounts();
					CooApplication.songLists.get(0).setSongCounts(songCount + 1);
					msg = MainActivity.rs.getString(R.string.add_favorite_suc);
					msg = msg.replace("$title", tempMusics.get(position).getTitle());
					Toast.makeText(getActivity(),msg, Toast.LENGTH_SHORT).show();
				}
				v.findViewById(R.id.favoriteIcon).setBackgroundResource(icon);
				MainActivity main = (MainActivity)getActivity();
				main.changeSongList(0);
			}
		});
        // Hides the keyboard, records the row and writes its title into the popup. The popup is
        // shown only from the callback MainActivity runs once the bottom play bar has been hidden,
        // with the background dimmed to half alpha.
        musicAdapter.setOnOperationListener(new AllMusicAdapter.OnOperationListener() {
			
			@Override
			public void showOperationDialog(View view, int position) {
				InputMethodManager imm = (InputMethodManager) CooApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				selectedP = position;
				songName.setText(tempMusics.get(position).getTitle());
				MainActivity main = (MainActivity)getActivity();
				main.hidePlayBottom(new MainActivity.OnPlayBottomDismiss() {
					
					@Override
					public void onDismiss() {
						//显示
						SystemUtil.setBgAlpha(getActivity(),0.5f);
						operateWindow.showAtLocation(
								mainLayout, Gravity.BOTTOM, 0, 0);
					}
				});
			}
		});
        // Records the play in history, makes the search results the playing queue, starts playback
        // by broadcast and opens the play screen.
        musicAdapter.setOnPlayListener(new AllMusicAdapter.OnPlayLinstener(){

			@Override
			public void onPlay(int position) {
				selectedP = position;
				int id = historyDao.insertHistory(tempMusics.get(position));
				// A positive id means a new history row was stored. The title is put first, then
				// the first older entry with the same title ignoring case is dropped. Example:
				// histories [B, a] and playing "A" gives [A, B, a], the loop finds "a" at index 2
				// and removes it, leaving [A, B].
				if(id >0){
					String title = tempMusics.get(position).getTitle();
					History h = new History();
					h.setId(id);
					h.setSongs(title);
					histories.add(0, h);
		
					title = title.toLowerCase();
					for(int i=1;i<histories.size();i++){
						if(title.equals(histories.get(i).getSongs().toLowerCase())){
							historyDao.deleteHistory(histories.get(i).getId());
							histories.remove(i);
							break;
						}
					}
					historyAdapter.notifyDataSetChanged();
				}
				//正在播放的播放列表
				CooApplication.musicList.clear();
				// The queue gets its own copy of the results, so later searches that refill
				// tempMusics do not change what is playing.
				CooApplication.musicList.addAll(tempMusics);
				CooApplication.currentPosition = position;
				getActivity().sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.PLAY"));
				InputMethodManager imm = (InputMethodManager) CooApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				// The play screen is opened 50 ms later and placed from the last touch coordinates
				// recorded by resultList.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						MainActivity main = (MainActivity)getActivity();
						main.addPlayMusicActivity(
								resultList.getClickX(),
								resultList.getClickY());
						
					}
				}, 50);
				
			}
        	
        });
        searchEdit.requestFocus();
		// Toggles the soft keyboard so it opens together with the focused search box.
		InputMethodManager inputManager =
				(InputMethodManager)searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// The search key trims the text and searches it; returning false leaves the key
				// event to the default handling as well.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){

					toSearch(searchEdit.getText().toString().trim());		
				}
				return false;
			}
		});
        searchEdit.addTextChangedListener(mTextWatch);
        
        initPopWindow();
	}
	/**
	 * Builds both bottom popups once, sharing one transparent background. Their dismiss listeners
	 * chain them: closing the operation popup either opens the song-list popup or restores the
	 * screen, and closing the song-list popup always restores it.
	 */
	private void initPopWindow(){
		View popView = LayoutInflater.from(getActivity()).inflate(R.layout.search_operation_pop, null);
		popView.findViewById(R.id.addSongSingle).setOnClickListener(this);
		popView.findViewById(R.id.musicShare).setOnClickListener(this);
		popView.findViewById(R.id.musicDelete).setOnClickListener(this);
		popView.findViewById(R.id.editMusic).setOnClickListener(this);
		songName =  (TextView)popView.findViewById(R.id.songName);
		
		// The popup spans the width and is 200 density-independent pixels high, converted with
		// SystemUtil.SCREEN_DENSITY.
		operateWindow = new PopupWindow(popView, 
				ViewGroup.LayoutParams.MATCH_PARENT, (int)(200*SystemUtil.SCREEN_DENSITY));
		operateWindow.setAnimationStyle(R.style.popAnimation);
		operateWindow.setFocusable(true);
		operateWindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		operateWindow.setBackgroundDrawable(dw);
		operateWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				
				// Along this branch the background stays dimmed, because the song-list popup
				// follows straight away; only the other branch restores full alpha and the play
				// bar.
				if(isToShowSongSingle){
					songPlayAdapter.notifyDataSetChanged();
					songListsPop.showAtLocation(
							mainLayout, Gravity.BOTTOM, 0, 0);
				}else{
					SystemUtil.setBgAlpha(getActivity(),1f);
					showMainBottom();
				}
			}
		});	
		popView = LayoutInflater.from(getActivity()).inflate(R.layout.music_songsingle_pop, null);
		popView.findViewById(R.id.addSongPlay).setOnClickListener(this);
		RecyclerView songPlays = (RecyclerView)popView.findViewById(R.id.allMusicPlay);
		songPlayAdapter = new SongPlayAdapter(CooApplication.songLists);
		songPlays.setAdapter(songPlayAdapter);
		songPlays.setLayoutManager(new LinearLayoutManager(getActivity()));
		songPlays.setHasFixedSize(true);
		// Adds the selected song to the tapped song list unless it is already there, in which case
		// the same success toast is shown without writing. On a new add, list 0 also sets the
		// row's favorite flag so its heart redraws, and MainActivity refreshes the changed list.
		songPlayAdapter.setListener(new SongPlayAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(int position) {
				
				Music m = tempMusics.get(selectedP);
				int songListID = CooApplication.songLists.get(position).getId();
				SongListDao songListDao = new SongListDao(getActivity());
				if(songListDao.checkPlayMusicExits(m.getId(), songListID)){
					Toast.makeText(getActivity(),MainActivity.rs.getString(R.string.add_success), Toast.LENGTH_SHORT).show();
					songListsPop.dismiss();
				}else{
					songListDao.addMusicToPlay(m.getId(), songListID);
					int songCounts = CooApplication.songLists.get(position).getSongCounts();
					CooApplication.songLists.get(position).setSongCounts(songCounts+1);
					if(position == 0){
						tempMusics.get(selectedP).setFavorite(true);
						musicAdapter.notifyItemChanged(selectedP);
					}
					MainActivity main = (MainActivity)getActivity();
					main.changeSongList(position);
					Toast.makeText(getActivity(),MainActivity.rs.getString(R.string.add_success), Toast.LENGTH_SHORT).show();
					songListsPop.dismiss();
				}
			}
		});
		
		// The song-list popup is 300 density-independent pixels high.
		songListsPop = new PopupWindow(popView, 
				ViewGroup.LayoutParams.MATCH_PARENT, (int)(300*SystemUtil.SCREEN_DENSITY));
		songListsPop.setAnimationStyle(R.style.popAnimation);
		songListsPop.setFocusable(true);
		songListsPop.setOutsideTouchable(true);
		songListsPop.setBackgroundDrawable(dw);
		songListsPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Clearing isToShowSongSingle here returns the next close of the operation popup
				// to its normal path.
				SystemUtil.setBgAlpha(getActivity(),1f);
				isToShowSongSingle = false;
				showMainBottom();
			}
		});	
	}
	private void showMainBottom(){
    	MainActivity main = (MainActivity)getActivity();
    	main.showPlayBottom();
    }
	/**
	 * Matches the lowercased query against each lowercased title. For example, "Lo" becomes "lo"
	 * and keeps "Hello" and "Lonely". Empty input only shows a toast and leaves the previous
	 * results untouched.
	 */
	private void toSearch(String title) {
		if (title.isEmpty()) {
			Toast.makeText(getActivity(), 
					MainActivity.rs.getString(R.string.music_name_not_null), 
					Toast.LENGTH_SHORT).show();
		}else{
			
			tempMusics.clear();
			String s = title.toLowerCase();
			// A missing or empty library leaves tempMusics empty, so the empty view is shown.
			if(CooApplication.allMusicList!=null&&CooApplication.allMusicList.size()>0){
				for (Music m : CooApplication.allMusicList) {
					if (m.getTitle().toLowerCase().contains(s)) {
						tempMusics.add(m);
					}
				}
			}
			
			// The adapter is told on no match too, so no row of the old results stays drawn.
			if(tempMusics.size()<=0){
				emptyLayout.setVisibility(View.VISIBLE);
			}else{
				emptyLayout.setVisibility(View.GONE);
			}
			musicAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Runs a search on every change while the box holds text, swapping the history list for the
	 * results. The text is not trimmed here, so spaces are searched as typed. Clearing the box
	 * hides the results and the empty view and shows history again.
	 */
	TextWatcher mTextWatch = new TextWatcher() {


		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(s != null && s.length()>0){
				
				historyList.setVisibility(View.GONE);
				resultList.setVisibility(View.VISIBLE);
				toSearch(String.valueOf(s));
			}else{
				if(emptyLayout.getVisibility() == View.VISIBLE){
					emptyLayout.setVisibility(View.GONE);
				}
				resultList.setVisibility(View.GONE);
				historyList.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {


		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	/**
	 * Opens a rename dialog for the selected song. Empty or unchanged names keep the dialog open
	 * with a toast; a new name is written through MusicDao and copied into tempMusics,
	 * allMusicList, the bottom bar, the popup title and the visible row.
	 */
	private void editMusicName(){
		if(selectedP >=0){
			final String oldMusicName = tempMusics.get(selectedP).getTitle().toString();
			final EditText ediText = new EditText(getActivity());
			ediText.setText(oldMusicName);
			ediText.selectAll();
			// Selecting all and then setting the selection to the length leaves the cursor at the
			// end of the old name.
			ediText.setSelection(oldMusicName.length());
			android.app.AlertDialog.Builder editBuilder=new android.app.AlertDialog.Builder(getActivity());
			editBuilder.setTitle(MainActivity.rs.getString(R.string.new_music_name));
			editBuilder.setMessage("");
			editBuilder.setView(ediText);
			editBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					//反射，成功
					reflectFieldTrue(dialog);
					dialog.dismiss();
				}
			});
			editBuilder.setPositiveButton(MainActivity.rs.getString(R.string.comfirm), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String newMusicName = ediText.getText().toString().trim();
					if(newMusicName.isEmpty()){
						//反射，当无参数时，不退出对话框。
						reflectFieldFalse(dialog);
						Toast.makeText(getActivity(), 
								MainActivity.rs.getString(R.string.music_name_not_null), 
								Toast.LENGTH_SHORT).show();
					}
					else if(newMusicName.equals(oldMusicName)){
						//反射，名称未改变时，不退出对话框。
						reflectFieldFalse(dialog);
						Toast.makeText(getActivity(), 
								MainActivity.rs.getString(R.string.music_name_not_repeat), 
								Toast.LENGTH_SHORT).show();
					}
					else{
						//反射，成功
						reflectFieldTrue(dialog);
						Music m = tempMusics.get(selectedP);
						new MusicDao(getActivity()).updateMusicTitle(m.getId(), newMusicName);
						
						tempMusics.get(selectedP).setTitle(newMusicName);
						// allMusicList is searched with indexOf on the same object taken from
						// tempMusics, so the library entry found is the one the search results
						// came from.
						int p = CooApplication.allMusicList.indexOf(m);
						CooApplication.allMusicList.get(p).setTitle(newMusicName);
						
						MainActivity main = (MainActivity)getActivity();
						main.changBottomTitleName(m);
						songName.setText(newMusicName);
						
						// The row on screen, if any, gets the new text at once, besides
						// notifyItemChanged redrawing it.
						View item = resultList.getLayoutManager().findViewByPosition(selectedP);
						if(item != null){
							((TextView)item.findViewById(
									R.id.songName)).setText(newMusicName);
						}
						musicAdapter.notifyItemChanged(selectedP);
						
						
						Toast.makeText(getActivity(), 
								MainActivity.rs.getString(R.string.success_update_name) + newMusicName, 
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
					
				}
			});
			editBuilder.setNegativeButton(MainActivity.rs.getString(net.fenvaro.promotionsdk.R.string.cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//反射，关闭
					reflectFieldTrue(dialog);
					InputMethodManager imm = (InputMethodManager) CooApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
					dialog.dismiss();
				}
			});
			editBuilder.show();
		}
	}
	/**
	 * Reads the private field mShowing from the superclass of the dialog's runtime class and sets
	 * it to true, which lets the dialog close when a button is pressed. Any exception is printed
	 * and swallowed, and the field keeps its value.
	 */
	private void reflectFieldTrue(DialogInterface dialog){
		//反射获得mShowing Filed,改变值，正常退出对话框
		try {
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same lookup as reflectFieldTrue but sets mShowing to false, which keeps the dialog on screen
	 * after a button press so the user can correct the input.
	 */
	private void reflectFieldFalse(DialogInterface dialog){
		//反射获得mShowing Filed,改变值，不退出对话框
		try {
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Asks for a new song-list name and hands it to MainActivity.addSongPlay with a count of zero.
	 * Empty names and names of 60 or more characters keep the dialog open, so 1 to 59 characters
	 * are accepted.
	 */
	private void addSongPlay(){
		final EditText ediText = new EditText(getActivity());
		android.app.AlertDialog.Builder editBuilder=new android.app.AlertDialog.Builder(getActivity());
		editBuilder.setTitle(MainActivity.rs.getString(R.string.new_songlist_name));
		editBuilder.setMessage("");
		editBuilder.setView(ediText);
		editBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				//反射，成功
				reflectFieldTrue(dialog);
				dialog.dismiss();
			}
		});
		editBuilder.setPositiveButton(MainActivity.rs.getString(R.string.comfirm), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String name = ediText.getText().toString().trim();
				if(name.isEmpty()){
					
					Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.music_name_not_null), Toast.LENGTH_SHORT).show();
					//反射，当无参数时，不退出对话框。
					reflectFieldFalse(dialog);
				}else if(name.length()>=60){
					Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.name_limit), Toast.LENGTH_SHORT).show();
					//反射，名称过长时，不退出对话框。
					reflectFieldFalse(dialog);
				}else{
					SongList s = new SongList();
					s.setTitle(name);
					s.setSongCounts(0);
					
					MainActivity main = (MainActivity)getActivity();
					main.addSongPlay(s);
					// The insert is signalled at the last index of CooApplication.songLists, the
					// list songPlayAdapter was built on.
					songPlayAdapter.notifyItemInserted(CooApplication.songLists.size() -1);
					//反射，成功
					reflectFieldTrue(dialog);
					Toast.makeText(getActivity(), 
							MainActivity.rs.getString(R.string.add_success) + name, 
							Toast.LENGTH_SHORT).show();
					
				}
			}
		});
		editBuilder.setNegativeButton(MainActivity.rs.getString(net.fenvaro.promotionsdk.R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				//反射，关闭
				reflectFieldTrue(dialog);
				dialog.dismiss();
			}
		});
		editBuilder.show();
	}
	/**
	 * Shares a text built from the share_content string, with "$music" replaced by the selected
	 * title, through the system chooser; the new-task flag is set on the send intent.
	 */
	private void musicShare(){
		Intent intent = new Intent(Intent.ACTION_SEND); 
		intent.setType("text/plain"); 
		intent.putExtra(Intent.EXTRA_SUBJECT, MainActivity.rs.getString(R.string.share_music)); 
		String content = MainActivity.rs.getString(R.string.share_content);
		content = content.replace("$music", tempMusics.get(selectedP).getTitle());
		intent.putExtra(Intent.EXTRA_TEXT, content); 
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, MainActivity.rs.getString(R.string.share_music))); 
	}
	/**
	 * Confirms deletion with an optional check box for the file itself; isDeleteFile is reset to
	 * false each time so an earlier choice is not carried over.
	 */
	private void musicDelete(){
		isDeleteFile = false;
		final CheckBox checkBox = new CheckBox(getActivity());
		checkBox.setChecked(false);
		checkBox.setText(MainActivity.rs.getString(R.string.delete_music_file));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isDeleteFile = isChecked;
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(MainActivity.rs.getString(R.string.comfirm_delete_music));
		builder.setTitle(MainActivity.rs.getString(R.string.tip));
		builder.setView(checkBox);
		builder.setPositiveButton(MainActivity.rs.getString(R.string.comfirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				// A progress dialog covers the work. Playback is stopped first, by broadcast, only
				// when the song being deleted is the current one and is playing.
				ProDialog.show(getActivity());
				Music selectMusic = tempMusics.get(selectedP);
				//判断是否正在播放,更换
				if(CooApplication.getCurrentMusic()!=null 
						&& CooApplication.getCurrentMusic().getId() == selectMusic.getId()
						&&CooApplication.mediaPlayer.isPlaying()){
					//把当前播放停止
					getActivity().sendBroadcast(
							new Intent("fenvaro.mediaPlayer.pure.action.STOP"));
				}
				//删除Music
				MusicDao musicDao = new MusicDao(getActivity());
				int result = musicDao.deleteMusicByID(selectMusic.getId());
				// Only a deleted database row leads to changes in memory; on failure a toast is
				// shown and the operation popup stays open.
				if(result > 0 ){
					
					new SongListDao(getActivity()).getAllSongList();
					
					MainActivity mainAct = (MainActivity)getActivity();
					
					//是否删除文件
					if(isDeleteFile){
						new FileUtil().deleteFile(selectMusic.getData());
					}
					
					//List
					tempMusics.remove(selectedP);
					boolean isPlayBottomNeedChange = false;
					if(CooApplication.getCurrentMusic()!=null 
							&& CooApplication.getCurrentMusic().getId() == selectMusic.getId()){
						isPlayBottomNeedChange = true;
					}
					// A song removed before the current one moves the current one down by one place.
					int queueP = CooApplication.musicList.indexOf(selectMusic);
					if(CooApplication.musicList.remove(selectMusic) && queueP < CooApplication.currentPosition){
						CooApplication.currentPosition--;
					}
					CooApplication.allMusicList.remove(selectMusic);
					
					// A position past the end falls back to 0. For example, with queue [x, y, z]
					// playing z at 2, deleting z leaves size 2, so 2 >= 2 resets the position to
					// 0.
					if(CooApplication.currentPosition >= CooApplication.musicList.size() ){
						CooApplication.currentPosition = 0;
					}
					// An empty queue after the delete is announced by broadcast.
					if (CooApplication.musicList.size() <= 0) {
						getActivity().sendBroadcast(
								new Intent("fenvaro.mediaPlayer.pure.action.NO_MUSIC"));
					}
					
					musicAdapter.notifyItemRemoved(selectedP);
					
					mainAct.changeSongList(-1);
					
					//刷新歌曲总数
					mainAct.updateMusicCount();
					
					
					//更改selectedP
					if(selectedP>=tempMusics.size()){
						selectedP = 0;
					}
					// If the deleted song was current, the bottom bar shows whatever song the
					// adjusted position now points at.
					if (isPlayBottomNeedChange) {
						mainAct.changMusic(CooApplication.getCurrentMusic());
					}

					Toast.makeText(getActivity(), 
							MainActivity.rs.getString(R.string.delete_success), 
							Toast.LENGTH_SHORT).show();
					ProDialog.dismiss();
					operateWindow.dismiss();

				}else{
					Toast.makeText(getActivity(), 
							MainActivity.rs.getString(R.string.delete_fail), 
							Toast.LENGTH_SHORT).show();
					ProDialog.dismiss();
				}
			}
		});
		builder.setNegativeButton(MainActivity.rs.getString(net.fenvaro.promotionsdk.R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.musicDelete:
			musicDelete();
			break;
		case R.id.editMusic:
			editMusicName();
			break;
		// Only marks the song-list step and dismisses; the operation popup's dismiss listener then
		// opens the song-list popup.
		case R.id.addSongSingle:
			isToShowSongSingle = true;
			operateWindow.dismiss();
			break;
		case R.id.musicShare:
			musicShare();
			break;
		case R.id.addSongPlay:
			addSongPlay();
			break;
		case R.id.backBtn:
			// The keyboard is hidden first, and MainActivity.onBack runs 50 ms later.
			InputMethodManager imm = (InputMethodManager) CooApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					MainActivity main = (MainActivity)getActivity();
		            main.onBack();
				}
			}, 50);
		default:
			break;
		}

	}
	/**
	 * Search text saved when the state is saved and put back on the next resume.
	 */
	String saveStr =null;
	/**
	 * Saves the current text and clears the box, which through mTextWatch switches the screen back
	 * to history.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveStr = searchEdit.getText().toString();
		searchEdit.setText("");
	}
	@Override
	public void onResume() {
		super.onResume();
		// Setting the saved text runs the search again through mTextWatch. saveStr is only cleared
		// in onDestroy, so every later resume sets it again.
		if(saveStr!=null){
			searchEdit.setText(saveStr);
		}
	}
	/**
	 * Hides the empty view and closes the keyboard whenever the fragment stops being visible.
	 */
	@Override
	public void onStop() {
		super.onStop();
		//把输入法关闭
		if (emptyLayout.getVisibility() == View.VISIBLE) {
			emptyLayout.setVisibility(View.GONE);
		}
		
		InputMethodManager imm = (InputMethodManager) CooApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
	}
	/**
	 * Drops the history list and the results. The results are cleared only when tempMusics is not
	 * the very same object as the shared playing queue.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		saveStr = null;
		//历史
		if (histories !=null) {
			histories.clear();
			histories = null;
		}
		//临时链表
		if (tempMusics != null) {
			if(CooApplication.musicList != tempMusics){
				tempMusics.clear();
			}
			tempMusics = null;
		}
		
	}
	
}
