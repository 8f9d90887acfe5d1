package fenvaro.media.music.coomusicplayer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Handler;
import android.os.IBinder;

import fenvaro.media.music.coomusicplayer.CooApplication;
import fenvaro.media.music.coomusicplayer.ScreenLockActivity;
import fenvaro.media.music.coomusicplayer.dao.EqualizerDao;
import fenvaro.media.music.coomusicplayer.dao.MusicDao;
import fenvaro.media.music.coomusicplayer.dao.SongListDao;
import fenvaro.media.music.coomusicplayer.entity.EqualizerEntity;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.util.MusicPreference;
import fenvaro.media.music.coomusicplayer.util.NotifyUtil;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plays CooApplication.getCurrentMusic() on the shared CooApplication.mediaPlayer. The screens
 * drive it only through the fenvaro.mediaPlayer.pure.action.* broadcasts and redraw on the ones
 * it sends back; the queue, index and play mode are read from CooApplication when a command
 * arrives, because the screens change them just before sending it.
 */
public class MusicPlayService extends Service {
	public static MusicPlayService instance;
	/** Added to EqualizerActivity's centred slider value (-1500..1500); the middle of the band range. */
	public short midEqVal;
	public EqualizerControl mEqualizer;

	/** Path of the song loaded into the player, null when nothing is loaded. */
	private String loadedPath;
	private PlayReceiver playReceiver;
	private Random random = new Random();
	private Handler mHandler = new Handler();

	/** Sends PLAY_CHANGED every 500 ms while the player plays. */
	private Runnable tickRunnable = new Runnable() {

		@Override
		public void run() {
			if (CooApplication.mediaPlayer.isPlaying()) {
				sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.PLAY_CHANGED"));
				mHandler.postDelayed(this, 500);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MediaPlayer player = CooApplication.mediaPlayer;
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				playComplete();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// The player is in the error state: the next PLAY loads the song again, and the
				// screens show the play image.
				loadedPath = null;
				mHandler.removeCallbacks(tickRunnable);
				sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.PAUSE"));
				return true;
			}
		});
		mEqualizer = new EqualizerControl(player.getAudioSessionId());
		initEqualizer();

		IntentFilter filter = new IntentFilter();
		filter.addAction("fenvaro.mediaPlayer.pure.action.PLAY");
		filter.addAction("fenvaro.mediaPlayer.pure.action.PAUSE");
		filter.addAction("fenvaro.mediaPlayer.pure.action.STOP");
		filter.addAction("fenvaro.mediaPlayer.pure.action.NEXT");
		filter.addAction("fenvaro.mediaPlayer.pure.action.PREVIOUS");
		filter.addAction("fenvaro.mediaPlayer.pure.action.SEEK");
		filter.addAction("fenvaro.mediaPlayer.pure.action.NO_MUSIC");
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		playReceiver = new PlayReceiver();
		registerReceiver(playReceiver, filter);
		instance = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Started by a widget in a process where the splash never loaded the library.
		if (CooApplication.musicList == null) {
			initMusicList();
		}
		// MainActivity prepares the current song at its saved offset before starting this service;
		// that song counts as loaded, so PLAY resumes it there. At offset 0 loading it anew is the
		// same.
		if (!CooApplication.mediaPlayer.isPlaying()) {
			Music music = CooApplication.getCurrentMusic();
			loadedPath = music != null && CooApplication.mediaPlayer.getCurrentPosition() > 0 ? music.getData() : null;
		}
		if (intent != null && intent.getBooleanExtra("withPlay", false)) {
			play();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
		unregisterReceiver(playReceiver);
		mHandler.removeCallbacks(tickRunnable);
		CooApplication.mediaPlayer.setOnCompletionListener(null);
		CooApplication.mediaPlayer.setOnErrorListener(null);
		mEqualizer.release();
	}

