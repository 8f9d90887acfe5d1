/*
 * Runs the player's main screen: a sliding menu, a pager that stacks content pages above a fixed
 * main page, a bottom play bar, and a drag-sortable play queue that slides up over the content.
 * Playback is controlled by sending action broadcasts to the started MusicPlayService.
 * PlayReceiver turns player broadcasts back into title, progress, button and album-art updates.
 * The queue, the current index, the play mode and the player are static fields of CooApplication,
 * which this class reads and rewrites, for example when the queue is reordered or trimmed.
 * Fragments drive navigation by sending message codes to mHandler. onCreate must call initView
 * before initClickListener and initData, because both use the views that initView finds.
 */
package fenvaro.media.music.coomusicplayer;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import fenvaro.media.music.coomusicplayer.adapter.CmFragmentAdapter;
import fenvaro.media.music.coomusicplayer.adapter.MainSortAdapter;
import fenvaro.media.music.coomusicplayer.dao.MusicDao;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.entity.SongList;
import fenvaro.media.music.coomusicplayer.service.MusicPlayService;
import fenvaro.media.music.coomusicplayer.util.AlbumPicUtil;
import fenvaro.media.music.coomusicplayer.util.MusicPreference;
import fenvaro.media.music.coomusicplayer.util.NotifyUtil;
import fenvaro.media.music.coomusicplayer.util.ProDialog;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.media.music.coomusicplayer.util.ThreadExecutorUtil;
import fenvaro.media.music.coomusicplayer.view.CircleImageView;
import fenvaro.media.music.coomusicplayer.view.CmViewPager;
import fenvaro.media.music.coomusicplayer.view.DragSortController;
import fenvaro.media.music.coomusicplayer.view.DragSortListView;
import fenvaro.media.music.coomusicplayer.view.DragSortListView.DropListener;
import fenvaro.media.music.coomusicplayer.view.DragSortListView.RemoveListener;
import fenvaro.media.music.coomusicplayer.view.MelodyView;
import fenvaro.media.music.coomusicplayer.view.SlidingMenu;
import fenvaro.media.music.coomusicplayer.view.ViewPagerScroller;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.fenvaro.android.xmlparser.GiftEntity;
import net.fenvaro.android.xmlparser.LoadAppInfoListener;
import net.fenvaro.android.xmlparser.PromotionSDK;

/**
 * Implements LoadAppInfoListener so the promotion SDK initialised in onCreate can hand its loaded
 * entries to onAppInfoLoaded.
 */
public class MainActivity extends AppCompatActivity implements OnClickListener, LoadAppInfoListener {

	private static final String TAG = "MainActivity";
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no main screen is alive.
	 */
	public static MainActivity instance = null;
	private SlidingMenu menu;
	/**
	 * Assigned at the start of initData; initPlayMode reads it through the class name, so it must
	 * be set before that method first runs.
	 */
	public static Resources rs;
	private RelativeLayout footLayout;
	private ImageView mainPlayIcon;
	/**
	 * Zero until onWindowFocusChanged measures the bar on first focus. It is used both as the
	 * distance the bar hides by and as the offset the queue panel rests at.
	 */
	public static int playBottomHeight;
	private RelativeLayout playBottom;
	private MelodyView melodyView;
	private TextView songNameText, artistName, playMode;
	private ImageView playBtn, playMusics;
	private ProgressBar playProgress;
	private CmViewPager mViewPager;
	private List<Fragment> _fragments;
	private CmFragmentAdapter cmFragmentAdapter;
	private MainFragment mainFragment;
	private CircleImageView circleAlbum;
	/**
	 * Tells onPause and onResume which view currently carries the rotation animation: the album
	 * image when true, the default icon when false.
	 */
	private boolean isCircleAlbum;
	/**
	 * Zero until the first window focus, so it also marks whether the one-time layout measurement
	 * in onWindowFocusChanged has run.
	 */
	private int toolbarHeight;
	private DragSortListView playMusicLists;
	private LinearLayout playListLayout;
	/**
	 * lastPage is the pager index where scrolling last settled; the page-change listener uses it
	 * to decide when to pop the top page.
	 */
	private int lastPage, iconWidth, contentWidth;
	private RotateAnimation mRotateAnim;
	private ImageView shadowIma, popPlayMode;
	/**
	 * isListNeedUpdated postpones a queue adapter refresh until the panel is next shown;
	 * isPlayListShow records whether that panel is currently up.
	 */
	private boolean isListNeedUpdated, isPlayListShow;
	/**
	 * The queue index last highlighted; it starts at -1 and initData sets it to the current
	 * position.
	 */
	private int popLastP = -1;
	private MainSortAdapter mainListAdapter;
	private TextView popPlayTitle;
	View mClickView = null;

