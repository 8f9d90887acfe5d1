package fenvaro.media.music.coomusicplayer.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background executor of the app. It runs one task at a time, in the order they are given,
 * so a task that changes the play queue ends before a later one reads it. After shutdown() the
 * next getInstance() makes a new executor.
 */
public class ThreadExecutorUtil {
    private static ExecutorService executor;

    public static synchronized ExecutorService getInstance() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    public static synchronized void shutdown() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }
}
