/*
 * Keeps a 4x1 home-screen music widget in step with the player that CooApplication holds. onUpdate
 * builds the whole widget: the track title and artist, the album picture or a default one, a play
 * button that matches whether the player is playing, and tap targets for previous, next,
 * play/pause and opening WelcomeActivity. onReceive handles the app's action broadcasts by
 * changing only the affected views and pushing them to every instance of this provider with
 * partial updates. System update broadcasts pass through super.onReceive to onUpdate. onDisabled
 * stores CooApplication.currentPosition and the player's playback position in MusicPreference.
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
 * Implementation of App Widget functionality：music player.
 */
public class Widget4x1Transparent extends AppWidgetProvider {
    /**
     * Android makes a new receiver for each broadcast, so these views hold only what this
     * broadcast changes; onReceive merges them into the widget with a partial update, which keeps
     * the title, picture and buttons that onUpdate set.
     */
    private RemoteViews views;
    private PendingIntent pendingIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        // Created on first use. When the system update branch below calls super.onReceive,
        // onUpdate finds this object already built and adds its actions to the same views.
        if(views == null) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_four_transparent);
        }
        String action = intent.getAction();
        // Scales the playback position to the bar's 0–1000 range. The long cast stops position ×
        // 1000 from overflowing int beyond about 2,147,483 ms, and the duration check avoids a
        // division by zero. Example: 90,000 ms into a 180,000 ms track gives 90,000,000 / 180,000
        // = 500, a half-full bar.
        if ("fenvaro.mediaPlayer.pure.action.PLAY_CHANGED".equals(action)) {
            if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.getDuration() > 0) {
                views.setProgressBar(R.id.widget_musicProgress_small, 1000,
                        (int) ((long) CooApplication.mediaPlayer.getCurrentPosition() * 1000 / CooApplication.mediaPlayer.getDuration()), false);
                // getAppWidgetIds returns every placed instance of this provider, so all of them
                // show the same change.
                awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget4x1Transparent.class)), views);
            }
        } else if ("fenvaro.mediaPlayer.pure.action.UPDATE_TITLE".equals(action)) {
            // With no current track, the title and picture stay as they were, but the button below
            // still switches to its playing state.
            Music currentMusic = CooApplication.getCurrentMusic();
            if (currentMusic != null) {
                views.setTextViewText(R.id.widget_tv_small_music_title, currentMusic.getTitle() + " - " + currentMusic.getArtist());
                awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget4x1Transparent.class)), views);
                // The picture is set after the partial update above, so it reaches the widget only
                // with the update at the end of this branch. A null result or a cleared soft
                // reference both fall back to the default picture.
                SoftReference<Bitmap> bm = AlbumPicUtil.getAlbumBitmap(currentMusic.getAlbumId());
                if (bm != null && bm.get() != null) {
                    views.setImageViewBitmap(R.id.widget_iv_album_pic, bm.get());
                } else {
                    views.setImageViewResource(R.id.widget_iv_album_pic, R.drawable.default_album_identify);
                }
            }
            // A title change is taken to mean playback is running: the button shows the playing
            // icon and a tap sends PAUSE.
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("fenvaro.mediaPlayer.pure.action.PAUSE"), PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_2_selector);
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget4x1Transparent.class)), views);
        } else if ("fenvaro.mediaPlayer.pure.action.PAUSE_START".equals(action)) {
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("fenvaro.mediaPlayer.pure.action.PAUSE"), PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_2_selector);
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget4x1Transparent.class)), views);
        } else if ("fenvaro.mediaPlayer.pure.action.STOP".equals(action)) {
            // STOP and PAUSE both return the button to its idle icon, and a tap then sends PLAY.
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("fenvaro.mediaPlayer.pure.action.PLAY"), PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_bg);
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget4x1Transparent.class)), views);
        }else if ("fenvaro.mediaPlayer.pure.action.PAUSE".equals(action)) {
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("fenvaro.mediaPlayer.pure.action.PLAY"), PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_bg);
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget4x1Transparent.class)), views);
        } else if ("fenvaro.mediaPlayer.pure.action.PLAY".equals(action)) {
            // If the service is not running, it is started with the withPlay extra and the button
            // is left alone here. Otherwise only the button flips to its playing state.
            if (MusicPlayService.instance == null) {
                Intent i = new Intent(context, MusicPlayService.class);
                i.putExtra("withPlay", true);
                context.startService(i);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("fenvaro.mediaPlayer.pure.action.PAUSE"), PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
                views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_2_selector);
                awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget4x1Transparent.class)), views);
            }
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            // The full update replaces the widget's views with just these visibility actions.
            // super.onReceive then dispatches to onUpdate, which fills the same object with the
            // title, picture and tap targets and updates again.
            views.setViewVisibility(R.id.btnPrevious, View.VISIBLE);
            views.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            views.setViewVisibility(R.id.btnNext, View.VISIBLE);
            awm.updateAppWidget(new ComponentName(context, Widget4x1Transparent.class), views);
            super.onReceive(context, intent);
        } else if("fenvaro.mediaPlayer.pure.action.NO_MUSIC".equals(action)){
            // The picture and title are reset to placeholders, and the buttons keep their current
            // state.
            views.setImageViewResource(R.id.widget_iv_album_pic, R.drawable.default_album_identify);
            views.setTextViewText(R.id.widget_tv_small_music_title, context.getResources().getString(R.string.no_musics));
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context, Widget4x1Transparent.class)), views);
        } else {
            // AppWidgetProvider routes the remaining broadcasts to its callbacks, including
            // onDisabled.
            super.onReceive(context, intent);
        }
    }

    /**
     * Builds the complete widget for the given ids. It is called by AppWidgetProvider and, through
     * super.onReceive, from the update branch above.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if(views == null) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_four_transparent);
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

        // A null player counts as not playing, so a fresh widget shows the idle icon with a PLAY
        // tap.
        if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()) {
            views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_2_selector);
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("fenvaro.mediaPlayer.pure.action.PAUSE"), PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
        } else {
            views.setImageViewResource(R.id.btnPlay, R.drawable.home_button11_bg);
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("fenvaro.mediaPlayer.pure.action.PLAY"), PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
        }

        // Every getBroadcast call uses request code 0, but the PendingIntents stay distinct
        // because their actions differ. FLAG_UPDATE_CURRENT refreshes any existing match. The
        // pendingIntent field only holds each button's intent until it is attached.
        pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("fenvaro.mediaPlayer.pure.action.PREVIOUS"), PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnPrevious, pendingIntent);

        pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("fenvaro.mediaPlayer.pure.action.NEXT"), PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnNext, pendingIntent);

        pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, WelcomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_iv_album_pic, pendingIntent);

        // A full update, applied only to the ids passed in.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    /**
     * Called when the last instance of this widget is removed. If a player exists,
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
