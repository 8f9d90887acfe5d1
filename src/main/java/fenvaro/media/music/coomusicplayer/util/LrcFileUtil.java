package fenvaro.media.music.coomusicplayer.util;

import android.content.Context;
import android.content.SharedPreferences;

import fenvaro.media.music.coomusicplayer.CooApplication;

import java.io.File;
import java.util.Locale;
import java.util.Map;

/**
 * Searches folders for the lyric file of a song. The path found is kept until clearLyricPath()
 * resets it. Every path found is also remembered under its file name, because a song's folders
 * are searched only once; LrcRead.findLyric finds the file again by the song title.
 */
public class LrcFileUtil {
    private static final String KNOWN_LYRICS = "known_lyrics";
    /** Folders deeper than this below the start folder are not searched. */
    private static final int MAX_DEPTH = 8;
    private static String lyricPath;

    /**
     * Walks dir and its sub folders for fileName + ".lrc" (the case of the name is ignored).
     */
    public static void getLrcFile(File dir, String fileName) {
        search(dir, fileName + ".lrc", 0);
        if (lyricPath != null) {
            SharedPreferences known = getKnownLyrics();
            if (known != null) {
                known.edit().putString(fileName, lyricPath).commit();
            }
        }
    }

    private static void search(File dir, String name, int depth) {
        if (dir == null || depth > MAX_DEPTH) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (lyricPath != null) {
                return;
            }
            if (f.isDirectory()) {
                if (!f.getName().startsWith(".")) {
                    search(f, name, depth + 1);
                }
            } else if (f.getName().toLowerCase(Locale.US).equals(name)) {
                lyricPath = f.getAbsolutePath();
            }
        }
    }

    public static String getLyricPath() {
        return lyricPath;
    }

    /** Forgets the path found by the last search. */
    public static void clearLyricPath() {
        lyricPath = null;
    }

    /**
     * A remembered lyric file of a song with this title (its file name is the lower case
     * title, "_" and artist), or null.
     */
    static String getKnownLyricPath(String title) {
        SharedPreferences known = getKnownLyrics();
        if (known == null || title == null) {
            return null;
        }
        String prefix = title.toLowerCase(Locale.US) + "_";
        for (Map.Entry<String, ?> entry : known.getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix) && entry.getValue() instanceof String
                    && new File((String) entry.getValue()).isFile()) {
                return (String) entry.getValue();
            }
        }
        return null;
    }

    private static SharedPreferences getKnownLyrics() {
        if (CooApplication.context == null) {
            return null;
        }
        return CooApplication.context.getSharedPreferences(KNOWN_LYRICS, Context.MODE_PRIVATE);
    }
}
