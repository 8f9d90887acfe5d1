package fenvaro.media.music.coomusicplayer.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import fenvaro.media.music.coomusicplayer.entity.Eq;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Screen sizes and small helpers for windows, drawables and texts.
 */
public class SystemUtil {
    /** Screen width and height in pixels, and the dp to px factor. */
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    public static float SCREEN_DENSITY;
    /** Height of the status bar in pixels. */
    public static int statusBarHeight;
    /** The folder of the recordings; file names are appended to it. */
    public static String RECORD_FILEDIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + Environment.DIRECTORY_MUSIC + File.separator + "Record" + File.separator;
    /** False while the lock screen is showing. */
    public static boolean LockActFinished = true;

    public static void initData(Context context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        SCREEN_WIDTH = dm.widthPixels;
        SCREEN_HEIGHT = dm.heightPixels;
        SCREEN_DENSITY = dm.density;
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            statusBarHeight = res.getDimensionPixelSize(id);
        } else {
            statusBarHeight = (int) (24 * SCREEN_DENSITY);
        }
    }

    /**
     * From API 19 the status bar is made translucent, so the layout draws under it and its
     * statusBar placeholder takes the theme colour.
     */
    public static void initSystemBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Returns a tinted copy of drawable; other users of the same resource keep their colours.
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    /**
     * Sets the alpha of the activity's window, to dim it behind a popup.
     */
    public static void setBgAlpha(Activity activity, float alpha) {
        if (activity == null) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    public static List<Eq> getEqList(String[] names) {
        List<Eq> eqs = new ArrayList<Eq>();
        for (String name : names) {
            Eq eq = new Eq();
            eq.setName(name);
            eqs.add(eq);
        }
        return eqs;
    }

    /**
     * The text that tells when the last lyric scan was.
     */
    public static String getScanInfo(long scanTime) {
        if (scanTime <= 0) {
            return "";
        }
        return "Last scan: " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(scanTime));
    }
}