	/**
	 * Values for Message.what handled by mHandler; the handler is passed to fragments so they can
	 * request these actions.
	 */
	public static final int TOGGLE_MENU = 0x02;
	public static final int HIDE_PLAY_BOTTOM = 0x04;
	public static final int SHOW_PLAY_BOTTON = 0x05;
	public static final int ADD_ALL_SINGERS_FRAGMENT = 0x06;
	public static final int ADD_MUSIC_FOLDERS = 0x09;
	public static final int ADD_RECENTLY_FRAGMENT = 0x07;
	public static final int ADD_ALBUMS_FRAGMENT = 0x08;
	public static final int ENTER_EQ_FRAGMENT = 0x0C;
	public static final int PAUSE_MUSIC = 0x0B;
	public static final int PLAY_MUSIC = 0x0A;
	/**
	 * The theme colour, taken from the colors array by the saved index in initData and replaced
	 * after the skin screen returns.
	 */
	public static int selectColor = 0;
	private OnShowDialog onShowDialog;
	private PlayReceiver playReceiver;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Dispatches on msg.what; any code without a branch is ignored.
		public void handleMessage(Message msg) {
			if (msg.what == TOGGLE_MENU) {
				menu.toggle();
			} else if (msg.what == HIDE_PLAY_BOTTOM) {

				// Slides the bar down, and once it reaches full height the registered OnShowDialog
				// callback, if any, is run.
				hidePlayBottom(new OnPlayBottomDismiss() {

					@Override
					public void onDismiss() {
						if (onShowDialog != null) {
							onShowDialog.showOperation();
						}
					}
				});

			} else if (msg.what == SHOW_PLAY_BOTTON) {
				showPlayBottom();

			} else if (msg.what == ADD_ALL_SINGERS_FRAGMENT) {
				addSecFragment(AllSingersFragment.getInstance());

			} else if (msg.what == ADD_RECENTLY_FRAGMENT) {
				// Maps the ids from the DAO onto allMusicList in DAO order, skipping ids with no
				// match; for ids {7, 3} the page lists song 7, then song 3.
				ProDialog.show(MainActivity.this);
				MusicDao dao = new MusicDao(MainActivity.this);
				int[] ids = dao.getRecentAddMusicIds();
				List<Music> recent = new ArrayList<Music>();
				if (ids != null && ids.length > 0) {
					for (int id : ids) {
						for (Music m : CooApplication.allMusicList) {
							if (id == m.getId()) {
								recent.add(m);
								break;
							}
						}
					}
				}
				ProDialog.dismiss();
				// Opens the recent page with no album art and play id -1.
				addSecFragment(AllMusicFragment.getInstance(mHandler, recent, rs.getString(R.string.recent_add), null,
						-1));

			} else if (msg.what == ADD_ALBUMS_FRAGMENT) {
				addSecFragment(AllbumsFragment.getInstance());
			} else if (msg.what == ADD_MUSIC_FOLDERS) {
				addSecFragment(MusicFoldersFragment.getInstance());
			}
			else if (msg.what == ENTER_EQ_FRAGMENT) {
				Intent intent = new Intent(MainActivity.this, EqualizerActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, 0);

			} else if (msg.what == PAUSE_MUSIC) {
				// Puts the whole UI into the paused look: melody animation stopped, main
				// fragment's button and the bar button set to play.
				melodyView.stop();
				if (mainFragment != null) {
					mainFragment.notifyPlayBtn(false);
				}
				playBtn.setBackgroundResource(R.drawable.home_button11_bg);
			}
		};
	};

	private AdView enterad;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Registers this activity as the SDK's listener and starts the app-info load, whose result
		// arrives in onAppInfoLoaded.
		PromotionSDK.InitMyActionBar(this, this,
				"http://promotion.example/mediagift/");
		PromotionSDK.starAppInfoLoadTask();
		PromotionSDK
				.set_Is_Show_Gift_Icon_When_No_New(true);

		instance = this;
		// Starts the playback service that the broadcasts sent from this class are meant for;
		// onDestroy stops it again.
		Intent playService = new Intent(MainActivity.this, MusicPlayService.class);
		startService(playService);
		initView();
		initClickListener();
		SystemUtil.initSystemBar(this);
		initData();

		
		// The banner is added right away, but its container is made visible only in onAdLoaded, so
		// no empty strip shows when no ad arrives.
		enterad = new AdView(this);
		enterad.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
		enterad.setAdSize(AdSize.SMART_BANNER);
		AdRequest enterAdRequest = new AdRequest.Builder().build();
		enterad.loadAd(enterAdRequest);
		final LinearLayout adlayout=(LinearLayout) findViewById(R.id.adLayout);
		adlayout.addView(enterad);
		
		enterad.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				adlayout.setVisibility(View.VISIBLE);
			}
		});
		
		// Preloads an interstitial for showAd; closing one requests the next, so a loaded ad is
		// usually ready for the next call.
		mInterstitial = new InterstitialAd(this);
		mInterstitial.setAdUnitId("ca-app-pub-0000000000000000/2222222222");
		AdRequest adRequest=new AdRequest.Builder().build();
		mInterstitial.loadAd(adRequest);
		
		mInterstitial.setAdListener(new AdListener() {
			public void onAdClosed() {
				super.onAdClosed();
				mInterstitial.loadAd(new AdRequest.Builder().build());
			};
		});

	}

	/**
	 * Static click counters that pace the interstitial across calls to showAd.
	 */
	static int clickNum = 8;
	static int clickCount = 0;
	static boolean isShowAd = false;
	InterstitialAd mInterstitial;
	
	
	/**
	 * Counts qualifying clicks. The first ad is tried on the second click, and if none is loaded
	 * the count stays clamped at 2 so every later click tries again. After an ad is shown, the
	 * count runs from 3 up to clickNum (8), then resets to 2 and tries again. Trace: clicks 1 and
	 * 2 give counts 1 and 2, and an ad shows. Clicks 3 to 8 give counts 3 to 8; on the eighth the
	 * count resets to 2 and another ad is tried.
	 */
	public void showAd() {
		clickCount++;
		if (clickCount >= 2 && !isShowAd) {
			clickCount = 2;
		}
		if (isShowAd && clickCount >= clickNum) {
			clickCount = 2;

			isShowAd = false;

		}
		if (clickCount == 2) {
			if(mInterstitial != null && mInterstitial.isLoaded()){
				mInterstitial.show();
				isShowAd = true;
			}
		}
	}

	/**
	 * Looks up every view field; any later use of these fields depends on this having run.
	 */
	private void initView() {

		menu = (SlidingMenu) findViewById(R.id.slideMenu);
		footLayout = (RelativeLayout) findViewById(R.id.footLayout);

		mainPlayIcon = (ImageView) findViewById(R.id.mainPlayIcon);
		playBottom = (RelativeLayout) findViewById(R.id.playBottom);
		melodyView = (MelodyView) findViewById(R.id.melodyView);
		songNameText = (TextView) findViewById(R.id.songName);
		artistName = (TextView) findViewById(R.id.artistName);
		playBtn = (ImageView) findViewById(R.id.playBtn);
		playMusics = (ImageView) findViewById(R.id.playMusics);
		playMode = (TextView) findViewById(R.id.playMode);
		playProgress = (ProgressBar) findViewById(R.id.playProgress);

		mViewPager = (CmViewPager) findViewById(R.id.viewPager);

		circleAlbum = (CircleImageView) findViewById(R.id.circleAlbum);

		playMusicLists = (DragSortListView) findViewById(R.id.playMusicLists);
		popPlayTitle = (TextView) findViewById(R.id.popPlayTitle);
		popPlayMode = (ImageView) findViewById(R.id.popPlayMode);

		playListLayout = (LinearLayout) findViewById(R.id.playListLayout);
		shadowIma = (ImageView) findViewById(R.id.shadowIma);
	}

	private void initClickListener() {
		playBottom.setOnClickListener(this);
		findViewById(R.id.playMode).setOnClickListener(this);
		findViewById(R.id.record).setOnClickListener(this);
		findViewById(R.id.sleepMode).setOnClickListener(this);
		findViewById(R.id.eq).setOnClickListener(this);
		findViewById(R.id.changeSkin).setOnClickListener(this);
		// The gift view's id belongs to the SDK's resource class, so the layout has to contain the
		// SDK's view.
		findViewById(net.fenvaro.promotionsdk.R.id.gift)
				.setOnClickListener(this);
		findViewById(R.id.allClear).setOnClickListener(this);
		findViewById(R.id.appExits).setOnClickListener(this);
		findViewById(R.id.appSetting).setOnClickListener(this);
		findViewById(R.id.contentLayout).setOnClickListener(this);
		playBtn.setOnClickListener(this);
		findViewById(R.id.nextBtn).setOnClickListener(this);
		playMusics.setOnClickListener(this);
		popPlayMode.setOnClickListener(this);
		shadowIma.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	private void initData() {
		// rs is set before anything else because initPreData, called below, reaches initPlayMode,
		// which reads MainActivity.rs.
		rs = getResources();
		int[] colors = getResources().getIntArray(R.array.colors);
		// A negative saved index means no colour was chosen, so the default color1 is used.
		int selectP = new MusicPreference(this).getSelectColor();
		if (selectP >= 0) {
			selectColor = colors[selectP];
		} else {
			selectColor = rs.getColor(R.color.color1);
		}
		playBottom.setBackgroundColor(selectColor);
		// The main fragment is page 0 and stays at the bottom of the stack; addSecFragment pushes
		// further pages above it.
		mainFragment = MainFragment.getInstance(mHandler);

		_fragments = new ArrayList<Fragment>();
		_fragments.add(mainFragment);
		cmFragmentAdapter = new CmFragmentAdapter(getSupportFragmentManager(), _fragments, mViewPager);
		mViewPager.setAdapter(cmFragmentAdapter);
		mViewPager.addOnPageChangeListener(mPageChangeListener);
		mViewPager.setOffscreenPageLimit(3);
		// Album art is decoded on the executor; initAlbumRunnable switches back to the UI thread
		// to show it.
		ThreadExecutorUtil.getInstance().execute(initAlbumRunnable);

		// A 60 dp right pad turned into pixels, for example 180 px at density 3.
		menu.setMenuRightPad((int) (60 * getResources().getDisplayMetrics().density));
		menu.setListener(menuScaleListener);
		initPreData();
		// Receiver registration and adapter creation run on the executor; the adapter is attached
		// on the UI thread.
		ThreadExecutorUtil.getInstance().execute(initReceiverRunnable);

		// One full turn around the view's centre every 7200 ms at constant speed, repeating
		// forever, which is 50 degrees per second.
		mRotateAnim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnim.setInterpolator(new LinearInterpolator());
		mRotateAnim.setRepeatCount(Animation.INFINITE);
		mRotateAnim.setDuration(7200);

		// Rows drag by their drag_handle and are removed by a click on musicDelete; drops go to
		// onDrop and removals to onRemove.
		DragSortController controller = new DragSortController(playMusicLists);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setClickRemoveId(R.id.musicDelete);
		controller.setRemoveEnabled(true);
		controller.setSortEnabled(true);
		controller.setDragInitMode(1);
		controller.setRemoveMode(DragSortController.CLICK_REMOVE);
		controller.setBackgroundColor(selectColor);
		playMusicLists.setFloatViewManager(controller);
		playMusicLists.setOnTouchListener(controller);
		playMusicLists.setDragEnabled(true);
		playMusicLists.setDropListener(onDrop);
		playMusicLists.setRemoveListener(onRemove);
		playMusicLists.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the row that is already playing pauses it; tapping any other row makes
				// it current and plays it. popLastP is updated too, so the next UPDATE_TITLE does
				// not redo the highlight.
				if (position == CooApplication.currentPosition && CooApplication.mediaPlayer != null
						&& CooApplication.mediaPlayer.isPlaying()) {
					sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.PAUSE"));
					mHandler.sendEmptyMessage(PAUSE_MUSIC);
				} else {
					CooApplication.currentPosition = position;
					popLastP = position;
					sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.PLAY"));
					mainListAdapter.setSelectd(popLastP);
					mainListAdapter.notifyDataSetChanged();
				}

			}
		});
		popLastP = CooApplication.currentPosition;
		// Swaps ViewPager's private mScroller for ViewPagerScroller so page changes animate over
		// 800 ms. If reflection fails, the error is printed and the default scroller stays.
		try {
			Field mScroller = null;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			ViewPagerScroller scroller = new ViewPagerScroller(mViewPager.getContext());
			mScroller.set(mViewPager, scroller);
			scroller.setViewPagerDuration(800);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When the play_music_opened setting is on (default off), a PLAY broadcast is posted 1000
		// ms after start-up.
		SharedPreferences preference = this.getSharedPreferences("preferences_settings", this.MODE_PRIVATE);
		boolean playOnOpen = preference.getBoolean("play_music_opened", false);
		if (playOnOpen) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.PLAY"));

				}
			}, 1000);
		}
	}

	public void updateMusicCount() {
		mainFragment.updateTotalCount();
	}

	Runnable initReceiverRunnable = new Runnable() {

		@Override
		public void run() {

			// These are the player actions the screen reacts to. The receiver is unregistered in
			// onDestroy only if this runnable got far enough to create it.
			IntentFilter filter = new IntentFilter();
			filter.addAction("fenvaro.mediaPlayer.pure.action.PLAY_CHANGED");
			filter.addAction("fenvaro.mediaPlayer.pure.action.UPDATE_TITLE");
			filter.addAction("fenvaro.mediaPlayer.pure.action.PAUSE_START");
			filter.addAction("fenvaro.mediaPlayer.pure.action.STOP");
			filter.addAction("fenvaro.mediaPlayer.pure.action.PAUSE");
			filter.addAction("fenvaro.music.pure.wakeup.exit");
			filter.addAction("fenvaro.mediaPlayer.pure.action.play_complete_next");
			playReceiver = new PlayReceiver();
			MainActivity.this.registerReceiver(playReceiver, filter);
			mainListAdapter = new MainSortAdapter(MainActivity.this);
			mainListAdapter.setSelectd(CooApplication.currentPosition);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					playMusicLists.setAdapter(mainListAdapter);
				}
			});

		}
	};

	/**
	 * Before showing the current song, an out-of-range index is reset: with 5 songs and position 7
	 * it becomes 0. If the player exists but is idle, the current track is reloaded and moved to
	 * the saved progress so playback resumes where it stopped. The progress bar is filled only
	 * when that saved progress is above 0. Load errors are printed and ignored.
	 */
	private void initPreData() {
		if (CooApplication.musicList != null && CooApplication.currentPosition >= CooApplication.musicList.size()) {
			CooApplication.currentPosition = 0;
		}
		Music music = CooApplication.getCurrentMusic();
		if (music != null) {
			songNameText.setText(music.getTitle());
			artistName.setText(music.getArtist());
			if (CooApplication.mediaPlayer != null && !CooApplication.mediaPlayer.isPlaying()) {
				try {
					CooApplication.mediaPlayer.reset();
					CooApplication.mediaPlayer.setDataSource(music.getData());
					CooApplication.mediaPlayer.prepare();
					CooApplication.mediaPlayer.seekTo(CooApplication.musicProgress);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (CooApplication.musicProgress > 0) {
					playProgress.setMax(CooApplication.mediaPlayer.getDuration());
					playProgress.setProgress(CooApplication.musicProgress);
				}
			}
		} else {
			songNameText.setText(rs.getString(R.string.no_musics));
			artistName.setText("");
		}
		initPlayMode();
	}

	/**
	 * playMode is kept in 1..4 by the cycling methods, and playMode - 1 picks both the icon and
	 * the label, so mode 3 shows the third of each.
	 */
	public void initPlayMode() {
		String[] msg = MainActivity.rs.getStringArray(R.array.play_mode);
		int[] icons = new int[] { R.drawable.home_icon06_selector, R.drawable.home_icon07_selector,
				R.drawable.home_icon08_selector, R.drawable.home_icon09_selector };
		Drawable topDrawable = rs.getDrawable(icons[CooApplication.playMode - 1]);
		// setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to its
		// minimum size first.
		topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
		playMode.setCompoundDrawables(topDrawable, null, null, null);
		playMode.setText(msg[CooApplication.playMode - 1]);
	}

	public void setOnShowDialog(OnShowDialog onShowDialog) {
		this.onShowDialog = onShowDialog;
	}

	/**
	 * Only the bar is repainted now; the queue list is repainted when it is next shown, through
	 * isListNeedUpdated.
	 */
	public void changeTheme() {
		playBottom.setBackgroundColor(selectColor);
		isListNeedUpdated = true;
	}

	/**
	 * Moves the bar down from 0 to playBottomHeight over 150 ms. The listener fires on a frame
	 * whose value has reached that height. Before the height is measured it is 0, so every frame
	 * meets the check.
	 */
	public void hidePlayBottom(final OnPlayBottomDismiss listener) {
		ValueAnimator valueAnimator = ValueAnimator.ofInt(0, playBottomHeight);
		valueAnimator.setDuration(150);
		valueAnimator.setInterpolator(new AccelerateInterpolator());
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				final int animationValue = (Integer) animation.getAnimatedValue();
				ViewHelper.setTranslationY(playBottom, animationValue);
				if (animationValue >= playBottomHeight && listener != null) {
					listener.onDismiss();
				}
			}
		});
		valueAnimator.start();
	}

	public float getPlayBottomY() {
		return playBottom.getY();
	}

	/**
	 * Slides the bar back up from its current height to translation 0 over 200 ms.
	 */
	public void showPlayBottom() {
		ValueAnimator valueAnimator = ValueAnimator.ofInt(playBottom.getHeight(), 0);
		valueAnimator.setDuration(200);
		valueAnimator.setInterpolator(new AccelerateInterpolator());
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				final int animationValue = (Integer) animation.getAnimatedValue();
				ViewHelper.setTranslationY(playBottom, animationValue);
			}
		});
		valueAnimator.start();
	}

	/**
	 * add SecFragment
	 * 
	 * @param secFragment
	 */
	public void addSecFragment(Fragment secFragment) {
		_fragments.add(secFragment);
		cmFragmentAdapter.notifyDataSetChanged();
		mViewPager.setCurrentItem(_fragments.size() - 1, false);
	}

	/**
	 * add music list Fragment
	 */
	public void addAllMusicFragment(String title, List<Music> musics, String albumArt, int playID) {
		addSecFragment(AllMusicFragment.getInstance(mHandler, musics, title, albumArt, playID));
	}

	/**
	 * Jump to new page
	 */
	public void addPlayMusicActivity(float x, float y) {
		// Forwards the given coordinates as extras "x" and "y". Request code 101 makes
		// onActivityResult resync the bar when the player screen returns.
		Intent intent = new Intent(this, PlayMusicActivity.class);
		intent.putExtra("x", x);
		intent.putExtra("y", y);
		this.startActivityForResult(intent, 101);
	}

	/**
	 * Menu key toggles the sliding menu
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key toggles the sliding menu, and the event still goes on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (menu.isOpen()) {
				menu.closeMenu();
			} else {
				menu.openMenu();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Removes the top page once the user has left it. When scrolling settles (offset 0) on a page
	 * other than the last settled one, and that last page was the top of the stack, the top page
	 * is removed. Example: with stack [main, singers] and page 1 shown, swiping to 0 removes
	 * singers, leaving [main]. Because lastPage > 0 is required, the main page is never removed.
	 */
	OnPageChangeListener mPageChangeListener = new OnPageChangeListener() {
		@Override
		public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {

			if (positionOffsetPixels == 0) {
				if (lastPage > 0 && lastPage != page && _fragments.size() > lastPage) {
					if (lastPage == _fragments.size() - 1) {
						_fragments.remove(lastPage);
						cmFragmentAdapter.notifyDataSetChanged();
					}
				}
				// lastPage stores the last settled page for the next comparison; it is not the
				// same as the onPageSelected parameter.
				lastPage = page;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageSelected(int position) {
			// Reaching page 1 marks the queue list for a refresh.
			if (position != 0) {
				if (position == 1) {
					isListNeedUpdated = true;
				}
			}
		}
	};
	/**
	 * Keeps the foot layout in step with the menu. With toolbarHeight 100 and the menu half open,
	 * it sits at -50 with alpha 0.5; fully closed it sits at -100 and is opaque; fully open it
	 * sits at 0 and is transparent.
	 */
	SlidingMenu.OnChangeScaleListener menuScaleListener = new SlidingMenu.OnChangeScaleListener() {
		@Override
		public void onChanged(float percentOpen, double rightScale, int contentLeft) {
			ViewHelper.setTranslationY(footLayout, -toolbarHeight * (1 - percentOpen));
			ViewHelper.setAlpha(footLayout, 1 - percentOpen);
			if (iconWidth > 0) {
				int offset = contentWidth - contentLeft;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 101 && requestCode == 101) {
			if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()) {
				melodyView.start();
				if (mainFragment != null) {
					mainFragment.notifyPlayBtn(true);
				}
				playBtn.setBackgroundResource(R.drawable.home_button11_2_selector);
			} else {
				melodyView.stop();
				if (mainFragment != null) {
					mainFragment.notifyPlayBtn(false);
				}
				playBtn.setBackgroundResource(R.drawable.home_button11_bg);
			}
			changMusic(CooApplication.getCurrentMusic());
			mainFragment.changeFavorite(0);
			initPlayMode();
			isListNeedUpdated = true;
		} else if (requestCode == 201) {
			int[] colors = getResources().getIntArray(R.array.colors);
			MusicPreference preference = new MusicPreference(this);
			int selectP = preference.getSelectColor();
			if (selectP >= 0 && selectP < colors.length && colors[selectP] != selectColor) {
				selectColor = colors[selectP];
				changeTheme();
				mainFragment.changeBg();
			}
		} else if (requestCode == 301) {
			mainFragment.updateTotalCount();

		}
	}

	/**
	 * Shows the given song in the bottom bar
	 */
	public void changMusic(Music music) {
		// A null song shows the no-music text and spins the default icon instead of the album. A
		// song only updates the text, since album art comes from initAlbumRunnable. The progress
		// bar goes back to 0 in both cases.
		if (music == null) {
			songNameText.setText(getResources().getString(R.string.no_musics));
			artistName.setText("");
			isCircleAlbum = false;
			circleAlbum.clearAnimation();
			circleAlbum.setVisibility(View.GONE);
			mainPlayIcon.setVisibility(View.VISIBLE);
			mainPlayIcon.startAnimation(mRotateAnim);
		} else {
			songNameText.setText(music.getTitle());
			artistName.setText(music.getArtist());
		}
		playProgress.setProgress(0);
	}

	public void changeSongList(int position) {
		mainFragment.changeFavorite(position);
	}

	/**
	 * Updates the bottom bar title if the given music is the current one
	 */
	public void changBottomTitleName(Music music) {
		// Matches by id, so editing a song that is not current leaves the bar alone; the argument
		// must not be null.
		if (CooApplication.getCurrentMusic() != null && music.getId() == CooApplication.getCurrentMusic().getId()) {
			songNameText.setText(music.getTitle());
			artistName.setText(music.getArtist());
		}
	}

	public void addSongPlay(SongList songList) {
		mainFragment.addSongPlay(songList);
	}

	/**
	 * Cycles the mode 1→2→3→4→1 (4 becomes 5 and wraps to 1), shows that mode's toast, updates the
	 * bar's label and icon, and saves it.
	 */
	private void changePlayMode() {
		CooApplication.playMode++;
		if (CooApplication.playMode > 4) {
			CooApplication.playMode = 1;
		}
		switch (CooApplication.playMode) {
		case 1:
			Toast.makeText(getApplicationContext(), R.string.list_once_suc, Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(getApplicationContext(), R.string.list_cycle_suc, Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Toast.makeText(getApplicationContext(), R.string.single_cycle_suc, Toast.LENGTH_SHORT).show();
			break;
		case 4:
			Toast.makeText(getApplicationContext(), R.string.list_rand_suc, Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
		String[] msg = rs.getStringArray(R.array.play_mode);
		int[] icons = new int[] { R.drawable.home_icon06_selector, R.drawable.home_icon07_selector,
				R.drawable.home_icon08_selector, R.drawable.home_icon09_selector };
		Drawable topDrawable = getResources().getDrawable(icons[CooApplication.playMode - 1]);
		topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
		playMode.setCompoundDrawables(topDrawable, null, null, null);
		playMode.setText(msg[CooApplication.playMode - 1]);
		MusicPreference musicPref = new MusicPreference(this);
		musicPref.savePlayMode(CooApplication.playMode);
	}

	/**
	 * Uses a different icon order from the bar: here mode 1 shows home_icon09, while initPlayMode
	 * shows home_icon06_selector. Each icon is tinted with the theme colour.
	 */
	private void initPopPlayMode() {
		int[] drawables = new int[] { R.drawable.home_icon09, R.drawable.home_icon07, R.drawable.home_icon06,
				R.drawable.home_icon08 };
		Drawable draw = getResources().getDrawable(drawables[CooApplication.playMode - 1]);
		draw = SystemUtil.tintDrawable(draw, ColorStateList.valueOf(selectColor));
		popPlayMode.setImageDrawable(draw);
	}

	/**
	 * Returns the same string for each mode 1..4 that the mode-change toasts show.
	 */
	private String getModeString() {
		int[] mode = new int[] { R.string.list_once_suc, R.string.list_cycle_suc, R.string.single_cycle_suc,
				R.string.list_rand_suc };
		return getString(mode[CooApplication.playMode - 1]);
	}

	/**
	 * Titles the panel as mode text plus queue size, for example "<mode>(12)". The adapter is
	 * refreshed only if a change was flagged. The panel's translationY then animates from its
	 * current Y to -playBottomHeight over 600 ms, so it rests just above the bar.
	 */
	private void showPlayLists() {
		popPlayTitle.setTextColor(selectColor);

		popPlayTitle.setText(getModeString() + "(" + CooApplication.getMusicListSize() + ")");
		shadowIma.setVisibility(View.VISIBLE);
		initPopPlayMode();
		popLastP = CooApplication.currentPosition;

		if (isListNeedUpdated) {
			isListNeedUpdated = false;
			mainListAdapter.setSelectd(popLastP);
			mainListAdapter.notifyDataSetChanged();
		}
		isPlayListShow = true;
		// The panel is only made visible here if it is INVISIBLE; after that it is moved by
		// translation alone.
		if (playListLayout.getVisibility() == View.INVISIBLE) {
			playListLayout.setVisibility(View.VISIBLE);
		}
		ValueAnimator animator = ValueAnimator.ofInt((int) playListLayout.getY(), -playBottomHeight);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				ViewHelper.setTranslationY(playListLayout, value);

			}
		});
		animator.setDuration(600);
		animator.start();
	}

	/**
	 * Animates the panel from -playBottomHeight down to the screen height minus the bar's height
	 * over 600 ms, then tells the main fragment changeFavorite(-1).
	 */
	private void hidePlayLists() {
		shadowIma.setVisibility(View.GONE);
		isPlayListShow = false;
		ValueAnimator animator = ValueAnimator.ofInt(-playBottomHeight, SystemUtil.SCREEN_HEIGHT - playBottom.getHeight());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				ViewHelper.setTranslationY(playListLayout, value);
			}
		});
		animator.setDuration(600);
		animator.start();
		mainFragment.changeFavorite(-1);
	}

	/**
	 * Follows the same 1→4 cycle, toasts and saving as changePlayMode, but updates the panel's
	 * icon and title instead of the bar.
	 */
	private void changePopPlayMode() {
		CooApplication.playMode++;
		if (CooApplication.playMode > 4) {
			CooApplication.playMode = 1;
		}
		switch (CooApplication.playMode) {
		case 1:
			Toast.makeText(getApplicationContext(), R.string.list_once_suc, Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(getApplicationContext(), R.string.list_cycle_suc, Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Toast.makeText(getApplicationContext(), R.string.single_cycle_suc, Toast.LENGTH_SHORT).show();
			break;
		case 4:
			Toast.makeText(getApplicationContext(), R.string.list_rand_suc, Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}

		int[] drawables = new int[] { R.drawable.home_icon09, R.drawable.home_icon07, R.drawable.home_icon06,
				R.drawable.home_icon08 };
		Drawable draw = getResources().getDrawable(drawables[CooApplication.playMode - 1]);
		draw = SystemUtil.tintDrawable(draw, ColorStateList.valueOf(selectColor));
		popPlayMode.setImageDrawable(draw);
		popPlayTitle.setTextColor(selectColor);
		popPlayTitle.setText(getModeString() + "(" + CooApplication.getMusicListSize() + ")");
		MusicPreference musicPref = new MusicPreference(this);
		musicPref.savePlayMode(CooApplication.playMode);
	}

	/**
	 * Off the UI thread, looks up the current song's album bitmap, then on the UI thread switches
	 * which view spins. When a bitmap is present the album image rotates; otherwise, or when the
	 * soft reference has been cleared, the default icon rotates. The notification is refreshed
	 * with the bitmap or null. Nothing happens when there is no current song.
	 */
	Runnable initAlbumRunnable = new Runnable() {

		@Override
		public void run() {
			Music m = CooApplication.getCurrentMusic();
			if (m != null) {
				// 获取专辑图片
				final SoftReference<Bitmap> bitmapRef = AlbumPicUtil.getAlbumBitmap(m.getAlbumId());
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (bitmapRef != null && bitmapRef.get() != null) {
							isCircleAlbum = true;
							circleAlbum.setImageBitmap(bitmapRef.get());
							circleAlbum.setVisibility(View.VISIBLE);
							circleAlbum.startAnimation(mRotateAnim);
							mainPlayIcon.clearAnimation();
							mainPlayIcon.setVisibility(View.INVISIBLE);
							NotifyUtil.getInstance().show(MainActivity.this, bitmapRef.get(), true);
						} else {
							isCircleAlbum = false;
							circleAlbum.clearAnimation();
							circleAlbum.setVisibility(View.INVISIBLE);
							mainPlayIcon.startAnimation(mRotateAnim);
							mainPlayIcon.setVisibility(View.VISIBLE);

							NotifyUtil.getInstance().show(MainActivity.this, null, true);
						}
					}
				});

			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the rotation on whichever view isCircleAlbum says is showing, then pauses the
		// analytics session.
		if (isCircleAlbum) {
			circleAlbum.clearAnimation();
		} else {
			mainPlayIcon.clearAnimation();
		}
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the rotation on the view isCircleAlbum selects and resumes analytics and the
		// promotion SDK.
		if (isCircleAlbum) {
			circleAlbum.startAnimation(mRotateAnim);
		} else {
			mainPlayIcon.startAnimation(mRotateAnim);
		}
		MobclickAgent.onResume(this);
		PromotionSDK.onResume();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.contentLayout:
			if (menu.isOpen()) {
				menu.closeMenu();
			}
			break;
		case R.id.shadowIma:
			hidePlayLists();
			break;
		case R.id.playBottom:
			// Jump to the play page
			if (CooApplication.musicList != null && CooApplication.musicList.size() > 0) {
				Intent intent = new Intent(MainActivity.this, PlayMusicActivity.class);
				intent.putExtra("toAnim", false);
				startActivityForResult(intent, 101);
				overridePendingTransition(R.anim.play_fragment_enter, 0);
			} else {
				Toast.makeText(MainActivity.this, R.string.no_music_play, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.appExits:
			PromotionSDK.exitWithRate();
			System.gc();
			break;
		case R.id.appSetting:
			startActivity(new Intent(MainActivity.this, SettingActivity.class));
			overridePendingTransition(R.anim.slide_right_in, 0);
			showAd();
			break;
		case R.id.playBtn:
			// Pausing only sends the broadcast. PlayReceiver is registered for that same action,
			// so the UI switches to paused when it arrives. Playing updates the UI at once.
			if (CooApplication.musicList != null && CooApplication.musicList.size() > 0) {
				if (CooApplication.mediaPlayer.isPlaying()) {
					sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.PAUSE"));
				} else {
					melodyView.start();
					sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.PLAY"));
					if (mainFragment != null) {
						mainFragment.notifyPlayBtn(true);
					}
					playBtn.setBackgroundResource(R.drawable.home_button11_2_selector);
				}
			} else {
				Toast.makeText(getApplicationContext(), rs.getString(R.string.no_musics),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.nextBtn:
			if (CooApplication.musicList != null && CooApplication.musicList.size() > 0) {
				sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.NEXT"));
			} else {
				Toast.makeText(getApplicationContext(), rs.getString(R.string.no_musics),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.playMusics:
			// With an empty queue the position is reset and the panel title shows the no-music
			// text; the panel still toggles.
			if (CooApplication.musicList == null || CooApplication.musicList.size() <= 0) {
				CooApplication.currentPosition = 0;
				if (CooApplication.musicList == null || CooApplication.musicList.size() <= 0) {
					popPlayTitle.setText(rs.getString(R.string.no_musics));
				}
			}
			if (isPlayListShow) {
				hidePlayLists();
			} else {
				showPlayLists();
			}
			break;
		case R.id.popPlayMode:
			changePopPlayMode();
			break;
		case R.id.allClear:
			// The confirm dialog appears only for a non-empty queue. The positive button checks
			// again, because the queue can change while the dialog is open.
			if (CooApplication.musicList != null && CooApplication.musicList.size() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// Set message
				builder.setMessage(rs.getString(R.string.remove_list_tip));
				// Set title
				builder.setTitle(rs.getString(R.string.tip));
				// Confirm clears the play list
				builder.setPositiveButton(rs.getString(R.string.comfirm),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								if (CooApplication.musicList != null && CooApplication.musicList.size() > 0) {
									if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()) {
										// STOP also reaches this activity's own PlayReceiver,
										// which resets the button and progress.
										sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.STOP"));
									}
									CooApplication.musicList.clear();
									CooApplication.currentPosition = 0;
									sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.NO_MUSIC"));
									mainListAdapter.notifyDataSetChanged();
									changMusic(null);
									popPlayTitle.setText(getModeString() + "(" + CooApplication.getMusicListSize()
											+ ")");
									Toast.makeText(MainActivity.this, R.string.suc_clear, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(MainActivity.this.getApplicationContext(),
											rs.getString(R.string.playlist_null), Toast.LENGTH_SHORT).show();
								}
							}
						});
				// set back button
				builder.setNegativeButton(rs.getString(net.fenvaro.promotionsdk.R.string.cancel),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				// create the dialog with these settings
				builder.create().show();
			}
			break;
		case R.id.playMode:
			changePlayMode();
			break;
		case R.id.eq:
			Intent intent = new Intent(this, EqualizerActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, 0);
			
			showAd();
			break;
		case R.id.sleepMode:
			Intent sleepIntent = new Intent(this, SleepModeActivity.class);
			startActivity(sleepIntent);
			overridePendingTransition(R.anim.slide_right_in, 0);
			showAd();
			break;
		case R.id.changeSkin:
			Intent skinIntent = new Intent(this, SkinActivity.class);
			startActivityForResult(skinIntent, 201);
			overridePendingTransition(R.anim.slide_right_in, 0);
			
			showAd();
			break;
		case R.id.record:
			// Tries the store app's launch intent first. If that package is missing,
			// getLaunchIntentForPackage returns null and the resulting exception falls through to
			// a plain VIEW intent for the same URI.
			Uri uri = Uri.parse("market://details?id=tools.audio.sound.voice.recorder");
			try {
				startActivity(getPackageManager().getLaunchIntentForPackage("com.android.vending").setAction(
						Intent.ACTION_VIEW).setData(uri));
			} catch (Exception e) {
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
			break;
		case net.fenvaro.promotionsdk.R.id.gift:
			PromotionSDK.showInterstitialAd(2);
			break;
		default:
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus && toolbarHeight == 0) {
			playBottomHeight = playBottom.getHeight();
			mainFragment.initBottomHeight(playBottomHeight);
			contentWidth = menu.getContentWidth();

			ViewHelper.setTranslationY(playListLayout, SystemUtil.SCREEN_HEIGHT);
			toolbarHeight = (int) (menu.getContentHeight() * 0.20f / 2);
			LayoutParams footParams = (LayoutParams) footLayout.getLayoutParams();
			footParams.bottomMargin = -toolbarHeight;
			footParams.height = toolbarHeight;
			footLayout.setLayoutParams(footParams);
		}
	}

	/**
	 * Jumps to the second-to-last page; the page-change listener then drops the top page once the
	 * pager settles.
	 */
	public void onBack() {
		if (mViewPager.getCurrentItem() > 0) {
			mViewPager.setCurrentItem(_fragments.size() - 2, false);
			menu.scrollBack();
		}
	}

	@Override
	public void onBackPressed() {
		if (menu.isOpen()) {
			menu.closeMenu();
		} else if (isPlayListShow) {
			hidePlayLists();
		} else {
			if (mViewPager.getCurrentItem() > 0) {
				onBack();
			} else {
				if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()) {
					moveTaskToBack(true);
				} else {
					PromotionSDK.exitWithRate();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		enterad.destroy();
		enterad = null;
		instance = null;
		PromotionSDK.onDes();
		if (playReceiver != null) {
			unregisterReceiver(playReceiver);
		}
		MusicPreference musicPref = new MusicPreference(getApplicationContext());
		StringBuilder sb = new StringBuilder();
		for (Music m : CooApplication.musicList) {
			sb.append(m.getId()).append(",");
		}
		musicPref.saveMusicLists(sb.toString());
		sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.STOP"));
		if (CooApplication.mediaPlayer != null) {
			CooApplication.musicProgress = CooApplication.mediaPlayer.getCurrentPosition();
			musicPref.savePosition(CooApplication.currentPosition);
			musicPref.saveProgress(CooApplication.musicProgress);
			stopService(new Intent(this, MusicPlayService.class));
		}
		ThreadExecutorUtil.shutdown();
		NotifyUtil.getInstance().dismiss();
		CooApplication.exits();
		System.exit(0);
	}

	/**
	 * Called by hidePlayBottom once the bar is fully hidden.
	 */
	public interface OnPlayBottomDismiss {
		public void onDismiss();
	}

	/**
	 * Moves a song and keeps currentPosition on the same song. With current 3, a drag from 1 to 5
	 * shifts it to 2, and a drag from 6 to 2 shifts it to 4. Dragging the current song makes the
	 * target index current. The adapter's selection is set before the list itself is changed.
	 */
	private DropListener onDrop = new DropListener() {

		@Override
		public void drop(int from, int to) {
			if (from != to) {
				if (CooApplication.musicList != null) {
					if (from == CooApplication.currentPosition) {
						CooApplication.currentPosition = to;
					} else {
						if (from <= CooApplication.currentPosition) {
							if (to >= CooApplication.currentPosition) {
								CooApplication.currentPosition--;
							}
						}
						if (from >= CooApplication.currentPosition) {
							if (to <= CooApplication.currentPosition) {
								CooApplication.currentPosition++;
							}
						}
					}
					mainListAdapter.setSelectd(CooApplication.currentPosition);
					Music m = CooApplication.musicList.remove(from);
					CooApplication.musicList.add(to, m);
					mainListAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Removing the playing row first stops playback. Removing a row before the current one moves
	 * the index back by one, for example from 3 to 2. Removing at or after it wraps the index to 0
	 * once it passes the end: with 5 songs, removing index 4 while it is current gives 0. An
	 * emptied queue shows the no-music text and broadcasts NO_MUSIC. The toast replaces "$music"
	 * with the removed title.
	 */
	private RemoveListener onRemove = new RemoveListener() {

		@Override
		public void remove(int position) {
			if (position == CooApplication.currentPosition) {
				sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.STOP"));
			}
			Music m = CooApplication.musicList.remove(position);
			if (position >= CooApplication.currentPosition) {
				if (CooApplication.currentPosition >= CooApplication.musicList.size()) {
					CooApplication.currentPosition = 0;
				}
			} else if (position < CooApplication.currentPosition) {
				CooApplication.currentPosition--;
				if (CooApplication.currentPosition < 0) {
					CooApplication.currentPosition = 0;
				}
			}
			popLastP = CooApplication.currentPosition;
			if (CooApplication.musicList.size() <= 0) {
				CooApplication.currentPosition = 0;
				songNameText.setText(rs.getString(R.string.no_musics));
				artistName.setText("");
				sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.NO_MUSIC"));
			}
			mainListAdapter.setSelectd(CooApplication.currentPosition);
			mainListAdapter.notifyDataSetChanged();
			String msg = rs.getString(R.string.remove_play_list_suc);
			msg = msg.replace("$music", m.getTitle());
			popPlayTitle.setText(getModeString() + "(" + CooApplication.getMusicListSize() + ")");
			Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Registered without a handler, so its callbacks arrive on the main thread and update views
	 * directly.
	 */
	private class PlayReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Sets the progress bar's maximum to the track duration and its value to the current
			// position, both in the player's units.
			if ("fenvaro.mediaPlayer.pure.action.PLAY_CHANGED".equals(intent.getAction())) {
				if (CooApplication.mediaPlayer != null) {
					playProgress.setMax(CooApplication.mediaPlayer.getDuration());
					playProgress.setProgress(CooApplication.mediaPlayer.getCurrentPosition());
				}
			} else if ("fenvaro.mediaPlayer.pure.action.UPDATE_TITLE".equals(action)) {

				Music music = CooApplication.getCurrentMusic();
				if (music != null) {
					// When the track index changed, the highlight is refreshed now if the panel is
					// up; otherwise it is flagged for later. The bar then follows the player
					// state, and album art reloads on the executor.
					if (popLastP != CooApplication.currentPosition) {
						if (isPlayListShow) {
							mainListAdapter.setSelectd(CooApplication.currentPosition);
							mainListAdapter.notifyDataSetChanged();
						} else {
							isListNeedUpdated = true;
						}
						popLastP = CooApplication.currentPosition;
					}
					songNameText.setText(music.getTitle());
					artistName.setText(music.getArtist());
					if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()) {
						if (melodyView != null) {
							melodyView.start();
						}
						if (mainFragment != null) {
							mainFragment.notifyPlayBtn(true);
						}
						playBtn.setBackgroundResource(R.drawable.home_button11_2_selector);
					} else {
						if (melodyView != null) {
							melodyView.stop();
						}
						if (mainFragment != null) {
							mainFragment.notifyPlayBtn(false);
						}
						playBtn.setBackgroundResource(R.drawable.home_button11_bg);
					}

					ThreadExecutorUtil.getInstance().execute(initAlbumRunnable);

				}
			}

			else if ("fenvaro.mediaPlayer.pure.action.PAUSE_START".equals(action)) {
				// Sets the melody, the main fragment's button and the bar button to match whether
				// the player is playing now.
				if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()) {
					if (melodyView != null) {
						melodyView.start();
					}
					if (mainFragment != null) {
						mainFragment.notifyPlayBtn(true);
					}
					playBtn.setBackgroundResource(R.drawable.home_button11_2_selector);
				} else {
					if (melodyView != null) {
						melodyView.stop();
					}
					if (mainFragment != null) {
						mainFragment.notifyPlayBtn(false);
					}
					playBtn.setBackgroundResource(R.drawable.home_button11_bg);
				}
			} else if ("fenvaro.mediaPlayer.pure.action.STOP".equals(action)) {
				// The melody is stopped only while it is animating; the button and progress reset
				// to the stopped state.
				if (melodyView.isAnimation()) {
					melodyView.stop();
				}
				if (mainFragment != null) {
					mainFragment.notifyPlayBtn(false);
				}
				if (mainFragment != null) {
					mainFragment.notifyPlayBtn(false);
				}
				playBtn.setBackgroundResource(R.drawable.home_button11_bg);
				playProgress.setProgress(0);

			} else if ("fenvaro.mediaPlayer.pure.action.PAUSE".equals(action)) {
				mHandler.sendEmptyMessage(PAUSE_MUSIC);
			} else if ("fenvaro.music.pure.wakeup.exit".equals(action)) {
				// Stops playback, cancels the pending alarm built from an intent with the same
				// action and request code 0, hides the notification and finishes. onDestroy then
				// does the rest of the teardown.
				sendBroadcast(new Intent("fenvaro.mediaPlayer.pure.action.STOP"));
				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				if (alarmManager != null) {
					Intent exitIntent = new Intent("fenvaro.music.pure.wakeup.exit");
					PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, exitIntent, 0);
					alarmManager.cancel(pendingIntent);
				}
				NotifyUtil.getInstance().dismiss();
				finish();
				System.gc();

			}
		}

	}

	/**
	 * Run after the bar has hidden for HIDE_PLAY_BOTTOM; it is set through setOnShowDialog.
	 */
	public interface OnShowDialog {

		public void showOperation();
	}

	@Override
	public void onAppInfoLoaded(ArrayList<GiftEntity> result) {

		PromotionSDK.InitAppInfoList(result);
		PromotionSDK.UpdateNewcount();

	}
	
}
