/*
 * Keeps download tasks keyed by taskId and runs each on a cached thread pool. Data is written to a
 * .tmp file that is renamed to the final name when complete. addTask registers or replaces a task,
 * startTask submits it, stopTask raises a flag the worker checks between reads, and deleteTask
 * removes the task and its files. Public methods lock the manager, and the worker takes the same
 * lock to confirm a stop.
 */
package fusion.mj.communal.update;

import android.content.Context;

import fusion.mj.communal.update.dbcontrol.bean.SQLDownLoadInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载管理器，任务以taskId区分。文件保存在 &lt;外部files目录或cache目录&gt;/update/&lt;taskId&gt;/ 下，
 * 下载中写入"文件名.tmp"，完成后改为正式文件名。支持断点时从.tmp已有的长度用Range继续下载
 */
public class DownLoadManager {

    /**
     * addTask的返回值：任务已在下载中 / 任务已添加，需调用startTask
     */
    private static final int TASK_RUNNING = 1;
    private static final int TASK_ADDED = 0;

    private final Context context;
    /**
     * When false, every run starts from byte 0 and truncates any existing .tmp file.
     */
    private boolean supportBreakpoint = false;
    /**
     * Insertion-ordered, so getAllTask lists tasks in the order first added; replacing a task
     * keeps its position.
     */
    private final Map<String, DownLoader> tasks = new LinkedHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    DownLoadManager(Context context) {
        this.context = context;
    }

    public void setSupportBreakpoint(boolean supportBreakpoint) {
        this.supportBreakpoint = supportBreakpoint;
    }

    /**
     * @return 已下载完成的文件路径，没有时返回""
     */
    public String downloadFile(String taskId, String fileName) {
        File file = new File(getTaskDir(taskId), fileName);
        // Only the completed file counts; a partial .tmp file is not found here.
        return file.exists() ? file.getAbsolutePath() : "";
    }

    /**
     * @return TASK_RUNNING 任务正在下载；TASK_ADDED 已添加（或更新了未在下载的同名任务），需startTask
     */
    public synchronized int addTask(String taskId, String url, String fileName) {
        DownLoader old = tasks.get(taskId);
        // A running task is left alone. A stopped, failed or finished one is replaced by a new
        // loader whose sizes come from the current .tmp length, and the old listener is kept.
        if (old != null && old.taskInfo.isOnDownloading()) {
            return TASK_RUNNING;
        }
        DownLoader loader = new DownLoader(taskId, url, new File(getTaskDir(taskId), fileName));
        if (old != null) {
            loader.listener = old.listener;
        }
        tasks.put(taskId, loader);
        return TASK_ADDED;
    }

    public synchronized void startTask(String taskId) {
        DownLoader loader = tasks.get(taskId);
        if (loader == null) {
            return;
        }
        // 暂停后尚未停下的任务直接继续
        loader.stop = false;
        if (loader.taskInfo.isOnDownloading()) {
            return;
        }
        // Set before submitting, so a second startTask before the thread begins does not submit
        // the task twice.
        loader.taskInfo.setOnDownloading(true);
        executor.execute(loader);
    }

    public synchronized void stopTask(String taskId) {
        DownLoader loader = tasks.get(taskId);
        if (loader != null) {
            // This only sets a flag; the worker sees it after its next read, and the .tmp file is
            // kept for resuming.
            loader.stop = true;
        }
    }

    /**
     * 停止并移除任务，删除已下载的文件
     */
    public synchronized void deleteTask(String taskId) {
        DownLoader loader = tasks.remove(taskId);
        if (loader != null) {
            loader.stop = true;
            loader.tmpFile.delete();
            loader.file.delete();
        }
    }

    public synchronized void setSingleTaskListener(String taskId, DownLoadListener listener) {
        DownLoader loader = tasks.get(taskId);
        if (loader != null) {
            loader.listener = listener;
        }
    }

    public synchronized List<TaskInfo> getAllTask() {
        List<TaskInfo> list = new ArrayList<>();
        for (DownLoader loader : tasks.values()) {
            list.add(loader.taskInfo);
        }
        return list;
    }

    public synchronized TaskInfo getTaskInfo(String taskId) {
        DownLoader loader = tasks.get(taskId);
        return loader == null ? null : loader.taskInfo;
    }

