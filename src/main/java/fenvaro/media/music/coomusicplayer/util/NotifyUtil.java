package fenvaro.media.music.coomusicplayer.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.app.NotificationCompat.MediaStyle;

import fenvaro.media.music.coomusicplayer.CooApplication;
import fenvaro.media.music.coomusicplayer.WelcomeActivity;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.music.player.pure.equalizer.bassbooster.R;

/**
 * The notification of the current song: title, artist and album picture, with previous,
 * play or pause, and next buttons that send the player's broadcasts.
 */
public class NotifyUtil {
    private static final int NOTIFY_ID = 1;
    private static final String CHANNEL_ID = "music_play";
    private static NotifyUtil instance;
    private NotificationManager manager;
    /** Whether a notification is shown, and the picture and ongoing flag it was posted with. */
    private boolean shown;
    private Bitmap shownBitmap;
    private boolean shownOngoing;

    public static synchronized NotifyUtil getInstance() {
        if (instance == null) {
            instance = new NotifyUtil();
        }
        return instance;
    }

    /**
     * Posts the notification for CooApplication.getCurrentMusic(). albumBitmap may be null, then
     * the default album picture is shown. ongoing keeps the notification from being swiped away.
     */
    public void show(Context context, Bitmap albumBitmap, boolean ongoing) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.music), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }
        Music m = CooApplication.getCurrentMusic();
        if (albumBitmap == null) {
            albumBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_album_identify);
        }
        shown = true;
        shownBitmap = albumBitmap;
        shownOngoing = ongoing;
        boolean playing = CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying();
        // Opening the app the way the launcher does brings back its running task.
        Intent open = new Intent(Intent.ACTION_MAIN);
        open.addCategory(Intent.CATEGORY_LAUNCHER);
        open.setClass(context, WelcomeActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(m != null ? m.getTitle() : context.getString(R.string.no_musics))
                .setContentText(m != null ? m.getArtist() : null)
                .setLargeIcon(albumBitmap)
                .setOngoing(ongoing)
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, flags()))
                .addAction(android.R.drawable.ic_media_previous, null,
                        broadcast(context, "fenvaro.mediaPlayer.pure.action.PREVIOUS"))
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play, null,
                        broadcast(context, playing ? "fenvaro.mediaPlayer.pure.action.PAUSE"
                                : "fenvaro.mediaPlayer.pure.action.PLAY"))
                .addAction(android.R.drawable.ic_media_next, null,
                        broadcast(context, "fenvaro.mediaPlayer.pure.action.NEXT"))
                .setStyle(new MediaStyle().setShowActionsInCompactView(0, 1, 2));
        manager.notify(NOTIFY_ID, builder.build());
    }

    /**
     * Posts the shown notification again with the current song and play state and the picture it
     * had; posts none when no notification is shown.
     */
    public void refresh(Context context) {
        if (shown) {
            show(context, shownBitmap, shownOngoing);
        }
    }

    /** Removes the notification. */
    public void dismiss() {
        shown = false;
        if (manager != null) {
            manager.cancel(NOTIFY_ID);
        }
    }

    private static PendingIntent broadcast(Context context, String action) {
        return PendingIntent.getBroadcast(context, 0, new Intent(action), flags());
    }

    private static int flags() {
        return PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
    }
}
