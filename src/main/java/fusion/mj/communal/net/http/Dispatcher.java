/*
 * Runs asynchronous calls on an executor and tracks them in a deque: enqueue adds a call and
 * submits it, and finished removes it. Both are synchronized on the dispatcher, so two threads
 * never change the deque at once.
 */
package fusion.mj.communal.net.http;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步请求的分发器：在线程池中执行请求，并记录正在执行的请求
 */
public class Dispatcher {

    private ExecutorService executorService;
    private final Deque<RealCall.AsyncCall> runningAsyncCalls = new ArrayDeque<>();

    public Dispatcher() {
    }

    /**
     * Takes effect for calls enqueued after it. If no executor has been set by the first enqueue,
     * a cached thread pool is created.
     */
    public void setExecutorService(ExecutorService executorService) {
        this.executorService = executorService;
    }

    /**
     * 未设置线程池时使用默认的缓存线程池
     */
    private synchronized ExecutorService executorService() {
        if (executorService == null) {
            executorService = Executors.newCachedThreadPool();
        }
        return executorService;
    }

    synchronized void enqueue(RealCall.AsyncCall call) {
        runningAsyncCalls.add(call);
        executorService().execute(call);
    }

    synchronized void finished(RealCall.AsyncCall call) {
        runningAsyncCalls.remove(call);
    }
}
