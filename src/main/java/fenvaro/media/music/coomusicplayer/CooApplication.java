/*
 * Holds process-wide playback state in static fields that any screen can read: the application
 * context, one MediaPlayer, the current index, progress and play mode, the default skin, and the
 * play, library and song lists. onCreate runs SystemUtil.initData and then initData, which
 * restores saved settings from MusicPreference. exits empties the lists and drops the context.
 */
package fenvaro.media.music.coomusicplayer;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;

import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.entity.SongList;
import fenvaro.media.music.coomusicplayer.util.MusicPreference;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class CooApplication extends Application {
	public static Context context;
	public static int currentPosition = 0;
	public static int musicProgress = 0;
	public static int playMode = 0;
	public static MediaPlayer mediaPlayer;
	public static List<Music> musicList;// 播放列表
	public static List<Music> allMusicList;// 所有歌曲列表
	public static List<SongList> songLists;// 歌单列表
	public static int totalMusicSize;
	public static int defaultSkin;
	

	@Override
	public void onCreate() {
		super.onCreate();
		SystemUtil.initData(this);
		context =  getApplicationContext();
		initData();
	}

	public static void initData() {
		// The null check makes initData run once per player, so later calls neither create a
		// second MediaPlayer nor reload settings from preferences.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			MusicPreference musicPref = new MusicPreference(context);
			currentPosition = musicPref.getPosition();
			musicProgress = musicPref.getProgress();
			playMode = musicPref.getPlayMode();
			defaultSkin = musicPref.getDefaultSkin();
		}
	}

	public static Music getCurrentMusic() {
		// Returns null when there is no play list or the saved index is at or beyond its end; for
		// example, index 5 with a 3-track list gives null.
		if (musicList != null && currentPosition < musicList.size()) {
			return musicList.get(currentPosition);
		} else {
			return null;
		}

	}

	public static int getMusicListSize() {
		if (musicList == null) {
			return 0;
		} else {
			return musicList.size();
		}

	}

	public static void setMusicList(List<Music> musicList) {
		// A null argument becomes an empty list, so getMusicListSize and getCurrentMusic see a
		// list of size 0 instead of null.
		if (musicList == null) {
			CooApplication.musicList = new ArrayList<Music>();
		} else {
			CooApplication.musicList = musicList;
		}
	}

	public static void setSongLists(List<SongList> songLists) {
		CooApplication.songLists = songLists;
	}

	public int getPlayMode() {
		return playMode;
	}

	public int getMusicProgress() {
		return musicProgress;
	}

	/**
	 * Clears and nulls the song, play and library lists and drops the context; mediaPlayer and the
	 * saved numbers are left as they are.
	 */
	public static void exits() {
		if (songLists != null) {
			songLists.clear();
			songLists = null;
		}
		if (musicList != null) {
			musicList.clear();
			musicList = null;
		}
		if (allMusicList != null) {
			allMusicList.clear();
			allMusicList = null;
		}
		context = null;
	}

}
