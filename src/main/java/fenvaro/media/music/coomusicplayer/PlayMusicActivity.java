/*
 * Runs the now-playing screen for the player state kept in CooApplication, which holds the
 * MediaPlayer, the music list, the current position and the play mode. Playback is driven mostly
 * by broadcast actions such as PLAY, PAUSE, NEXT, PREVIOUS, SEEK, STOP and NO_MUSIC, while
 * PlayReceiver takes the player's broadcasts to refresh the seek bar, the times, the title, the
 * play button and the spinning disc. Lyrics and album art load on the ThreadExecutorUtil executor
 * and reach the views through mHandler messages or runOnUiThread. The lyric runnable also builds
 * the playlist popup once, and the popup's delete, favorite and play callbacks edit
 * CooApplication.musicList and currentPosition in place. A right swipe over the screen tilts the
 * layout and closes the activity once it passes one third of the screen width.
 */
package fenvaro.media.music.coomusicplayer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nineoldandroids.view.ViewHelper;

import fenvaro.media.music.coomusicplayer.adapter.AllMusicAdapter;
import fenvaro.media.music.coomusicplayer.adapter.PlayMusicListsAdapter;
import fenvaro.media.music.coomusicplayer.dao.SongListDao;
import fenvaro.media.music.coomusicplayer.entity.Lyric;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.util.AlbumPicUtil;
import fenvaro.media.music.coomusicplayer.util.BitmapUtil;
import fenvaro.media.music.coomusicplayer.util.LrcFileUtil;
import fenvaro.media.music.coomusicplayer.util.LrcRead;
import fenvaro.media.music.coomusicplayer.util.MusicPreference;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.media.music.coomusicplayer.util.ThreadExecutorUtil;
import fenvaro.media.music.coomusicplayer.view.LyricView;
import fenvaro.media.music.coomusicplayer.view.MyImageView;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Locale;

import net.fenvaro.tool.visualizer.VisualizerActivity;

/**
 * Serves as the OnClickListener for the controls wired in initView and for the popup's allClear
 * button, so onClick dispatches on the view ID.
 */
public class PlayMusicActivity extends FragmentActivity implements View.OnClickListener {
	public static final String TAG = PlayMusicActivity.class.getSimpleName();
	private RelativeLayout mainLayout = null;
	private TextView songName = null;
	private SeekBar mSeekbar = null;
	private ImageView playZhen = null;
	private ImageView playBtn = null, playMode = null;
	private ImageView nextBtn = null, previousBtn = null;
	private ImageView albumPic = null;
	private ImageView blackPic = null;
	private MyImageView disc = null;
	private RelativeLayout albumPicPager = null;
	private TextView playTime = null, playTotalTime = null;
	private LyricView mLyricView = null;
	private PlayReceiver playReceiver;
	private PopupWindow playListPop;
	private View playListView;
	private TextView popPlayTitle;
	private PlayMusicListsAdapter playAdapter;
	/**
	 * Popup row last marked as selected. It stays -1 until the popup list is built, and the play
	 * button and the popup's play callback compare it with CooApplication.currentPosition.
	 */
	private int popLastP = -1;
	/**
	 * Normal height of the lyric view, captured on the first switch to full-screen lyrics. Zero
	 * means it has not been captured yet.
	 */
	private int LyricViewHeight = 0;
	/**
	 * Resting x of playZhen, captured on the first toShowLyric. Zero means it has not been
	 * captured yet.
	 */
	private float playZhenX = 0;
	/**
	 * Both animators are nulled by stopRotate, so a non-null value means the spin is running or
	 * has just been set up.
	 */
	private ObjectAnimator discRotation = null, albumRotation = null;
	private View statusBar, shadowLayout;
	InterstitialAd mInterstitial;
	/**
	 * isCurNeedUpdate marks that the playing song was deleted from the popup, so lyrics reload
	 * when the popup closes. isPauseStart marks a play started from the play button, so the
	 * PAUSE_START receiver does not repeat the UI changes already made.
	 */
	private boolean isCurNeedUpdate = false, isPauseStart = false;
	/**
	 * Written on the executor thread by initAlbumPic and read on the UI thread. The SoftReference
	 * lets the bitmap be reclaimed, so get() can return null.
	 */
	SoftReference<Bitmap> albumBit;
	private ImageView bgLayout;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent when no lyrics are found or they fail to parse.
			case 1:
				mLyricView.clearText();
				mLyricView.setText("");
				break;
			case 3:

				updateTotalTime();

				break;
			// Sent with a delay after a track change, and the only place that re-enables the next
			// and previous buttons that next() and previous() disable.
			case 4:
				startRotate();
				showPlayZhen();
				nextBtn.setEnabled(true);
				previousBtn.setEnabled(true);
				break;
			case 5:
				mLyricView.setText("");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * currentTime only picks the branch: any positive value reads the live position from the
	 * player, zero or less shows "0:00".
	 */
	private void updatePlayTime(int currentTime) {
		StringBuilder sb = new StringBuilder();
		if (currentTime > 0) {

			// Minutes are not wrapped into hours. For example, a position of 125,400 ms gives 125
			// s, shown as "2:05", and 3,700 s is shown as "61:40".
			int s = CooApplication.mediaPlayer.getCurrentPosition() / 1000;
			int m = s / 60;
			sb.append(m).append(":");
			s = s % 60;
			if (s < 10)
				sb.append("0");
			sb.append(s);
		} else {
			sb.append("0:00");
		}
		playTime.setText(sb.toString());
	}

