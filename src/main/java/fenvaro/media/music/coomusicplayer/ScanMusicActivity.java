/*
 * Shows when the library was last scanned. A tap on the scan button spins it while a background
 * task looks for lyric files for songs that have none. The task runs on the shared executor over
 * CooApplication.allMusicList and records looked-up song ids in MusicPreference. It reports
 * through mHandler, which stops the spin and shows the found count and a toast. dispatchTouchEvent
 * lets the user drag the whole layout to the right to close the screen.
 */
package fenvaro.media.music.coomusicplayer;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;

import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.util.LrcFileUtil;
import fenvaro.media.music.coomusicplayer.util.LrcRead;
import fenvaro.media.music.coomusicplayer.util.MusicPreference;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.media.music.coomusicplayer.util.ThreadExecutorUtil;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

import java.io.File;
import java.util.Locale;

public class ScanMusicActivity extends BaseActivity {
	private RelativeLayout  mainLayout,scanLayout;
	private TextView   scanInfo,localNum,totalNum,addNum;
	/**
	 * mLastX is the last touch x; distance is the rightward drag added up since the last
	 * finger-up, held at zero or above.
	 */
	private float mLastX,distance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanmusic_fragment);
		super.init(getResources().getString(R.string.scan_media));
		
		mainLayout = (RelativeLayout)findViewById(R.id.mainLayout);
		mainLayout.setBackgroundColor(MainActivity.selectColor);
		scanLayout = (RelativeLayout)findViewById(R.id.scanLayout);
		scanInfo = (TextView)findViewById(R.id.scanInfo);
		localNum = (TextView)findViewById(R.id.localNum);
		totalNum = (TextView)findViewById(R.id.totalNum);
		addNum = (TextView)findViewById(R.id.addNum);
		
		MusicPreference musicPref = new MusicPreference(ScanMusicActivity.this);
		// The time saved by the previous tap on the scan button feeds this summary line.
		scanInfo.setText(SystemUtil.getScanInfo(musicPref.getScanTime()));
		localNum.setText(String.valueOf(CooApplication.totalMusicSize));
		scanLayout.setOnClickListener(new ScanClickListener());
	}   
	
	class ScanClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {		
			// The rotation pivots on the centre of scanLayout and, with INFINITE repeats, keeps
			// turning until mHandler clears the animation.
			RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, 
					RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setInterpolator(new LinearInterpolator());
			rotateAnimation.setDuration(500);
			rotateAnimation.setRepeatCount(Animation.INFINITE); 
			scanLayout.startAnimation(rotateAnimation);
			MusicPreference musicPreference = new MusicPreference(ScanMusicActivity.this);
			// The scan time is stored when the scan starts, before the background work has run.
			musicPreference.saveScanTime(System.currentTimeMillis());
			ThreadExecutorUtil.getInstance().execute(runnable);
		}
		
	}
	
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// A missing or empty song list skips the search and sends message 1 after 600 ms, so
			// the spin is seen briefly before the no-music toast.
			if(CooApplication.allMusicList != null && CooApplication.allMusicList.size()>0){
				long past = System.currentTimeMillis();				
				int initLyricNum = 0;
				MusicPreference musicPreference = new MusicPreference(ScanMusicActivity.this);
				String searchedIds= musicPreference.getInitLyricMusicID();
				LrcRead lrcRead = new LrcRead();
				for(Music m : CooApplication.allMusicList){
					// For the id test below, with searchedIds "12,34," the code looks for ",34,"
					// inside ",12,34,", so song 34 is skipped while an id such as 3 or 4 can't
					// match by accident.
					String lyricPath = lrcRead.findLyric(m.getTitle());					
					// only look up lyrics for songs that have none and were not looked up before
					if(lyricPath==null && (searchedIds==null || !("," + searchedIds).contains("," + m.getId() + ","))){
						String fileName = m.getTitle() + "_" + m.getArtist();
						File file = new File(m.getFolderPath());
						// The search starts in the parent of the folder path with a lower-case
						// title_artist name; a hit is read back from LrcFileUtil's shared lyric
						// path, which is cleared after each song so one hit is not counted twice.
						LrcFileUtil.getLrcFile(file.getParentFile(),fileName.toLowerCase(Locale.US));
						// searchedIds holds the ids already looked up, comma separated. It is saved after
						// every song so a scan that stops early does not look those songs up
						// again.
						searchedIds+= String.valueOf(m.getId())+",";
						musicPreference.saveInitLyricMusicID(searchedIds);
						if(LrcFileUtil.getLyricPath()!=null){
							initLyricNum++;
						}
						LrcFileUtil.clearLyricPath();
					}
				}	
				long now = System.currentTimeMillis();
				Message msg = mHandler.obtainMessage();
				msg.what = 2;
				msg.arg1 = initLyricNum;
				// Keeps the spin up for at least one second: a scan taking 300 ms has its result
				// sent after another 700 ms.
				if((now - past)>=1000){
					mHandler.sendMessage(msg);
				}else{
					mHandler.sendMessageDelayed(msg, 1000 - (now-past));
				}
			}else{
				mHandler.sendEmptyMessageDelayed(1, 600);
			}	
		}		
	};
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// what 1 means there were no songs to scan; what 2 carries the number of lyric files
			// found in arg1.
			switch (msg.what) {
			case 1:			
				scanLayout.clearAnimation();
				Toast.makeText(ScanMusicActivity.this, MainActivity.rs.getString(R.string.scan_no_music), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				addNum.setText(String.valueOf(msg.arg1));
				addNum.setVisibility(View.VISIBLE);
				addNum.startAnimation(AnimationUtils.loadAnimation(ScanMusicActivity.this, R.anim.scan_addnum));
				totalNum.setText(String.valueOf(CooApplication.totalMusicSize));
				scanLayout.clearAnimation();
				String content = MainActivity.rs.getString(R.string.scan_success);
				// The success text holds a $num placeholder that is swapped for that count.
				content = content.replace("$num", String.valueOf(msg.arg1));
				Toast.makeText(ScanMusicActivity.this, content, Toast.LENGTH_SHORT).show();
				break;
			}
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
			// A release at or below a third of the screen width springs the layout back over 400
			// ms; on a 1080 px screen a drag past 360 px closes the activity with a slide-out
			// instead.
			if (distance <= SystemUtil.SCREEN_WIDTH / 3) {
				ValueAnimator va = ValueAnimator.ofFloat(distance, 0);
				va.setInterpolator(new DecelerateInterpolator());
				va.setDuration(400);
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
		// Every event still goes on to the views, so taps on child views keep working alongside
		// the drag.
		return super.dispatchTouchEvent(ev);
	}
}