	/**
	 * Builds the play queue the way WelcomeActivity.init does: all songs, in the saved queue order
	 * when one was saved.
	 */
	private void initMusicList() {
		CooApplication.musicList = new ArrayList<Music>();
		SongListDao songListDao = new SongListDao(this);
		songListDao.init();
		songListDao.getAllSongList();
		List<Music> musics = new MusicDao(this).getAllMusic(songListDao.getFavoriteMusicsID());
		if (musics == null) {
			CooApplication.allMusicList = new ArrayList<Music>();
		} else {
			CooApplication.allMusicList = musics;
			String historyMusicLists = new MusicPreference(this).getMusicLists();
			if (historyMusicLists == null || historyMusicLists.isEmpty()) {
				CooApplication.musicList.addAll(musics);
			} else {
				for (String idText : historyMusicLists.split(",")) {
					int id = Integer.parseInt(idText);
					for (Music m : musics) {
						if (m.getId() == id) {
							CooApplication.musicList.add(m);
							break;
						}
					}
				}
			}
		}
		CooApplication.totalMusicSize = CooApplication.allMusicList.size();
	}

	/**
	 * Applies what EqualizerActivity saved: the preset or the custom bars, the two knobs and the
	 * switch.
	 */
	private void initEqualizer() {
		MusicPreference musicPref = new MusicPreference(this);
		int[] bars = new int[]{musicPref.getBar1(), musicPref.getBar2(), musicPref.getBar3(),
				musicPref.getBar4(), musicPref.getBar5()};
		int style = musicPref.getEQStyle();
		if (style >= 0) {
			List<EqualizerEntity> presets = new EqualizerDao(this).query();
			if (style < presets.size()) {
				bars = presets.get(style).getValue();
			}
		}
		for (short band = 0; band < bars.length; band++) {
			mEqualizer.setBandLevel(band, (short) (midEqVal + bars[band]));
		}
		mEqualizer.setBassLevel((short) (1000 * degreeToPercent(musicPref.getBassDegree())));
		mEqualizer.setVirtualizer((short) (1000 * degreeToPercent(musicPref.getVirtualDegree())));
		mEqualizer.setEnabled(musicPref.getEQEnable());
	}

	/**
	 * The knob's percent for a saved degree, as RotatView reports it (degree / 280); a negative
	 * degree was never saved and means 140, as in EqualizerActivity.
	 */
	private float degreeToPercent(float degree) {
		if (degree < 0) {
			degree = 140;
		}
		return degree / 280;
	}

	/**
	 * Starts the current song, or resumes it when it is the one already loaded. Returns false when
	 * nothing could be played.
	 */
	private boolean play() {
		Music music = CooApplication.getCurrentMusic();
		if (music == null && CooApplication.getMusicListSize() > 0) {
			CooApplication.currentPosition = 0;
			music = CooApplication.getCurrentMusic();
		}
		if (music == null) {
			return false;
		}
		MediaPlayer player = CooApplication.mediaPlayer;
		boolean changed = loadedPath == null || !loadedPath.equals(music.getData());
		if (changed) {
			try {
				player.reset();
				player.setDataSource(music.getData());
				player.prepare();
			} catch (Exception e) {
				e.printStackTrace();
				loadedPath = null;
				mHandler.removeCallbacks(tickRunnable);
				// Puts back the play image that the screens showed when they sent the command.
				sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.PAUSE"));
				return false;
			}
			loadedPath = music.getData();
		}
		if (!player.isPlaying()) {
			player.start();
		}
		if (changed) {
			sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.UPDATE_TITLE"));
		}
		sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.PAUSE_START"));
		NotifyUtil.getInstance().refresh(this);
		mHandler.removeCallbacks(tickRunnable);
		mHandler.post(tickRunnable);
		return true;
	}

	/** Stops the player and forgets the song, so the next PLAY loads the current one. */
	private void stop() {
		if (loadedPath != null) {
			CooApplication.mediaPlayer.stop();
			loadedPath = null;
		}
		mHandler.removeCallbacks(tickRunnable);
	}

	/**
	 * The index to move to by the play mode: random (never the same song) in mode 4, otherwise
	 * one step forward (step 1) or back (step -1) around the list.
	 */
	private int nextPosition(int step) {
		int size = CooApplication.getMusicListSize();
		int position = CooApplication.currentPosition;
		if (CooApplication.playMode == 4 && size > 1) {
			int r = random.nextInt(size - 1);
			return r >= position ? r + 1 : r;
		}
		return ((position + step) % size + size) % size;
	}