	/**
	 * Uses the stored duration of the current Music, not the player's. It leaves the text
	 * unchanged when there is no current song.
	 */
	private void updateTotalTime() {

		Music music = null;
		music = CooApplication.getCurrentMusic();

		if (music != null) {
			StringBuilder sb = new StringBuilder();
			// For example, a duration of 245,000 ms gives 245 s, which is 4 minutes and 5 seconds,
			// shown as "4:05".
			int s = music.getDuration() / 1000;
			sb.append(s / 60).append(":");
			s = s % 60;
			if (s < 10)
				sb.append("0");
			sb.append(s);

			playTotalTime.setText(sb.toString());
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playmusic_fragment);
		statusBar = this.findViewById(R.id.statusBar);
		// Status bar tinting applies only from API 19 up. The spacer view is sized to the system
		// status bar height so the layout starts below it.
		if (Build.VERSION.SDK_INT >= 19) {
			SystemUtil.initSystemBar(this);
			statusBar.setVisibility(View.VISIBLE);
			statusBar.setBackgroundColor(MainActivity.selectColor);
			statusBar.getLayoutParams().height = SystemUtil.statusBarHeight;
		}
		initView();
		initData();
		// 设置广告单元ID
		mInterstitial = new InterstitialAd(this);
		// An interstitial ad is created and loaded here, and is shown later by showad.
		mInterstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		// 获取一个全屏广告
		mInterstitial.loadAd(new AdRequest.Builder().build());
		mInterstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();

				// Loads a fresh ad after each close, so a later showad call can find isLoaded
				// true.
				mInterstitial.loadAd(new AdRequest.Builder().build());
			}
		});

	}

	/**
	 * Counts exits and screen launches in the static MainActivity.clickCount. Trace from 0: the
	 * first call gives 1 and shows nothing. The second gives 2 and shows the ad if it is loaded,
	 * setting isShowAd. Later calls count up to clickNum, which resets the count to 2 with
	 * isShowAd false, so the ad is shown again on that same call. If the ad was not loaded at 2,
	 * isShowAd stays false and each call clamps the count back to 2 and tries again.
	 */
	private void showad() {
		MainActivity.clickCount++;
		if (MainActivity.clickCount >= 2) {
			if (!MainActivity.isShowAd) {
				MainActivity.clickCount = 2;
			}

		}
		if (MainActivity.isShowAd) {
			if (MainActivity.clickCount >= MainActivity.clickNum) {
				MainActivity.clickCount = 2;
				MainActivity.isShowAd = false;

			}
		}

		if (MainActivity.clickCount == 2) {
			if (mInterstitial != null) {
				if (mInterstitial.isLoaded()) {
					mInterstitial.show();
					MainActivity.isShowAd = true;

				}
			}
		}
	}

	private void initView() {
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		songName = (TextView) findViewById(R.id.songName);
		mSeekbar = (SeekBar) findViewById(R.id.playSeekBar);
		// The touch listener only sets isSeekTouched, which keeps dispatchTouchEvent's swipe
		// gesture off while the seek bar is dragged.
		mSeekbar.setOnTouchListener(new SeekBarOnTouchListener());
		mSeekbar.setOnSeekBarChangeListener(onSeekBarListener);
		playZhen = (ImageView) findViewById(R.id.playZhen);
		playBtn = (ImageView) findViewById(R.id.playBtn);
		playMode = (ImageView) findViewById(R.id.playMode);
		mLyricView = (LyricView) findViewById(R.id.playLyricView);

		playTime = (TextView) findViewById(R.id.playTime);
		playTotalTime = (TextView) findViewById(R.id.playTotalTime);
		nextBtn = (ImageView) findViewById(R.id.nextBtn);
		previousBtn = (ImageView) findViewById(R.id.previousBtn);
		albumPicPager = (RelativeLayout) findViewById(R.id.albumPicPager);
		albumPic = (ImageView) findViewById(R.id.albumPic);
		blackPic = (ImageView) findViewById(R.id.blackPic);
		disc = (MyImageView) findViewById(R.id.disc);
		// Pressing the disc pauses and releasing it plays again, through DiscOnTouchListener.
		disc.setOnTouchListener(new DiscOnTouchListener());
		mLyricView.setOnClickListener(this);
		findViewById(R.id.songName).setOnClickListener(this);
		findViewById(R.id.eqBtn).setOnClickListener(this);
		findViewById(R.id.visualizerBtn).setOnClickListener(this);
		findViewById(R.id.playMode).setOnClickListener(this);
		previousBtn.setOnClickListener(this);
		playBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		findViewById(R.id.playListBtn).setOnClickListener(this);
		playLayout = (RelativeLayout) findViewById(R.id.playLayout);
		bgLayout = (ImageView) findViewById(R.id.bgLayout);
		shadowLayout = findViewById(R.id.shadowLayout);
	}

	/**
	 * Must run after initView, because it writes to the views found there. Lyrics and album art
	 * are started on the executor, and the status bar colour set here may be replaced once the art
	 * loads.
	 */
	private void initData() {
		mainLayout.setBackgroundColor(MainActivity.selectColor);
		IntentFilter filter = new IntentFilter();
		filter.addAction("fenvaro.mediaPlayer.pure.action.PLAY_CHANGED");
		filter.addAction("fenvaro.mediaPlayer.pure.action.UPDATE_TITLE");
		filter.addAction("fenvaro.mediaPlayer.pure.action.STOP");
		filter.addAction("fenvaro.mediaPlayer.pure.action.PAUSE");
		filter.addAction("fenvaro.mediaPlayer.pure.action.PAUSE_START");
		filter.addAction("fenvaro.mediaPlayer.pure.action.play_complete_next");
		playReceiver = new PlayReceiver();
		this.registerReceiver(playReceiver, filter);
		// Places playZhen using offsets from dimension resources, through ViewHelper.
		ViewHelper.setTranslationX(playZhen,
				getResources().getDimension(R.dimen.playZhenX));
		ViewHelper.setTranslationY(playZhen,
				getResources().getDimension(R.dimen.playZhenY));

		// The seek bar range is in milliseconds, matching the player's duration and position, so
		// progress can be sent to SEEK unchanged.
		mSeekbar.setMax(CooApplication.mediaPlayer.getDuration());
		mSeekbar.setProgress(CooApplication.mediaPlayer.getCurrentPosition());
		Music m = CooApplication.getCurrentMusic();
		if (m != null) {
			songName.setText(m.getTitle());
		}
		// The total time is set through the handler, so it runs after onCreate returns.
		mHandler.sendEmptyMessage(3);
		ThreadExecutorUtil.getInstance().execute(loadLyricRunnable);

		if (CooApplication.mediaPlayer != null) {
			// A position beyond one hour (3,600,000 ms) is shown as "0:00" instead of being read.
			if (CooApplication.mediaPlayer.getCurrentPosition() > 60 * 1000 * 60) {
				updatePlayTime(0);
			} else {
				updatePlayTime(1);
			}

		}
		initPlayMode();
		ThreadExecutorUtil.getInstance().execute(initAlbumPic);
	}

	/**
	 * A single target value makes the animator start from the view's current rotation. This turns
	 * playZhen to 5 degrees over 500 ms.
	 */
	private void showPlayZhen() {
		ObjectAnimator animator = ObjectAnimator.ofFloat(playZhen, "rotation",
				new float[] { 5 });
		animator.setInterpolator(new AnticipateOvershootInterpolator());
		animator.setDuration(500).start();
	}

	/**
	 * Turns playZhen back to -15 degrees over 500 ms, starting from wherever it stands.
	 */
	private void backPlayZhen() {
		ObjectAnimator animator = ObjectAnimator.ofFloat(playZhen, "rotation",
				new float[] { -15 });
		animator.setInterpolator(new AnticipateOvershootInterpolator());
		animator.setDuration(500).start();
	}

	/**
	 * Spins the disc and the album art one full turn per cycle, starting from the current angle of
	 * blackPic. Because stopRotate nulls both animators, a call after a stop always builds new
	 * ones.
	 */
	public void startRotate() {
		if (blackPic != null) {

			if (discRotation == null) {
				discRotation = ObjectAnimator.ofFloat(blackPic, "rotation",
						new float[] { blackPic.getRotation(),
								blackPic.getRotation() + 360 });
				// 2 * 3600 = 7200 ms for each full turn, repeated 1000 times with a linear
				// interpolator, so the speed stays even.
				discRotation.setDuration(2 * (60 * 60));
				discRotation.setInterpolator(new LinearInterpolator());
				discRotation.setRepeatCount(1000);
			} else {
				// Reached only when start is called twice without a stop in between. The range is
				// moved so the turn starts from the current angle.
				discRotation.setFloatValues(blackPic.getRotation(),
						blackPic.getRotation() + 360);
			}
			discRotation.start();
		}

		if (albumPic != null) {
			if (albumRotation == null) {
				// The album animator also reads its start angle from blackPic, so the art and the
				// disc start from the same angle.
				albumRotation = ObjectAnimator.ofFloat(albumPic, "rotation",
						new float[] { blackPic.getRotation(),
								blackPic.getRotation() + 360 });
				albumRotation.setDuration(2 * (60 * 60));
				albumRotation.setInterpolator(new LinearInterpolator());
				albumRotation.setRepeatCount(1000);
			} else {
				albumRotation.setFloatValues(blackPic.getRotation(),
						blackPic.getRotation() + 360);
			}
			albumRotation.start();

		}

	}

	/**
	 * cancel leaves each view at its current angle, and the next startRotate continues from there.
	 */
	public void stopRotate() {
		if (discRotation != null) {
			discRotation.cancel();
			discRotation = null;
		}
		if (albumRotation != null) {
			albumRotation.cancel();
			albumRotation = null;
		}

	}

	/**
	 * Maps play modes 1 to 4 to their icons. Any other value keeps the first icon.
	 */
	private void initPlayMode() {
		int icon = R.drawable.home_icon06_selector;
		switch (CooApplication.playMode) {
		case 1:
			icon = R.drawable.home_icon06_selector;// 列表一次
			break;
		case 2:
			icon = R.drawable.home_icon07_selector;// 列表循环
			break;
		case 3:
			icon = R.drawable.home_icon08_selector;// 单曲循环
			break;
		case 4:
			icon = R.drawable.home_icon09_selector;// 随机播放
			break;
		}
		playMode.setBackgroundResource(icon);
	}

	/**
	 * Becomes true at the end of the first run of loadLyricRunnable, whether or not lyrics were
	 * found. It limits the UI-thread index sync to that first run.
	 */
	private boolean isInit;

	/**
	 * Loads the album bitmap off the main thread, then applies it and a blurred background on the
	 * UI thread. It is run at start and after each UPDATE_TITLE.
	 */
	Runnable initAlbumPic = new Runnable() {

		@Override
		public void run() {

			Music m = CooApplication.getCurrentMusic();
			if (m != null) {
				// The previous bitmap is recycled on the UI thread, once it is no longer drawn.
				final Bitmap oldBit = albumBit != null ? albumBit.get() : null;
				// albumBit is replaced before the UI block runs, so the block always sees the new
				// reference and oldBit keeps the one being replaced.
				albumBit = AlbumPicUtil.getPlayAlbumBitmap(m.getAlbumId());

				PlayMusicActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// With art, the status bar goes transparent over the blurred background.
						// Without art, the default picture and the theme colour are restored.
						if (albumBit != null && albumBit.get() != null) {
							albumPic.setBackgroundDrawable(new BitmapDrawable(
									albumBit.get()));
							bgLayout.setImageBitmap(BitmapUtil.blurBit(
									getApplicationContext(), albumBit.get(), 20));
							statusBar.setBackgroundColor(Color.TRANSPARENT);
							shadowLayout.setVisibility(View.VISIBLE);
						} else {
							albumPic.setBackgroundResource(R.drawable.broadcast_picture);
							bgLayout.setImageBitmap(null);
							statusBar.setBackgroundColor(MainActivity.selectColor);
							shadowLayout.setVisibility(View.GONE);
						}
						if (oldBit != null) {
							oldBit.recycle();
						}

					}

				});

			}
		}
	};
	private List<Lyric> lyricLists;
	/**
	 * Set on the first window focus. Until then onResume does not touch the rotation, so the first
	 * sync waits for the window.
	 */
	private boolean isInitRotate;
	/**
	 * Runs on the executor. It finds and parses the lyrics for the current track. On its first run
	 * it also builds the playlist popup content, which onClick(playListBtn) relies on through
	 * playListView and popPlayTitle.
	 */
	private Runnable loadLyricRunnable = new Runnable() {

		@Override
		public void run() {
			Music m = CooApplication.getCurrentMusic();
			if (m != null) {
				LrcRead lrcRead = new LrcRead();
				// The first lookup uses the song title only. The folder scan below runs only when
				// this finds nothing.
				String path = lrcRead.findLyric(m.getTitle());
				if (path == null) {
					// 如果找不到歌词 则进这步，每首歌曲初始化一次
					MusicPreference preference = new MusicPreference(
							PlayMusicActivity.this);
					String scannedIds = preference.getInitLyricMusicID();
					// A folder scan is tried once per song. The scanned IDs are kept in a
					// comma-separated preference, and whole IDs are matched.
					if (scannedIds == null || !("," + scannedIds).contains("," + m.getId() + ",")) {
						// For example, with a saved value of "12,7," and song ID 7, the text
						// ",12,7," contains ",7,", so the scan is skipped. ID 2 does not match
						// inside "12", so song 2 is scanned.
						File f = new File(m.getFolderPath());
						if (f.exists()) {
							// The scan searches the parent of the path from getFolderPath for a
							// name built as "title_artist", lowercased with Locale.US so the
							// result does not depend on the device locale.
							String title = m.getTitle() + "_" + m.getArtist();
							LrcFileUtil.getLrcFile(f.getParentFile(),
									title.toLowerCase(Locale.US));
							// The scan result is held in LrcFileUtil's own state, so it is read
							// here and then cleared, and the next song's scan starts empty.
							path = LrcFileUtil.getLyricPath();
							LrcFileUtil.clearLyricPath();
						}
						// The ID is recorded even when the folder is missing or nothing is found,
						// so a song without lyrics is scanned at most once.
						scannedIds = (scannedIds == null ? "" : scannedIds) + m.getId() + ",";
						preference.saveInitLyricMusicID(scannedIds);
					}

				}

				// Old lyrics are dropped so getIndex and the lyric view see no list.
				if (path == null) {
					if (lyricLists != null) {
						lyricLists.clear();
						lyricLists = null;
					}
					mHandler.sendEmptyMessage(1);
				} else {
					try {
						// A file that fails to read counts the same as no lyrics and is handled
						// below with message 1.
						lyricLists = lrcRead.Read(path);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						lyricLists = null;
					} catch (IOException e) {
						e.printStackTrace();
						lyricLists = null;
					}

					// Message 5 blanks the "loading" text before the new list is handed to the
					// view.
					if (lyricLists == null || lyricLists.size() <= 0) {
						mHandler.sendEmptyMessage(1);
					} else {
						mHandler.sendEmptyMessage(5);
						mLyricView.setLyricList(lyricLists);
						// Only the first run syncs the highlighted line and the total time. Later
						// track changes rely on PLAY_CHANGED broadcasts for the index.
						if (!isInit) {
							PlayMusicActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {

									mLyricView.setIndex(getIndex());
									mLyricView.invalidate();
									updateTotalTime();
								}

							});

						}

					}

				}
			}
			// Set even when there is no current song, so a later run skips the first-run index
			// sync.
			isInit = true;
			// Built once per activity. Later runs reuse the same view, adapter and listeners.
			if (playListView == null) {
				playListView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.play_playlists_layout, null);
				popPlayTitle = (TextView) playListView.findViewById(R.id.popPlayTitle);
				// The play mode control inside the popup is hidden, so the mode is changed only
				// from the main screen.
				playListView.findViewById(R.id.popPlayMode).setVisibility(View.GONE);
				playMusics = (RecyclerView) playListView
						.findViewById(R.id.playMusicLists);
				playMusics.setHasFixedSize(true);
				LinearLayoutManager layoutManager = new LinearLayoutManager(
						PlayMusicActivity.this);
				playMusics.setLayoutManager(layoutManager);
				playMusics.setItemAnimator(new DefaultItemAnimator());
				playAdapter = new PlayMusicListsAdapter(PlayMusicActivity.this);
				playAdapter.setSelectd(CooApplication.currentPosition);
				// popLastP starts at the current song, so a first tap on that row pauses instead
				// of restarting it.
				popLastP = CooApplication.currentPosition;
				playListView.findViewById(R.id.allClear)
						.setOnClickListener(PlayMusicActivity.this);

				playAdapter
						.setOnDeleteLinstener(new PlayMusicListsAdapter.OnDeleteListener() {

							@Override
							public void delete(int position) {
								// Deleting the playing song stops playback first. isCurNeedUpdate
								// then makes the popup's dismiss listener reload lyrics for the
								// new current song.
								if (position == CooApplication.currentPosition) {
									// 如果删除目前播放的，应该停止目前播放的
									sendBroadcast(new Intent(
											"fenvaro.mediaPlayer.pure.action.STOP"));
									isCurNeedUpdate = true;
								}
								// The list is shared through CooApplication, so this removal also
								// changes what the player and other screens see.
								Music m = CooApplication.musicList
										.remove(position);
								playAdapter.notifyItemRemoved(position);
								// Index fix-up, with 5 songs and current at 3: deleting 1 moves
								// current to 2, which is the same song. Deleting 3 keeps index 3,
								// which is now the next song. With current at 4, deleting 4 leaves
								// 4 songs, so index 4 is out of range and wraps to 0.
								if (position >= CooApplication.currentPosition) {
									if (CooApplication.currentPosition >= CooApplication.musicList
											.size())
										// 如果删除的是最后一种
										CooApplication.currentPosition = 0;
								} else if (position < CooApplication.currentPosition) {
									CooApplication.currentPosition -= 1;
									if (CooApplication.currentPosition < 0)
										CooApplication.currentPosition = 0;
								}
								// When the list becomes empty, the screen texts are reset and
								// NO_MUSIC is broadcast.
								if (CooApplication.musicList.size() <= 0) {
									popPlayTitle.setText(getResources()
											.getString(R.string.no_musics));
									songName.setText(getResources().getString(
											R.string.no_musics));
									playTime.setText("00:00");
									playTotalTime.setText("00:00");
									mLyricView.clearText();
									mLyricView.setText("");
									CooApplication.currentPosition = 0;
									sendBroadcast(new Intent(
											"fenvaro.mediaPlayer.pure.action.NO_MUSIC"));
									Toast.makeText(
											PlayMusicActivity.this,
											getResources().getString(
													R.string.delete_success)
													+ m.getTitle(),
											Toast.LENGTH_SHORT).show();
								} else {
									// Moves the popup selection to the adjusted current position
									// and repaints that row.
									popLastP = CooApplication.currentPosition;
									playAdapter
											.setSelectd(CooApplication.currentPosition);
									playAdapter.notifyItemChanged(popLastP);
									playAdapter
											.notifyItemChanged(CooApplication.currentPosition);
									// Only the deletion of the playing song changes the title
									// shown on the main screen.
									if (isCurNeedUpdate) {
										Music current = CooApplication.getCurrentMusic();
										if (current != null) {
											songName.setText(current.getTitle());
										}
									}
									Toast.makeText(
											PlayMusicActivity.this,
											getResources().getString(
													R.string.delete_success)
													+ m.getTitle(),
											Toast.LENGTH_SHORT).show();
								}
							}

						});
				playAdapter
						.setOnFavoriteListener(new AllMusicAdapter.OnFavoriteListener() {

							@Override
							public void onFavorite(int position, View v) {

								SongListDao songListDao = new SongListDao(
										PlayMusicActivity.this);
								// Favorites are kept in the first entry of
								// CooApplication.songLists. The database row, the Music flag and
								// the cached song count are each changed here, so all three stay
								// in step.
								Music m = CooApplication.musicList.get(position);
								int playListID = CooApplication.songLists.get(0)
										.getId();
								int icon;
								String msg;
								if (m.isFavorite()) {
									icon = R.drawable.home_icon05;
									songListDao.removeMusicFromPlay(m.getId(),
											playListID);
									CooApplication.musicList.get(position)
											.setFavorite(false);

									int songCount = CooApplication.songLists
											.get(0).getSongCounts();
									CooApplication.songLists.get(0)
											.setSongCounts(songCount - 1);

									msg = MainActivity.rs
											.getString(R.string.remove_favorite_suc);
									// The string resource carries a "$title" marker, which is
									// replaced with the song's title.
									msg = msg
											.replace(
													"$title",
													CooApplication.musicList
															.get(position)
															.getTitle());

									Toast.makeText(PlayMusicActivity.this,
											msg, Toast.LENGTH_SHORT).show();

								} else {
									icon = R.drawable.home_icon05_on;
									songListDao.addMusicToPlay(m.getId(),
											playListID);
									CooApplication.musicList.get(position)
											.setFavorite(true);

									int songCount = CooApplication.songLists
											.get(0).getSongCounts();
									CooApplication.songLists.get(0)
											.setSongCounts(songCount + 1);

									msg = MainActivity.rs
											.getString(R.string.add_favorite_suc);
									msg = msg
											.replace(
													"$title",
													CooApplication.musicList
															.get(position)
															.getTitle());

									Toast.makeText(PlayMusicActivity.this,
											msg, Toast.LENGTH_SHORT).show();

								}

								// Only the tapped row's button is updated, through the row view
								// passed in, without notifying the adapter.
								v.findViewById(R.id.favoriteBtn)
										.setBackgroundResource(icon);

							}
						});

				playAdapter
						.setOnPlayLinstener(new AllMusicAdapter.OnPlayLinstener() {

							@Override
							public void onPlay(int position) {

								// Rotation stops first in both branches. The else branch restarts
								// it for the newly chosen song.
								stopRotate();
								backPlayZhen();
								// A tap on the row already selected sends PAUSE instead of
								// restarting that song.
								if (position == popLastP) {

									sendBroadcast(new Intent(
											"fenvaro.mediaPlayer.pure.action.PAUSE"));
									playListPop.dismiss();
								} else {
									// currentPosition is set before PLAY is sent, so the player
									// picks up the chosen song.
									CooApplication.currentPosition = position;
									popLastP = position;
									sendBroadcast(new Intent(
											"fenvaro.mediaPlayer.pure.action.PLAY"));
									ThreadExecutorUtil.getInstance().execute(
											loadLyricRunnable);
									playListPop.dismiss();
									startRotate();
									showPlayZhen();
								}

							}
						});
				playMusics.setAdapter(playAdapter);
			}
		}
	};
	private int lyricCurrentTime;
	private int lyricTotalTime;
	private RelativeLayout playLayout;

	/**
	 * Returns the index of the lyric line for the player's position, or 0 when the position is at
	 * or past the duration or there are no lyrics. It also stores the position and duration in the
	 * two fields above.
	 */
	public int getIndex() {

		lyricCurrentTime = CooApplication.mediaPlayer.getCurrentPosition();
		lyricTotalTime = CooApplication.mediaPlayer.getDuration();
		if (lyricCurrentTime < lyricTotalTime && lyricLists != null) {
			for (int i = 0; i < lyricLists.size(); i++) {
				if (i < lyricLists.size() - 1) {
					// For example, with line times 1000, 5000 and 9000 ms: a position of 500
					// returns 0 because it is before the first line, 6000 returns 1 because it is
					// between 5000 and 9000, and 9500 returns the last line, 2.
					if ((lyricCurrentTime < lyricLists.get(i).getLyricTime() && i == 0)
							|| (lyricCurrentTime > lyricLists.get(i)
									.getLyricTime() && lyricCurrentTime < lyricLists
									.get(i + 1).getLyricTime())) {
						return i;
					}
				}
				if (i == lyricLists.size() - 1
						&& lyricCurrentTime > lyricLists.get(i).getLyricTime()) {
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * Registered in initData and unregistered in onDestroy. It keeps the screen in step with the
	 * player's broadcasts.
	 */
	private class PlayReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// Refreshes the seek bar, the elapsed time and the lyric highlight from the player.
			if ("fenvaro.mediaPlayer.pure.action.PLAY_CHANGED".equals(intent.getAction())) {

				if (CooApplication.mediaPlayer != null) {
					mSeekbar.setMax(CooApplication.mediaPlayer.getDuration());
					mSeekbar.setProgress(CooApplication.mediaPlayer
							.getCurrentPosition());
					updatePlayTime(1);
					if (lyricLists != null && lyricLists.size() > 0) {

						mLyricView.setIndex(getIndex());
						mLyricView.invalidate();

					}
				}
			} else if ("fenvaro.mediaPlayer.pure.action.UPDATE_TITLE".equals(action)) {
				Music music = CooApplication.getCurrentMusic();

				if (music != null) {
					songName.setText(music.getTitle());
					ThreadExecutorUtil.getInstance().execute(initAlbumPic);
				} else {
					songName.setText(getResources().getString(
							R.string.no_musics));
				}
				if (CooApplication.mediaPlayer != null
						&& CooApplication.mediaPlayer.isPlaying()) {
					playBtn.setBackgroundResource(R.drawable.broadcast_button_05_2_selector);
				} else {
					playBtn.setBackgroundResource(R.drawable.broadcast_button_05_selector);
				}

				// The popup list is repainted at once only when it is showing. Otherwise it is
				// refreshed on its next open through isPopNeedUpdate. Before the lyric runnable has
				// built the list, the adapter takes the current position when it is made.
				if (playAdapter != null) {
					playAdapter.setSelectd(CooApplication.currentPosition);
				}
				if (playListPop != null && playListPop.isShowing()) {
					isPopNeedUpdate = false;
					playAdapter.notifyItemChanged(popLastP);
					playAdapter.notifyItemChanged(CooApplication.currentPosition);
				} else {
					isPopNeedUpdate = true;
				}

				popLastP = CooApplication.currentPosition;
				updatePlayTime(1);
				mHandler.sendEmptyMessage(3);

			} else if ("fenvaro.mediaPlayer.pure.action.STOP".equals(action)) {

				// A stop resets the progress to zero and parks playZhen.
				stopRotate();
				backPlayZhen();
				mSeekbar.setProgress(0);
				updatePlayTime(0);

			} else if ("fenvaro.mediaPlayer.pure.action.PAUSE".equals(action)) {

				stopRotate();
				backPlayZhen();
				playBtn.setBackgroundResource(R.drawable.broadcast_button_05_selector);

			} else if ("fenvaro.mediaPlayer.pure.action.PAUSE_START".equals(action)) {

				// After a play started by the play button, the UI was already changed there, so
				// this broadcast only clears the flag.
				if (!isPauseStart) {
					startRotate();
					showPlayZhen();
					playBtn.setBackgroundResource(R.drawable.broadcast_button_05_2_selector);
				}
				isPauseStart = false;
			} else if ("fenvaro.mediaPlayer.pure.action.play_complete_next".equals(action)) {

				// Lyrics are reloaded for the next song. Message 4 then restarts the spin 50 ms
				// later.
				stopRotate();
				backPlayZhen();
				mLyricView.clearText();
				ThreadExecutorUtil.getInstance().execute(loadLyricRunnable);
				mHandler.sendEmptyMessageDelayed(4, 50);
				updatePlayTime(0);

			}
		}

	}

	float scale;

	private float mLastX;
	private float distance;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the seek bar is being dragged the gesture is skipped, so moving the thumb does not
		// tilt the screen.
		if (isSeekTouched) {

			return super.dispatchTouchEvent(ev);
		} else {
			float x = ev.getX();

			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:

				mLastX = x;

				break;
			case MotionEvent.ACTION_MOVE:

				// distance adds up horizontal movement across MOVE events. Any net leftward total
				// resets it to 0, so only rightward drags tilt the screen.
				distance += x - mLastX;
				if (distance >= 0) {
					// With a screen width of 1080 px and a distance of 540 px, the scale is 0.5,
					// so the layout turns 15 degrees about its bottom centre and shifts right by
					// 270 px.
					scale = distance * 1.0f / SystemUtil.SCREEN_WIDTH;
					ViewHelper.setPivotX(mainLayout, mainLayout.getWidth() / 2);

					ViewHelper.setPivotY(mainLayout, mainLayout.getHeight());
					ViewHelper.setRotation(mainLayout, scale * 30);
					ViewHelper.setTranslationX(mainLayout, distance / 2);
				} else {
					distance = 0;
				}

				mLastX = x;
				break;
			case MotionEvent.ACTION_UP:

				// A release short of one third of the width (360 px on a 1080 px screen) springs
				// the layout back. Any longer release closes the screen.
				if (distance < SystemUtil.SCREEN_WIDTH / 3) {
					// The spring animates the translation from distance / 2 to 0 and recomputes
					// the tilt from the animated value.
					ValueAnimator va = ValueAnimator.ofFloat(distance / 2, 0);
					va.setInterpolator(new OvershootInterpolator(2.5f));

					va.setDuration(400);
					va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float value = ((Float) (animation.getAnimatedValue()))
									.floatValue();
							float scale = 1.0f * value / SystemUtil.SCREEN_WIDTH;
							ViewHelper
									.setPivotX(mainLayout, mainLayout.getWidth() / 2);

							ViewHelper.setPivotY(mainLayout, mainLayout.getHeight());
							ViewHelper.setRotation(mainLayout, scale * 30);
							ViewHelper.setTranslationX(mainLayout, value);

						}
					});
					va.start();
				} else {
					onBackPressed();

				}
				// Reset after every release, so the next drag starts from zero.
				distance = 0;
				break;
			}

			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isInitRotate) {
			if (CooApplication.mediaPlayer.isPlaying()) {
				startRotate();
				showPlayZhen();
				playBtn.setBackgroundResource(R.drawable.broadcast_button_05_2_selector);
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (CooApplication.mediaPlayer.isPlaying()) {
			stopRotate();
			backPlayZhen();
			playBtn.setBackgroundResource(R.drawable.broadcast_button_05_selector);
		}
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// The first focus sets the disc state to match the player. Later focus changes are
			// handled by onResume and onPause.
			if (!isInitRotate) {
				isInitRotate = true;
				if (CooApplication.mediaPlayer.isPlaying()) {
					startRotate();
					showPlayZhen();
					playBtn.setBackgroundResource(R.drawable.broadcast_button_05_2_selector);
				} else {
					stopRotate();
					backPlayZhen();
					playBtn.setBackgroundResource(R.drawable.broadcast_button_05_selector);
				}
			}
		}
	}
	@Override
	public void onBackPressed() {

		this.setResult(101);
		this.finish();
		this.overridePendingTransition(0, R.anim.play_fragment_exit);

		showad();
		super.onBackPressed();
	}

	/**
	 * Press and release map to PAUSE and PLAY broadcasts, letting the disc be held to pause.
	 */
	class DiscOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent e) {

			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				PlayMusicActivity.this.sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.PAUSE"));
			}
				break;
			case MotionEvent.ACTION_UP:
				PlayMusicActivity.this.sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.PLAY"));
				break;
			default:
				break;
			}
			// Consuming every event keeps the disc receiving the whole gesture, including the
			// release.
			return true;
		}

	}

	class SeekBarOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent e) {

			switch (e.getAction()) {

			case MotionEvent.ACTION_DOWN: {
				isSeekTouched = true;
			}
				break;
			case MotionEvent.ACTION_UP:
				isSeekTouched = false;
				break;
			default:
				break;
			}

			// Returning false lets the seek bar handle the touch itself. This listener only
			// observes it.
			return false;
		}

	}

	/**
	 * Only the release sends a seek, so dragging sends no broadcasts until the thumb is let go.
	 */
	SeekBar.OnSeekBarChangeListener onSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			int progress = seekBar.getProgress();
			// The progress is in milliseconds, because the range was set from the player's
			// duration.
			Intent intent = new Intent("fenvaro.mediaPlayer.pure.action.SEEK");
			intent.putExtra("seek", progress);
			PlayMusicActivity.this.sendBroadcast(intent);
			updatePlayTime(1);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}

	};
	/**
	 * True between the press and the release on the seek bar. Read by dispatchTouchEvent.
	 */
	boolean isSeekTouched = false;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Tapping the title closes the screen the same way as the back key.
		case R.id.songName:
			this.onBackPressed();
			break;
		case R.id.previousBtn:
			if (CooApplication.musicList.size() <= 0) {
				Toast.makeText(this, R.string.no_musics, Toast.LENGTH_SHORT)
						.show();
			} else {

				// A stale position past the end of the list is reset to 0 before any track change.
				if (CooApplication.currentPosition >= CooApplication.musicList
						.size())
					CooApplication.currentPosition = 0;
				previous();
			}

			break;
		case R.id.playBtn:
			if (CooApplication.musicList.size() <= 0) {
				Toast.makeText(this, R.string.no_musics, Toast.LENGTH_SHORT)
						.show();
			} else {
				if (CooApplication.currentPosition >= CooApplication.musicList
						.size())
					CooApplication.currentPosition = 0;
				// Pause updates the UI at once. Play sets isPauseStart so the PAUSE_START
				// broadcast does not repeat the same UI changes.
				if (CooApplication.mediaPlayer != null) {
					if (CooApplication.mediaPlayer.isPlaying()) {
						this.sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.PAUSE"));
						playBtn.setBackgroundResource(R.drawable.broadcast_button_05_selector);
						stopRotate();
						backPlayZhen();
					} else {
						isPauseStart = true;
						this.sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.PLAY"));
						playBtn.setBackgroundResource(R.drawable.broadcast_button_05_2_selector);
						startRotate();
						showPlayZhen();
						// If the popup's selection differs from the current position, the current
						// position is set back to the popup's row and lyrics reload for it.
						if (popLastP != CooApplication.currentPosition) {

							CooApplication.currentPosition = popLastP;
							ThreadExecutorUtil.getInstance().execute(loadLyricRunnable);
						}
					}
				}
			}
			break;
		case R.id.nextBtn:
			if (CooApplication.musicList.size() <= 0) {
				Toast.makeText(this, R.string.no_musics, Toast.LENGTH_SHORT)
						.show();
			} else {
				// Next needs at least two songs. A single song gets the same "no musics" message
				// as an empty list.
				if (CooApplication.musicList.size() <= 1) {
					Toast.makeText(this, R.string.no_musics, Toast.LENGTH_SHORT)
							.show();
				} else {
					if (CooApplication.currentPosition >= CooApplication.musicList
							.size())
						CooApplication.currentPosition = 0;
					next();
				}
			}
			break;
		case R.id.eqBtn:
			this.startActivity(new Intent(this, EqualizerActivity.class));
			this.overridePendingTransition(R.anim.slide_right_in, 0);
			showad();
			break;
		case R.id.playLyricView:
			if (mLyricView.isFullScreen()) {

				toHideLyric();

			} else {
				// Full-screen lyrics open only when lyrics are loaded, and can always be closed.
				if (lyricLists != null && lyricLists.size() > 0) {
					toShowLyric();
				}
			}
			break;
		// Reachable only from the popup's clear button, after a confirmation dialog.
		case R.id.allClear:
			if (CooApplication.musicList != null
					&& CooApplication.musicList.size() > 0) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.remove_list_tip));
				builder.setTitle(getString(R.string.tip));
				builder.setPositiveButton(R.string.comfirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								PlayMusicActivity.this.clearPlayList();
							}

						});
				builder.setNegativeButton(
						net.fenvaro.promotionsdk.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				// 创建对话框
				builder.create().show();

			}
			break;
		case R.id.playMode:
			changPlayMode();
			break;
		case R.id.visualizerBtn:

			// The visualizer gets the player's audio session ID, or 0 when there is no player.
			Intent mIntent = new Intent(this, VisualizerActivity.class);
			if (CooApplication.mediaPlayer != null) {
				mIntent.putExtra("AUDIOSESSION_ID",
						CooApplication.mediaPlayer.getAudioSessionId());
			} else {
				mIntent.putExtra("AUDIOSESSION_ID", 0);
			}
			this.startActivity(mIntent);
			showad();

			break;
		case R.id.playListBtn:
			// The popup is built around the view that the lyric runnable inflates, so the tap
			// does nothing until that runnable has run.
			if (playListView == null) {
				break;
			}
			Music music = CooApplication.getCurrentMusic();
			if (music != null) {
				popPlayTitle.setText(getResources()
						.getString(R.string.current_play) + music.getTitle());
			}
			// The popup is 280 by 360 dp and closes on an outside touch. The transparent
			// background lets the outside-touch dismissal work.
			if (playListPop == null) {
				playListPop = new PopupWindow(playListView,
						(int) (280 * SystemUtil.SCREEN_DENSITY),
						(int) (360 * SystemUtil.SCREEN_DENSITY));
				playListPop.setAnimationStyle(R.style.playPopUp);
				playListPop.setFocusable(true);
				playListPop.setOutsideTouchable(true);
				playListPop.setBackgroundDrawable(new ColorDrawable(Color
						.argb(0, 0, 0, 0)));
				playListPop
						.setOnDismissListener(new PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {
								if (isCurNeedUpdate) {
									isCurNeedUpdate = false;
									ThreadExecutorUtil.getInstance().execute(
											loadLyricRunnable);
								}
							}

						});
			} else {
				// A refresh flagged by UPDATE_TITLE while the popup was hidden is applied here in
				// one full rebind.
				if (isPopNeedUpdate) {
					playAdapter.notifyDataSetChanged();
				}
			}
			// With Gravity.BOTTOM the y offset counts up from the bottom edge. For example, a
			// density of 3, a screen height of 1920, playLayout at y 1500 and a status bar of 72
			// give 1920 - 1500 - 60 + 72 = 432 px, with the popup 60 px in from the edge.
			playListPop.showAtLocation(v, Gravity.BOTTOM,
					(int) (20 * SystemUtil.SCREEN_DENSITY),
					SystemUtil.SCREEN_HEIGHT - (int) playLayout.getY()
							- (int) (20 * SystemUtil.SCREEN_DENSITY)
							+ SystemUtil.statusBarHeight);
			break;
		}

	}

	/**
	 * popPlayTitle and playAdapter exist here, because this runs only from the popup that the
	 * lyric runnable built.
	 */
	private void clearPlayList() {
		if (CooApplication.musicList != null
				&& CooApplication.musicList.size() > 0) {

			// While playing, STOP is broadcast and the receiver resets the seek bar and time.
			// Otherwise they are reset here directly.
			if (CooApplication.mediaPlayer != null
					&& CooApplication.mediaPlayer.isPlaying()) {
				this.sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.STOP"));
			} else {
				mSeekbar.setProgress(0);
				playTime.setText("00:00");
				playTotalTime.setText("00:00");
			}

			popPlayTitle.setText(getResources().getString(R.string.no_musics));
			songName.setText(getResources().getString(R.string.no_musics));
			mLyricView.clearText();
			mLyricView.setText("");
			int size = CooApplication.musicList.size();
			CooApplication.musicList.clear();
			CooApplication.currentPosition = 0;
			// The size is read before clear, so the adapter is told how many rows went away.
			playAdapter.notifyItemRangeRemoved(0, size);
			sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.NO_MUSIC"));
		} else {
			Toast.makeText(getApplicationContext(), R.string.playlist_null,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Cycles the play mode 1, 2, 3, 4 and back to 1, then shows the matching icon and a toast.
	 */
	private void changPlayMode() {
		int[] icon = new int[] { R.drawable.broadcast_button_03_1_selector,
				R.drawable.broadcast_button_03_2_selector,
				R.drawable.broadcast_button_03_3_selector,
				R.drawable.broadcast_button_03_4_selector };
		// For example, mode 4 becomes 5, which wraps to 1 and picks icon index 0.
		CooApplication.playMode++;
		if (CooApplication.playMode > 4)
			CooApplication.playMode = 1;
		playMode.setBackgroundResource(icon[CooApplication.playMode - 1]);

		switch (CooApplication.playMode) {
		case 1:
			Toast.makeText(PlayMusicActivity.this, R.string.list_once_suc,
					Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(PlayMusicActivity.this, R.string.list_cycle_suc,
					Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Toast.makeText(PlayMusicActivity.this, R.string.single_cycle_suc,
					Toast.LENGTH_SHORT).show();
			break;
		case 4:
			Toast.makeText(PlayMusicActivity.this, R.string.list_rand_suc,
					Toast.LENGTH_SHORT).show();
			break;
		}

	}

	/**
	 * Slides the album pager and playZhen one screen width to the left over 400 ms. When the
	 * animation ends, the lyric view takes the pager's height as well.
	 */
	private void toShowLyric() {
		// Captured only once, so repeated opens slide from the original position even if an
		// animation is still running.
		if (playZhenX == 0)
			playZhenX = playZhen.getX();
		ObjectAnimator
				.ofFloat(albumPicPager, "x", new float[] { 0,
						-SystemUtil.SCREEN_WIDTH }).setDuration(400).start();
		ObjectAnimator ob = ObjectAnimator.ofFloat(playZhen, "x", new float[] {
				playZhenX, -SystemUtil.SCREEN_WIDTH + playZhenX });
		ob.setDuration(400);
		ob.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The normal lyric height is cached on the first open. Each open then sets the
				// height to the pager height plus this value.
				if (LyricViewHeight == 0) {
					LyricViewHeight = mLyricView.getHeight();
				}
				albumPicPager.setVisibility(View.GONE);
				mLyricView.getLayoutParams().height = albumPicPager.getHeight()
						+ LyricViewHeight;
				mLyricView.setHeight(albumPicPager.getHeight()
						+ LyricViewHeight);
				mLyricView.setIsFullScreen(true);
				mLyricView.invalidate();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationStart(Animator animation) {

			}

		});
		ob.start();
	}

	/**
	 * Shrinks the lyric view by the pager's height, shows the pager again and slides both views
	 * back to their captured positions.
	 */
	private void toHideLyric() {
		mLyricView.getLayoutParams().height = mLyricView.getHeight()
				- albumPicPager.getHeight();
		mLyricView.setHeight(mLyricView.getHeight() - albumPicPager.getHeight());
		mLyricView.setIsFullScreen(false);
		mLyricView.invalidate();
		albumPicPager.setVisibility(View.VISIBLE);
		ObjectAnimator.ofFloat(albumPicPager, "x", new float[] {
				-SystemUtil.SCREEN_WIDTH, 0 }).setDuration(400).start();
		ObjectAnimator ob = ObjectAnimator.ofFloat(playZhen, "x", new float[] {
				-SystemUtil.SCREEN_WIDTH + playZhenX, playZhenX });
		ob.setDuration(400);

		ob.start();
	}

	private RecyclerView playMusics;
	private boolean isPopNeedUpdate;

	/**
	 * The button stays disabled until handler message 4 runs 100 ms later, so rapid taps cannot
	 * send several NEXT broadcasts.
	 */
	private void next() {
		nextBtn.setEnabled(false);
		stopRotate();
		backPlayZhen();
		mLyricView.clearText();
		mLyricView.setText(getResources().getString(R.string.load_lyric));
		this.sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.NEXT"));
		// Lyrics reload 20 ms after the broadcast, so the runnable can read the new current song.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				ThreadExecutorUtil.getInstance().execute(loadLyricRunnable);
			}
		}, 20);
		playBtn.setBackgroundResource(R.drawable.broadcast_button_05_2_selector);
		mHandler.sendEmptyMessageDelayed(4, 100);

	}

	/**
	 * Unlike next, previous does not wrap: at the first song it only shows a toast.
	 */
	private void previous() {
		if (CooApplication.currentPosition <= 0) {
			Toast.makeText(this, R.string.first_music, Toast.LENGTH_SHORT)
					.show();
		} else {
			previousBtn.setEnabled(false);
			stopRotate();
			backPlayZhen();
			mLyricView.clearText();
			mLyricView.setText(getResources().getString(R.string.load_lyric));
			this.sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.PREVIOUS"));
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					ThreadExecutorUtil.getInstance().execute(loadLyricRunnable);
				}
			}, 20);
			playBtn.setBackgroundResource(R.drawable.broadcast_button_05_2_selector);
			mHandler.sendEmptyMessageDelayed(4, 100);
		}

	}

	/**
	 * Unregisters the receiver added in initData and drops the lyric list.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(playReceiver);
		if (lyricLists != null) {
			lyricLists.clear();
			lyricLists = null;
		}
	}
}
