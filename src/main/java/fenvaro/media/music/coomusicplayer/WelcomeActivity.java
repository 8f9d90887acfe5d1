/*
 * Shows a splash screen while the song library loads, then opens MainActivity. onCreate tints the
 * background and circle with the saved theme color and shifts the icon and circle down. It starts
 * init on a worker thread and posts a fade of the background to the main thread. init fills the
 * shared song lists in CooApplication, and the fade's end calls end(). Each side sets its own flag
 * under the activity's lock, and whichever finishes second starts MainActivity and finishes the
 * splash.
 */
package fenvaro.media.music.coomusicplayer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewHelper;

import fenvaro.media.music.coomusicplayer.dao.MusicDao;
import fenvaro.media.music.coomusicplayer.dao.SongListDao;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.util.MusicPreference;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.media.music.coomusicplayer.util.ThreadExecutorUtil;
import fenvaro.media.music.coomusicplayer.view.CircleView;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity {
    /**
     * Key in the default shared preferences. It reads as true when absent, so only the very first
     * launch sees it set.
     */
    private final String IS_FIRST_USE= "isFirstUse";
    private boolean isDataEnd;
    private ImageView welcomeBg;
    private Handler mHandler=new Handler();
    /**
     * Posted 400 ms after onCreate, it fades welcomeBg from transparent to opaque over 700 ms. If
     * the data is already loaded, MainActivity therefore opens about 1.1 s after onCreate.
     */
    Runnable runnable  = new  Runnable(){
        @Override
        public void run() {
            ObjectAnimator animator = ObjectAnimator.ofFloat(welcomeBg, "alpha", 0, 1);
            animator.setInterpolator(new DecelerateInterpolator(0.5f));
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Also called after a cancel, so end() runs however the fade stops.
                    end();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.setDuration(700);
            animator.start();
        }
    };

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.welcome);
        int[] colors = getResources().getIntArray(R.array.colors);

        MusicPreference preference=new MusicPreference(this);
        // The saved value indexes the colors array and must be below its length, for example 2
        // picks colors[2]. A negative value means no choice was made, and it falls back to color1.
        int selectP = preference.getSelectColor();
        int selectColor;
        if (selectP >= 0) {
            selectColor = colors[selectP];
        }else{
            selectColor=getResources().getColor(R.color.color1);
        }
        welcomeBg = (ImageView) findViewById(R.id.welcomeBg);
        welcomeBg.setBackgroundColor(selectColor);
        // The background starts fully transparent so the fade from alpha 0 does not visibly jump.
        ViewHelper.setAlpha(welcomeBg, 0);
        ImageView welcomeIcon = (ImageView) findViewById(R.id.welcomeIcon);
        // Pushes the icon down by a fifth of SystemUtil.SCREEN_HEIGHT, for example 384 px when it
        // is 1920. The circle gets the same offset so the two stay aligned.
        ViewHelper.setTranslationY(welcomeIcon, SystemUtil.SCREEN_HEIGHT / 5);

        CircleView circleView= (CircleView) findViewById(R.id.circleView);
        circleView.setColor(selectColor);
        ViewHelper.setTranslationY(circleView, SystemUtil.SCREEN_HEIGHT / 5);

        // Loading runs while the fade plays. Neither one alone leaves the splash.
        ThreadExecutorUtil.getInstance().execute(new Runnable() {
            public void run() {
                init();
            }
        });
        mHandler.postDelayed(runnable, 400);
    }

    private void init() {
        MusicPreference preference=new MusicPreference(this);
        // Starts with a fresh empty play list each launch, and it stays empty if no songs are
        // found.
        CooApplication.musicList = new ArrayList<>();
        MusicDao musicDao = new MusicDao(this);
        SongListDao songListDao = new SongListDao(
                this);
        // 初始化favorite
        songListDao.init();

        // 从数据库获取用户创建的歌单
        songListDao.getAllSongList();

        String favoritesID = songListDao.getFavoriteMusicsID();

        // 从媒体库获取所有Music
        List<Music> musics = musicDao.getAllMusic(favoritesID);

        // With no result from the media library, both lists end up empty and totalMusicSize
        // becomes 0.
        if (musics == null) {
            CooApplication.allMusicList = new ArrayList<Music>();
        } else {
            CooApplication.allMusicList = musics;
            String historyMusicLists = preference.getMusicLists();
            // 获取历史列表，如果为空就直接获得全部歌曲。
            if (historyMusicLists == null || historyMusicLists.isEmpty()) {
                CooApplication.musicList.addAll(musics);
            } else {
                // Rebuilds the saved play list in its saved order, keeping only ids that match a
                // loaded song. For example, "7,3,9" with songs 3 and 7 present gives [7, 3]. A
                // repeated id is added once for each time it appears.
                String[] ids = historyMusicLists.split(",");
                int count = ids.length;
                for (int i = 0; i < count; i++) {
                    int id = Integer.parseInt(ids[i]);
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
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The scan time is saved only on the first run. commit() writes the flag before
        // continuing, so a later launch finds it false.
        if (sharedPreferences.getBoolean(IS_FIRST_USE, true)) {
            preference.saveScanTime(System.currentTimeMillis());
            sharedPreferences.edit().putBoolean(IS_FIRST_USE, false).commit();
        }
        // isDataEnd is set on the worker thread while end() reads it on the main thread, so both
        // set and check under the same lock. The check below starts MainActivity if the fade
        // already finished.
        synchronized (this) {
            isDataEnd = true;
            if(isAnimEnd && isDataEnd){
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }
    }
    private boolean isAnimEnd;
    /**
     * Runs on the main thread from the fade's end. It takes the same lock as init's check, so only
     * the second of the two sees both flags set and launches MainActivity.
     */
    private synchronized void end(){
        isAnimEnd = true;
        if(isAnimEnd && isDataEnd){
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * Left empty so Back cannot leave the splash while loading is in progress.
     */
    @Override
    public void onBackPressed() {

    }
}