    private File getTaskDir(String taskId) {
        // getExternalFilesDir returns null when external storage is unavailable; e.g. taskId "a"
        // gives <base>/update/a.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getCacheDir();
        }
        return new File(new File(base, "update"), String.valueOf(taskId));
    }

    private class DownLoader implements Runnable {
        final String url;
        final File file;
        final File tmpFile;
        final TaskInfo taskInfo;
        final SQLDownLoadInfo downLoadInfo;
        volatile DownLoadListener listener;
        volatile boolean stop;

        DownLoader(String taskId, String url, File file) {
            this.url = url;
            this.file = file;
            this.tmpFile = new File(file.getPath() + ".tmp");
            taskInfo = new TaskInfo(taskId);
            // File.length is 0 for a missing file, so a new task shows 0 bytes, and a leftover
            // .tmp shows its partial size.
            taskInfo.setDownFileSize(tmpFile.length());
            downLoadInfo = new SQLDownLoadInfo(taskId, file.getAbsolutePath());
            downLoadInfo.setDownloadSize(tmpFile.length());
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            RandomAccessFile out = null;
            try {
                tmpFile.getParentFile().mkdirs();
                // With resuming on and 1000 bytes in .tmp, start is 1000 and the request asks for
                // "bytes=1000-".
                long start = supportBreakpoint && tmpFile.exists() ? tmpFile.length() : 0;
                DownLoadListener l = listener;
                if (l != null) {
                    l.onStart(downLoadInfo);
                }

                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(15000);
                if (start > 0) {
                    conn.setRequestProperty("Range", "bytes=" + start + "-");
                }
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    // A 200 means the whole file is coming, so the .tmp is truncated and written
                    // from the start; any status other than 200 or 206 ends in onError.
                    start = 0; // 服务端不支持断点时从头下载
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("http status " + code);
                }
                long length = -1;
                String contentLength = conn.getHeaderField("Content-Length");
                if (contentLength != null) {
                    length = Long.parseLong(contentLength.trim());
                }
                // For a 206 with Content-Length 4000 after 1000 bytes, the total is 5000; it is -1
                // when the length is unknown. A malformed header throws, which also ends in
                // onError.
                long fileSize = length < 0 ? -1 : start + length;

                out = new RandomAccessFile(tmpFile, "rw");
                // Cuts off anything past the start offset before writing resumes there.
                out.setLength(start);
                out.seek(start);
                long downloaded = start;
                setSizes(fileSize, downloaded);

                InputStream in = conn.getInputStream();
                byte[] buf = new byte[8192];
                long lastNotify = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    // The stop is checked after each read, so the chunk just read is discarded and
                    // a resume requests it again.
                    if (stop && stopped()) {
                        l = listener;
                        if (l != null) {
                            l.onStop(downLoadInfo, true);
                        }
                        return;
                    }
                    out.write(buf, 0, n);
                    downloaded += n;
                    setSizes(fileSize, downloaded);
                    long now = System.currentTimeMillis();
                    // Progress is reported at most once per 200 ms; lastNotify starts at 0, so the
                    // first chunk is reported at once.
                    if (now - lastNotify >= 200) {
                        lastNotify = now;
                        l = listener;
                        if (l != null) {
                            l.onProgress(downLoadInfo, true);
                        }
                    }
                }
                in.close();
                out.close();
                out = null;

                // Final sizes come from the bytes actually received, which replaces -1 when the
                // length was unknown.
                setSizes(downloaded, downloaded);
                // An existing completed file is removed first, since renameTo can fail when the
                // target exists.
                file.delete();
                if (!tmpFile.renameTo(file)) {
                    throw new IOException("rename failed: " + file);
                }
                taskInfo.setOnDownloading(false);
                l = listener;
                if (l != null) {
                    l.onProgress(downLoadInfo, false);
                    l.onSuccess(downLoadInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing the flag after any failure, including a failed rename, lets startTask
                // submit the task again; the .tmp file stays.
                taskInfo.setOnDownloading(false);
                DownLoadListener l = listener;
                if (l != null) {
                    l.onError(downLoadInfo);
                }
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        /**
         * 与startTask互斥地确认暂停，确认后任务不再处于下载中
         */
        private boolean stopped() {
            // The manager lock orders this check against startTask clearing the flag.
            synchronized (DownLoadManager.this) {
                if (stop) {
                    taskInfo.setOnDownloading(false);
                }
                return stop;
            }
        }

        private void setSizes(long fileSize, long downloaded) {
            taskInfo.setFileSize(fileSize);
            taskInfo.setDownFileSize(downloaded);
            downLoadInfo.setFileSize(fileSize);
            downLoadInfo.setDownloadSize(downloaded);
        }
    }
}
