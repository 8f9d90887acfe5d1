package fenvaro.media.music.coomusicplayer.util;

import java.io.File;

/**
 * File operations of the song lists.
 */
public class FileUtil {

    /**
     * Deletes the file at path. Returns false when there is no such file or it cannot be deleted.
     */
    public boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
