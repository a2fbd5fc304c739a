/*
 * Eager singleton facade that hands every runnable to the shared communal ThreadManager pool; it
 * holds no threads or state of its own.
 */
package cn.mj.sdk.download;

/**
 * 线程池 (one pool: fusion.mj.communal.utils.various.ThreadManager)
 */
public class ThreadManager {
    private static final ThreadManager INSTANCE = new ThreadManager();

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    /** Runs the runnable on a background thread */
    public void execute(Runnable runnable) {
        fusion.mj.communal.utils.various.ThreadManager.getInstance().execute(runnable);
    }
}
