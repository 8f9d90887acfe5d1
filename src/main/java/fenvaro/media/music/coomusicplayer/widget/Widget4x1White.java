/*
 * Drives the white-styled 4x1 music widget exactly as Widget4x1Transparent drives its own, but it
 * inflates widget_four_white and pushes updates only to Widget4x1White instances. onUpdate draws
 * the full widget from CooApplication's current track and player state and wires the previous,
 * next, play/pause and open-app taps. onReceive applies the app's playback broadcasts as partial
 * updates that touch only the changed views. The system update broadcast is forwarded through
 * super.onReceive to onUpdate, and onDisabled saves the play position and progress through
 * MusicPreference.
 */
package fenvaro.media.music.coomusicplayer.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import fenvaro.media.music.coomusicplayer.CooApplication;
import fenvaro.media.music.coomusicplayer.WelcomeActivity;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.service.MusicPlayService;
import fenvaro.media.music.coomusicplayer.util.AlbumPicUtil;
import fenvaro.media.music.coomusicplayer.util.MusicPreference;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

import java.lang.ref.SoftReference;

/**
 * Implementation of App Widget functionality.
 */
public class Widget4x1White extends AppWidgetProvider {
    /**
     * Android makes a new receiver for each broadcast, so these views hold only what this
     * broadcast changes; onReceive merges them into the widget with a partial update, which keeps
     * the title, picture and buttons that onUpdate set.
     * The white layout uses the same view ids as the transparent one.
     */
    private RemoteViews views;
    private PendingIntent pendingIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        // Built on first use. onUpdate, reached from the update branch through super.onReceive,
        // reuses this same object and adds its actions to it.
        if(views == null) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_four_white);
        }
        String action = intent.getAction();
        if ("fenvaro.mediaPlayer.pure.action.PLAY_CHANGED".equals(action)) {
            if (CooApplication.mediaPlayer != null) {
                // The bar runs from 0 to 1000. The long cast keeps position × 1000 within range
                // for tracks longer than about 2,147,483 ms, and duration > 0 rules out division
                // by zero. Example: 45,000 ms of a 180,000 ms track gives 45,000,000 / 180,000 =
                // 250.
                if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.getDuration() > 0) {
                    views.setProgressBar(R.id.widget_musicProgress_small, 1000,
                            (int) ((long) CooApplication.mediaPlayer.getCurrentPosition() * 1000 / CooApplication.mediaPlayer.getDuration()), false);
                    // Every placed instance of this provider receives the same partial change.
                    awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget4x1White.class)), views);
                }
            }
        } else if ("fenvaro.mediaPlayer.pure.action.UPDATE_TITLE".equals(action)) {
            // When there is no current track, the title and picture are kept, but the button below
            // still moves to its playing state.
            Music currentMusic = CooApplication.getCurrentMusic();
            if (currentMusic != null) {
                views.setTextViewText(R.id.widget_tv_small_music_title, currentMusic.getTitle() + " - " + currentMusic.getArtist());
                awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget4x1White.class)), views);
                // The picture is added after the partial update above, so it is delivered with the
                // update at the end of this branch. A missing bitmap or a cleared soft reference
                // both use the default picture.
                SoftReference<Bitmap> bm = AlbumPicUtil.getAlbumBitmap(currentMusic.getAlbumId());
                if (bm != null && bm.get() != null) {
                    views.setImageViewBitmap(R.id.widget_iv_album_pic, bm.get());
                } else {
                    views.setImageViewResource(R.id.widget_iv_album_pic, R.drawable.default_album_identify);
                }
            }
            // After a title change the button shows the playing icon, and a tap sends PAUSE.
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("fenvaro.mediaPlayer.pure.action.PAUSE"), PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_2_selector);
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget4x1White.class)), views);
        } else if ("fenvaro.mediaPlayer.pure.action.PAUSE_START".equals(action)) {
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("fenvaro.mediaPlayer.pure.action.PAUSE"), PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_2_selector);
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget4x1White.class)), views);
        } else if ("fenvaro.mediaPlayer.pure.action.STOP".equals(action)) {
            // STOP and PAUSE both put the button back to its idle icon, with a tap sending PLAY.
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("fenvaro.mediaPlayer.pure.action.PLAY"), PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_bg);
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget4x1White.class)), views);
        }else if ("fenvaro.mediaPlayer.pure.action.PAUSE".equals(action)) {
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("fenvaro.mediaPlayer.pure.action.PLAY"), PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_bg);
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget4x1White.class)), views);
        } else if ("fenvaro.mediaPlayer.pure.action.PLAY".equals(action)) {
            // With no running service, the service is started with the withPlay extra and the
            // widget is not touched here. With the service running, only the button switches to
            // its playing state.
            if (MusicPlayService.instance == null) {
                Intent i = new Intent(context, MusicPlayService.class);
                i.putExtra("withPlay", true);
                context.startService(i);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("fenvaro.mediaPlayer.pure.action.PAUSE"), PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
                views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_2_selector);
                awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget4x1White.class)), views);
            }
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            // This full update replaces the widget's views with only these visibility actions.
            // super.onReceive then calls onUpdate, which adds the title, picture and tap targets
            // to the same object and updates again.
            views.setViewVisibility(R.id.btnPrevious, View.VISIBLE);
            views.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            views.setViewVisibility(R.id.btnNext, View.VISIBLE);
            awm.updateAppWidget(new ComponentName(context, Widget4x1White.class), views);
            super.onReceive(context, intent);
        } else if("fenvaro.mediaPlayer.pure.action.NO_MUSIC".equals(action)){
            // Only the picture and title become placeholders, and the button state is unchanged.
            views.setImageViewResource(R.id.widget_iv_album_pic, R.drawable.default_album_identify);
            views.setTextViewText(R.id.widget_tv_small_music_title, context.getResources().getString(R.string.no_musics));
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget4x1White.class)), views);
        } else {
            // AppWidgetProvider dispatches the remaining broadcasts to its callbacks, among them
            // onDisabled.
            super.onReceive(context, intent);
        }
    }

    /**
     * Draws the whole widget for the given ids. It runs from AppWidgetProvider and, through
     * super.onReceive, from the update branch of onReceive.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if(views == null) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_four_white);
        }
        Music currentMusic = CooApplication.getCurrentMusic();
        if (currentMusic != null) {
            views.setTextViewText(R.id.widget_tv_small_music_title, currentMusic.getTitle() + " - " + currentMusic.getArtist());
            SoftReference<Bitmap> bm = AlbumPicUtil.getAlbumBitmap(currentMusic.getAlbumId());
            if (bm != null && bm.get() != null) {
                views.setImageViewBitmap(R.id.widget_iv_album_pic, bm.get());
            } else {
                views.setImageViewResource(R.id.widget_iv_album_pic, R.drawable.default_album_identify);
            }
        }

        // With a null player the widget shows the idle icon, and a tap sends PLAY.
        if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()) {
            views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_2_selector);
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("fenvaro.mediaPlayer.pure.action.PAUSE"), PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
        } else {
            views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_bg);
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("fenvaro.mediaPlayer.pure.action.PLAY"), PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
        }

        // All broadcasts share request code 0, but they stay separate PendingIntents because their
        // actions differ. FLAG_UPDATE_CURRENT refreshes any existing match.
        pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("fenvaro.mediaPlayer.pure.action.PREVIOUS"), PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnPrevious, pendingIntent);

        pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("fenvaro.mediaPlayer.pure.action.NEXT"), PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnNext, pendingIntent);

        pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, WelcomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_iv_album_pic, pendingIntent);

        // Full update, limited to the ids passed in.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    /**
     * Runs when the last instance of this widget is removed. If a player exists,
     * CooApplication.currentPosition and the player's current playback position are saved through
     * MusicPreference.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        if (CooApplication.mediaPlayer != null) {
            MusicPreference musicPref = new MusicPreference(context);
            musicPref.savePosition(CooApplication.currentPosition);
            musicPref.saveProgress(CooApplication.mediaPlayer.getCurrentPosition());
        }
    }

}
