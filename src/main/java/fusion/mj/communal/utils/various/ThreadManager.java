/*
 * Holds one eagerly built instance with three executors, and callers pick one by the kind of work.
 * networkIO is a cached pool that starts threads as tasks arrive and reuses idle ones. diskIO runs
 * its tasks one at a time, in submission order. mainThread posts its tasks to the main looper.
 */
package fusion.mj.communal.utils.various;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's thread pools: network, disk, and the main thread.
 */
public class ThreadManager {
    private static final ThreadManager INSTANCE = new ThreadManager();

    private final ExecutorService networkIO = Executors.newCachedThreadPool();
    private final Executor diskIO = Executors.newSingleThreadExecutor();
    private final Executor mainThread = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Posting always queues the task, even when execute is called on the main thread
            // itself.
            handler.post(command);
        }
    };

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    public ExecutorService networkIO() {
        return networkIO;
    }

    public Executor diskIO() {
        return diskIO;
    }

    public Executor mainThread() {
        return mainThread;
    }

    /** runs the runnable on a background thread */
    public void execute(Runnable runnable) {
        // These tasks share the cached networkIO pool, so they run in parallel with network work.
        networkIO.execute(runnable);
    }
}
