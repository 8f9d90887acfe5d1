package fenvaro.media.music.coomusicplayer.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import fenvaro.media.music.coomusicplayer.CooApplication;

import java.io.FileDescriptor;
import java.lang.ref.SoftReference;

/**
 * Reads album pictures from the media store. Every method returns null when there is no picture,
 * and a new bitmap on each call, so callers may recycle what they get.
 */
public class AlbumPicUtil {
    private static final Uri ALBUMS_URI = Uri.parse("content://media/external/audio/albums");
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");
    /** Side of the small pictures (lists, widgets, notification) in pixels. */
    private static final int SMALL_SIZE = 300;

    /** The picture of an album, small, for lists, widgets and the notification. */
    public static SoftReference<Bitmap> getAlbumBitmap(int albumId) {
        return decodeAlbum(albumId, SMALL_SIZE);
    }

    /** The picture of an album, as wide as the screen, for the play screen. */
    public static SoftReference<Bitmap> getPlayAlbumBitmap(int albumId) {
        return decodeAlbum(albumId, Math.max(SystemUtil.SCREEN_WIDTH, SMALL_SIZE));
    }

    /** The album picture file at albumArtPath, as wide as the screen, for a list header. */
    public static SoftReference<Bitmap> getMusicBitmap(String albumArtPath) {
        return decodeFile(albumArtPath, Math.max(SystemUtil.SCREEN_WIDTH, SMALL_SIZE));
    }

    /** The album picture file at albumArtPath, small, for the artist list. */
    public static SoftReference<Bitmap> getSingleBitmap(String albumArtPath) {
        return decodeFile(albumArtPath, SMALL_SIZE);
    }

    /**
     * Reads the album_art path of the album from the media store and decodes that file. Where the
     * media store keeps no path (API 29 and later), the picture is read through the albumart uri.
     */
    private static SoftReference<Bitmap> decodeAlbum(int albumId, int size) {
        if (CooApplication.context == null) {
            return null;
        }
        ContentResolver resolver = CooApplication.context.getContentResolver();
        String path = null;
        try {
            Cursor c = resolver.query(ALBUMS_URI, new String[] { "album_art" }, "_id=?",
                    new String[] { String.valueOf(albumId) }, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    path = c.getString(0);
                }
                c.close();
            }
        } catch (RuntimeException e) {
            return null;
        }
        if (path != null) {
            return decodeFile(path, size);
        }
        ParcelFileDescriptor pfd = null;
        try {
            pfd = resolver.openFileDescriptor(ContentUris.withAppendedId(ALBUM_ART_URI, albumId), "r");
            if (pfd == null) {
                return null;
            }
            FileDescriptor fd = pfd.getFileDescriptor();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, opts);
            opts.inSampleSize = sampleSize(opts, size);
            opts.inJustDecodeBounds = false;
            return wrap(BitmapFactory.decodeFileDescriptor(fd, null, opts));
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        } finally {
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (Exception e) {
                    // nothing more to do
                }
            }
        }
    }

    private static SoftReference<Bitmap> decodeFile(String path, int size) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            opts.inSampleSize = sampleSize(opts, size);
            opts.inJustDecodeBounds = false;
            return wrap(BitmapFactory.decodeFile(path, opts));
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** The largest power of two that keeps the smaller side at least size pixels. */
    private static int sampleSize(BitmapFactory.Options opts, int size) {
        int sample = 1;
        int side = Math.min(opts.outWidth, opts.outHeight);
        while (side / (sample * 2) >= size) {
            sample *= 2;
        }
        return sample;
    }

    private static SoftReference<Bitmap> wrap(Bitmap bitmap) {
        return bitmap == null ? null : new SoftReference<Bitmap>(bitmap);
    }
}
