/*
 * Lock-screen activity shown over the keyguard, with a clock, weekday and date, the current song,
 * a round progress bar, one highlighted lyric line and previous, play and next buttons. The
 * buttons reach the player only through broadcasts, and playReceiver brings back track changes; a
 * one-shot AlarmManager alarm is re-armed on every tick to refresh the clock. Lyrics are loaded on
 * the executor by lyricRunnable and handed to mHandler; showLyric then polls the player every 200
 * ms to move the highlighted line. What initData registers is released in onDetachedFromWindow;
 * the screen closes on the home key or a drag right past half the width, while back is ignored.
 */
package fenvaro.media.music.coomusicplayer;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;

import fenvaro.media.music.coomusicplayer.entity.Lyric;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.util.LrcFileUtil;
import fenvaro.media.music.coomusicplayer.util.LrcRead;
import fenvaro.media.music.coomusicplayer.util.MusicPreference;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.media.music.coomusicplayer.util.ThreadExecutorUtil;
import fenvaro.media.music.coomusicplayer.view.ColorfulLyricView;
import fenvaro.media.music.coomusicplayer.view.RoundProgressBar;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScreenLockActivity extends Activity implements View.OnClickListener {

	private TextView time, week, date, songName, artistName;	
	private ImageView previousBtn, nextBtn, playBtn;
	private RoundProgressBar playProgress;
	private ColorfulLyricView playLyricView;;
	private RelativeLayout mainLayout;
	private Time  sysTime;
	/**
	 * Hold the rightward drag the same way dispatchTouchEvent uses them: last x, and the distance
	 * summed since the last finger-up.
	 */
	private float distance,mLastX;
	private static final String SYSTEM_FONT_TIME_BACKGROUND = "/system/fonts/AndroidClock.ttf";
	/**
	 * The clock font is loaded from the system font path once, when the class loads. A device
	 * without that file shows the clock in the default font.
	 */
	private static final Typeface sBackgroundFont = new File(SYSTEM_FONT_TIME_BACKGROUND).exists()
			? Typeface.createFromFile(SYSTEM_FONT_TIME_BACKGROUND) : Typeface.DEFAULT;
	/**
	 * Values of the reason extra carried by ACTION_CLOSE_SYSTEM_DIALOGS; only the home key value
	 * leads to an action in homeReceiver.
	 */
	final String SYSTEM_DIALOG_REASON_KEY = "reason";
	final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
	final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
	final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	/**
	 * lyricCurrentTime and lyricTotalTime are scratch values written by getIndex; index is what
	 * getIndex returns when no lyric line matches.
	 */
	private int index, lyricCurrentTime, lyricTotalTime;
	/**
	 * lyricIndex and lastIndex let showLyric redraw the lyric view only when the highlighted line
	 * changes.
	 */
	int lyricIndex, lastIndex;
	/**
	 * Action of the minute alarm; pendingIntent sends it and playReceiver listens for it.
	 */
	public static final String action = "fenvaro.time.minute";
	private AlarmManager alarmManager = null;
	private PendingIntent pendingIntent = null;
	/**
	 * Written by lyricRunnable on the executor before it sends message 2, then read on the main
	 * thread by mHandler and getIndex; null while no lyrics are loaded.
	 */
	private List<Lyric> lyricLists;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 means no lyrics: the list is dropped, a placeholder text is shown and the
			// polling loop is stopped.
			case 1:
				if(lyricLists!=null){
					lyricLists.clear();
					lyricLists = null;
				}
				playLyricView.setText(getResources().getString(R.string.no_lyric_found));
				mHandler.removeCallbacks(showLyric);
				break;
			case 2:
				playLyricView.clearText();
				playLyricView.setLyricList(lyricLists);
				//先清除显示的歌词，再把新的歌词集合传给歌词view
				mHandler.removeCallbacks(showLyric);
				if( CooApplication.mediaPlayer!=null && CooApplication.mediaPlayer.isPlaying()){
					mHandler.post(showLyric);
				}else{
					// While paused, the line for the current position is drawn once instead of
					// being polled.
					playLyricView.setIndex(getIndex());
					playLyricView.invalidate();
				}
				break;
			}
		}
	};

	/**
	 * Runs on the executor. It finds and reads the current song's lyric file as PlayMusicActivity
	 * does (a song's folders are searched once) and sends message 2 with them, or 1 if none.
	 */
	private Runnable lyricRunnable = new Runnable() {
		@Override
		public void run() {
			Music m = CooApplication.getCurrentMusic();
			if (m == null) {
				return;
			}
			LrcRead lrcRead = new LrcRead();
			String path = lrcRead.findLyric(m.getTitle());
			MusicPreference preference = new MusicPreference(ScreenLockActivity.this);
			String mID = preference.getInitLyricMusicID();
			// Before any id was saved, mID is null, and ",null" holds no ",id," pattern, so the
			// search still runs for that song.
			if (path == null && !("," + mID).contains("," + m.getId() + ",")) {
				String title = m.getTitle() + "_" + m.getArtist();
				LrcFileUtil.getLrcFile(new File(m.getFolderPath()).getParentFile(), title.toLowerCase(Locale.US));
				path = LrcFileUtil.getLyricPath();
				LrcFileUtil.clearLyricPath();
				preference.saveInitLyricMusicID((mID == null ? "" : mID) + m.getId() + ",");
			}
			List<Lyric> lyrics = null;
			try {
				// A read error is handled the same as a missing lyric file.
				lyrics = path == null ? null : lrcRead.Read(path);
			} catch (IOException e) {
				lyrics = null;
			}
			// Without lyrics the old list stays in lyricLists, so message 1 clears it out of the view.
			if (lyrics == null || lyrics.isEmpty()) {
				mHandler.sendEmptyMessage(1);
			} else {
				lyricLists = lyrics;
				mHandler.sendEmptyMessage(2);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemUtil.initSystemBar(this);
		// From API 21 the translucent bar flags give way to transparent bar colours, with content
		// laid out under both the status and navigation bars.
		if (Build.VERSION.SDK_INT >= 21) { 
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility( 
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE); 
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
			window.setNavigationBarColor(Color.TRANSPARENT); 
		 }

		setContentView(R.layout.lockscreen_activity);
		// Set back to true in onDetachedFromWindow, so it is false only while this window is
		// attached.
		SystemUtil.LockActFinished = false;

		// initView must run first, because initData writes into the views it looks up.
		initView();
		initData();
	}
	
	private void initView() {
		mainLayout = (RelativeLayout)findViewById(R.id.mainLayout);
		time = (TextView) findViewById(R.id.time);
		week = (TextView) findViewById(R.id.week);
		date = (TextView) findViewById(R.id.date);
		songName = (TextView) findViewById(R.id.songName);
		artistName = (TextView) findViewById(R.id.artistName);
		previousBtn = (ImageView) findViewById(R.id.previousBtn);
		nextBtn = (ImageView) findViewById(R.id.nextBtn);
		playProgress = (RoundProgressBar) findViewById(R.id.playProgress);
		playLyricView = (ColorfulLyricView)findViewById(R.id.playLyricView);
		playBtn = (ImageView)findViewById(R.id.playBtn);
        playBtn.setOnClickListener(this);
        previousBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
		time.setTypeface(sBackgroundFont);
	}
	

	private void initData() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("fenvaro.mediaPlayer.pure.action.PLAY_CHANGED");
		filter.addAction("fenvaro.mediaPlayer.pure.action.UPDATE_TITLE");
		filter.addAction("fenvaro.mediaPlayer.pure.action.STOP");
		filter.addAction(action);
		// One receiver handles both the player events and the minute alarm.
		registerReceiver(playReceiver, filter);
		// MainActivity's colour is used only while its instance exists; otherwise a fixed colour
		// resource is applied.
		if (MainActivity.instance != null) {
			mainLayout.setBackgroundColor(MainActivity.selectColor);
		} else {
			mainLayout.setBackgroundColor(getResources().getColor(R.color.color1));
		}
		
		IntentFilter mFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
		registerReceiver(homeReceiver, mFilter);

		sysTime = new Time();
		time.setText(formatTime());
		// formatTime has just refreshed sysTime, so this is the wait until second 59 of the
		// current minute: at 10:15:20 the delay is 39 s, that is 39000 ms.
		long delay = 59 - sysTime.second;	 
		delay *= 1000;
		alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE); 
		Intent minuteIntent = new Intent(action); 
		// This single PendingIntent is kept so playReceiver can re-arm it and onDetachedFromWindow
		// can cancel it.
		pendingIntent = PendingIntent.getBroadcast(this, 0, minuteIntent, 0);
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() +(delay), pendingIntent); 

		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd", Locale.US);		
		date.setText(dateFormat.format(new Date()));
		String[] weekDays = getResources().getStringArray(R.array.weeks); 
		int weekIndex = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the weeks array needs seven
		// names starting with Sunday.
		week.setText(weekDays[weekIndex - 1]);
		
		Music m = CooApplication.getCurrentMusic();	
		if(m!=null){
			songName.setText(m.getTitle());
			artistName.setText(m.getArtist());
		}
		// The lyric lookup reads files, so it runs off the main thread and answers with message 1
		// or 2.
		ThreadExecutorUtil.getInstance().execute(lyricRunnable);
		if(CooApplication.mediaPlayer!=null && CooApplication.mediaPlayer.isPlaying()){
			playBtn.setBackgroundResource(R.drawable.home_button11_2_selector);
		}else{
			playBtn.setBackgroundResource(R.drawable.home_button11_bg);
		}
		
		if(CooApplication.mediaPlayer!=null){
			// Both values are in milliseconds; the bar is set here and again only on PLAY_CHANGED.
			playProgress.setMax(CooApplication.mediaPlayer.getDuration());
			playProgress.setProgress(CooApplication.mediaPlayer.getCurrentPosition());
		}
	}
	
	@Override
    public void onAttachedToWindow() {
        // Lets the window show on top of the lock screen and asks for the keyguard to be
        // dismissed.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
        		                  WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, 
        		                  WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
        		                  WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED); 
    }
	
	private BroadcastReceiver playReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String actionName = intent.getAction();
			if (actionName.equals("fenvaro.mediaPlayer.pure.action.PLAY_CHANGED")) {
				if (CooApplication.mediaPlayer != null) {
					playProgress.setMax(CooApplication.mediaPlayer.getDuration());
					playProgress.setProgress(CooApplication.mediaPlayer.getCurrentPosition());
				}
			} else if (actionName.equals("fenvaro.mediaPlayer.pure.action.UPDATE_TITLE")) {
				Music m = CooApplication.getCurrentMusic();
				if(m!=null){
					songName.setText(m.getTitle());
					artistName.setText(m.getArtist());
				}		
				// A new track needs its own lyrics, so the lookup runs again.
				ThreadExecutorUtil.getInstance().execute(lyricRunnable);
			} else if (actionName.equals("fenvaro.mediaPlayer.pure.action.STOP")) {
	
			} else if (actionName.equals(action)) {
				// The alarm fires once, so each tick re-arms it with the same wait rule as
				// initData, using the sysTime that formatTime just refreshed.
				time.setText(formatTime());
				long delay = 59 - sysTime.second;	 
				delay *= 1000;
				alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() +(delay), pendingIntent);
			}
		}
	};
	
	
	/**
	 * Builds a zero-padded 24-hour HH:mm string and also refreshes sysTime for the alarm delay;
	 * 9:05 gives "09:05".
	 */
	private String formatTime() {
		sysTime.setToNow();
		int hour = sysTime.hour;
		int minute = sysTime.minute;
		StringBuilder stringBuilder = new StringBuilder();
		if (hour < 10) {
			stringBuilder.append("0");
		}
		stringBuilder.append(hour).append(":");
		if (minute < 10) {
			stringBuilder.append("0");
		}
		stringBuilder.append(minute);
		return stringBuilder.toString();
	}
	
	/**
	 * Needs CooApplication.mediaPlayer to be non-null. With lines at 0, 5000 and 12000 ms,
	 * position 7000 returns 1, a position past 12000 returns 2, and one before the first line's
	 * time returns 0. A position exactly on a line time, at or past the duration, or with no list
	 * loaded, matches nothing and returns index.
	 */
	public int getIndex() {	
		lyricCurrentTime = CooApplication.mediaPlayer.getCurrentPosition();
		lyricTotalTime = CooApplication.mediaPlayer.getDuration();
		if (lyricCurrentTime < lyricTotalTime && lyricLists!=null) {
			for (int i = 0; i < lyricLists.size(); i++) {
				if (i < lyricLists.size() - 1) {				
					if ((lyricCurrentTime < lyricLists.get(i).getLyricTime() && i == 0)
							|| (lyricCurrentTime > lyricLists.get(i).getLyricTime() && lyricCurrentTime < lyricLists.get(i + 1).getLyricTime())) {
						return i;
					}
				}
				if (i == lyricLists.size() - 1 && lyricCurrentTime > lyricLists.get(i).getLyricTime()) {
					return i;
				}
			}
		}
		return index;
	}
	
	/**
	 * Polls by reposting itself every 200 ms; it stops only through removeCallbacks in mHandler or
	 * onDetachedFromWindow.
	 */
	Runnable showLyric = new Runnable() {
		@Override
		public void run() {	
			lyricIndex = getIndex();
			if(lyricIndex != lastIndex){
				playLyricView.setIndex(getIndex());
				playLyricView.invalidate();
			}
			lastIndex = lyricIndex;
			mHandler.postDelayed(showLyric,200);
		}	
	};
	
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float mx = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = mx;
			break;
		case MotionEvent.ACTION_MOVE:
			distance += (mx - mLastX);
			if(distance>=0){
				ViewHelper.setTranslationX(mainLayout, distance);
			}else{
				distance=0;
			}
			mLastX = mx;
			break;
		case MotionEvent.ACTION_UP:
			// Half the screen width is the threshold here: on a 1080 px screen a drag past 540 px
			// closes the screen, and a shorter one springs back over 500 ms.
			if (distance <= SystemUtil.SCREEN_WIDTH / 2) {
				ValueAnimator va = ValueAnimator.ofFloat(distance, 0);
				va.setInterpolator(new DecelerateInterpolator());
				va.setDuration(500);
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float value = (Float) animation.getAnimatedValue();
						ViewHelper.setTranslationX(mainLayout, value);
					}
				});
				va.start();
			} else {
				finish();
				overridePendingTransition(0, R.anim.slide_right_out);
			}
			distance = 0;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		SystemUtil.LockActFinished = true;
		// Undoes what initData set up: the pending minute alarm, the lyric loop and both
		// receivers.
		if(alarmManager!=null && pendingIntent!=null){
			alarmManager.cancel(pendingIntent);
		}
		mHandler.removeCallbacks(showLyric);
		unregisterReceiver(homeReceiver);
		unregisterReceiver(playReceiver);
	}
	
	BroadcastReceiver homeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This local action hides the class's minute action constant inside this method.
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null) {
					// The home key closes the lock screen; the recent-apps reason is received but
					// nothing is done with it.
					if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
						finish();
					} else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
						
					}
				}
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Consuming back keeps the lock screen open; a swipe or the home key closes it instead.
		case KeyEvent.KEYCODE_BACK:
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.previousBtn:
			intent = new Intent("fenvaro.mediaPlayer.pure.action.PREVIOUS");
			sendBroadcast(intent);
			break;
		case R.id.playBtn:
			// The button image flips at once, based on the player state at tap time, without
			// waiting for a broadcast from the player.
			if(CooApplication.mediaPlayer!=null  && CooApplication.mediaPlayer.isPlaying()){
				intent = new Intent("fenvaro.mediaPlayer.pure.action.PAUSE");
				sendBroadcast(intent);
				playBtn.setBackgroundResource(R.drawable.home_button11_bg);
			}else{
				intent = new Intent("fenvaro.mediaPlayer.pure.action.PLAY");
				sendBroadcast(intent);
				playBtn.setBackgroundResource(R.drawable.home_button11_2_selector);
			}
			break;
		case R.id.nextBtn:
			intent = new Intent("fenvaro.mediaPlayer.pure.action.NEXT");
			sendBroadcast(intent);
			break;
		}
	}

}