	/**
	 * Moves on when a song ends: 1 list once (stops after the last song), 2 list cycle, 3 single
	 * cycle, 4 random.
	 */
	private void playComplete() {
		if (loadedPath == null) {
			return;
		}
		int size = CooApplication.getMusicListSize();
		int mode = CooApplication.playMode;
		if (size == 0 || (mode != 2 && mode != 3 && mode != 4 && CooApplication.currentPosition >= size - 1)) {
			// End of the list: PAUSE is the broadcast every screen turns into the play image.
			mHandler.removeCallbacks(tickRunnable);
			sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.PAUSE"));
			return;
		}
		if (mode != 3) {
			CooApplication.currentPosition = nextPosition(1);
		}
		if (play()) {
			sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.play_complete_next"));
		}
	}

	private class PlayReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			MediaPlayer player = CooApplication.mediaPlayer;
			if ("fenvaro.mediaPlayer.pure.action.PLAY".equals(action)) {
				play();
			} else if ("fenvaro.mediaPlayer.pure.action.PAUSE".equals(action)) {
				if (player.isPlaying()) {
					player.pause();
				}
				mHandler.removeCallbacks(tickRunnable);
				NotifyUtil.getInstance().refresh(MusicPlayService.this);
			} else if ("fenvaro.mediaPlayer.pure.action.STOP".equals(action)
					|| "fenvaro.mediaPlayer.pure.action.NO_MUSIC".equals(action)) {
				stop();
				NotifyUtil.getInstance().refresh(MusicPlayService.this);
			} else if ("fenvaro.mediaPlayer.pure.action.NEXT".equals(action)
					|| "fenvaro.mediaPlayer.pure.action.PREVIOUS".equals(action)) {
				if (CooApplication.getMusicListSize() > 0) {
					int step = "fenvaro.mediaPlayer.pure.action.NEXT".equals(action) ? 1 : -1;
					CooApplication.currentPosition = nextPosition(step);
					play();
				}
			} else if ("fenvaro.mediaPlayer.pure.action.SEEK".equals(action)) {
				if (loadedPath != null) {
					player.seekTo(intent.getIntExtra("seek", 0));
					sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.PLAY_CHANGED"));
				}
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				// The lock screen shows while a song plays, unless it is already showing.
				if (player.isPlaying() && SystemUtil.LockActFinished) {
					Intent lock = new Intent(MusicPlayService.this, ScreenLockActivity.class);
					lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(lock);
				}
			}
		}
	}

	/**
	 * The equalizer, bass boost and virtualizer on the player's audio session. An effect the
	 * device cannot create is left out, and a value an effect refuses is ignored.
	 */
	public class EqualizerControl {
		private Equalizer equalizer;
		private BassBoost bassBoost;
		private Virtualizer virtualizer;

		EqualizerControl(int audioSession) {
			try {
				equalizer = new Equalizer(0, audioSession);
				short[] range = equalizer.getBandLevelRange();
				midEqVal = (short) ((range[0] + range[1]) / 2);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			try {
				bassBoost = new BassBoost(0, audioSession);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			try {
				virtualizer = new Virtualizer(0, audioSession);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}

		public void setEnabled(boolean enabled) {
			try {
				if (equalizer != null) {
					equalizer.setEnabled(enabled);
				}
				if (bassBoost != null) {
					bassBoost.setEnabled(enabled);
				}
				if (virtualizer != null) {
					virtualizer.setEnabled(enabled);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}

		/** Bands the device lacks are skipped. */
		public void setBandLevel(short band, short level) {
			try {
				if (equalizer != null && band < equalizer.getNumberOfBands()) {
					equalizer.setBandLevel(band, level);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}

		/** strength runs from 0 to 1000. */
		public void setBassLevel(short strength) {
			try {
				if (bassBoost != null) {
					bassBoost.setStrength(strength);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}

		/** strength runs from 0 to 1000. */
		public void setVirtualizer(short strength) {
			try {
				if (virtualizer != null) {
					virtualizer.setStrength(strength);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}

		void release() {
			if (equalizer != null) {
				equalizer.release();
			}
			if (bassBoost != null) {
				bassBoost.release();
			}
			if (virtualizer != null) {
				virtualizer.release();
			}
		}
	}
}
