/*
 * Runs DownLoadManager, with breakpoint support on, against a local server that serves a 100 KiB
 * array at /game.apk and records every Range header. Test flags change how the server answers.
 * With honourRange off it ignores Range and sends the whole file with 200. A status other than 200
 * makes it reply with that code and no body. With stall set it sends 20 KiB, then waits on
 * release. Each test adds a task, attaches the Events listener, starts it and waits on the
 * latches. It then checks the .tmp file, the final path from downloadFile and the recorded ranges.
 */
package fusion.mj.communal.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import fusion.mj.communal.update.dbcontrol.bean.SQLDownLoadInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The resumable download manager under the update dialog (J20): resume, restart, errors, pause. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownLoadManagerTest {
    private static final byte[] APK = new byte[100 * 1024];
    static {
        // The values follow i*31+7 truncated to a byte, so the real content differs from the
        // all-zero partial file used in the restart test.
        for (int i = 0; i < APK.length; i++) APK[i] = (byte) (i * 31 + 7);
    }

    private HttpServer server;
    private String url;
    /**
     * A CopyOnWriteArrayList, because the server's handler thread appends while the test thread
     * reads. An absent header is stored as the string "null".
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private volatile boolean honourRange = true;
    private volatile int status = 200;
    /**
     * There is one latch per test. tearDown counts it down so that a stalled handler finishes
     * before the server stops.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private volatile boolean stall;
    private DownLoadManager manager;
    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            if (status != 200) {
                ex.sendResponseHeaders(status, -1);
                ex.close();
                return;
            }
            int from = 0;
            if (range != null && honourRange) {
                // Strips every non-digit, which turns an open-ended "bytes=40000-" into 40000.
                from = Integer.parseInt(range.replaceAll("\\D", ""));
                ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (APK.length - 1) + "/" + APK.length);
                // Replies 206 with the remaining length. For from=40000 the body is 102400-40000 =
                // 62400 bytes.
                ex.sendResponseHeaders(206, APK.length - from);
            } else {
                ex.sendResponseHeaders(200, APK.length);
            }
            try (OutputStream out = ex.getResponseBody()) {
                // Sends 20 KiB and flushes so the client can report progress. It then blocks up to
                // 10 s on release before sending the rest.
                if (stall) {
                    out.write(APK, from, 20 * 1024);
                    out.flush();
                    release.await(10, TimeUnit.SECONDS);
                    out.write(APK, from + 20 * 1024, APK.length - from - 20 * 1024);
                } else {
                    out.write(APK, from, APK.length - from);
                }
            } catch (Exception ignored) {
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
        manager = new DownLoadManager(RuntimeEnvironment.getApplication());
        manager.setSupportBreakpoint(true);
    }

    @After
    public void tearDown() {
        release.countDown();
        server.stop(0);
    }

    /**
     * Same layout as the manager's partial file: the external files dir, then
     * update/taskId/name.tmp. Tests pre-fill this file or measure it.
     */
    private File tmpFile(String taskId, String name) {
        File base = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        return new File(new File(new File(base, "update"), taskId), name + ".tmp");
    }

    private void start(String taskId, String name) {
        // addTask returns 0 for a new task. Adding an id that is already running returns 1, as the
        // stop test shows.
        assertEquals(0, manager.addTask(taskId, url, name));
        manager.setSingleTaskListener(taskId, events);
        manager.startTask(taskId);
    }

    @Test
    public void resumesAPartialFileWithARangeRequest() throws Exception {
        File tmp = tmpFile("1001", "2gameupdate.apk");
        tmp.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(APK, 0, 40000);
        }
        // A partial .tmp on its own is not a finished download, so downloadFile still answers "".
        assertEquals("", manager.downloadFile("1001", "2gameupdate.apk"));

        start("1001", "2gameupdate.apk");
        assertTrue(events.done.await(10, TimeUnit.SECONDS));

        // Exactly one request, resuming at the 40000 bytes already on disk.
        assertEquals(Arrays.asList("bytes=40000-"), ranges);
        SQLDownLoadInfo info = events.success;
        assertEquals(APK.length, info.getFileSize());
        assertEquals(APK.length, info.getDownloadSize());
        String path = manager.downloadFile("1001", "2gameupdate.apk");
        assertEquals(path, info.getFilePath());
        assertArrayEquals(APK, Files.readAllBytes(new File(path).toPath()));
        // After success the .tmp no longer exists, because the data now lives at the final path.
        assertFalse(tmp.exists());
        assertEquals(APK.length, manager.getTaskInfo("1001").getDownFileSize());
    }

    @Test
    public void aServerIgnoringTheRangeRestartsTheFileFromZero() throws Exception {
        // The server answers 200 with the whole file despite the Range header. The 70000 zero
        // bytes on disk must therefore be dropped rather than appended to.
        honourRange = false;
        File tmp = tmpFile("1001", "3gameupdate.apk");
        tmp.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(new byte[70000]);
        }
        start("1001", "3gameupdate.apk");
        assertTrue(events.done.await(10, TimeUnit.SECONDS));

        assertEquals(Arrays.asList("bytes=70000-"), ranges);
        assertArrayEquals(APK, Files.readAllBytes(new File(events.success.getFilePath()).toPath()));
    }

    @Test
    public void anHttpErrorReportsOnErrorAndLeavesNoFile() throws Exception {
        status = 404;
        start("7", "1gameupdate.apk");
        assertTrue(events.done.await(10, TimeUnit.SECONDS));

        assertEquals("7", events.error.getTaskID());
        assertEquals("", manager.downloadFile("7", "1gameupdate.apk"));
        // The error leaves no task behind, so adding the same id again counts as new and returns
        // 0.
        assertEquals(0, manager.addTask("7", url, "1gameupdate.apk"));
    }

    @Test
    public void stopPausesTheRunningTaskAndStartContinuesIt() throws Exception {
        stall = true;
        start("9", "4gameupdate.apk");
        assertTrue(events.progress.await(10, TimeUnit.SECONDS));
        // Adding the id again while it runs returns 1.
        assertEquals(1, manager.addTask("9", url, "4gameupdate.apk"));

        manager.stopTask("9");
        // The stalled server is released after the stop request so that the blocked transfer can
        // move on and report onStop.
        release.countDown();
        assertTrue(events.stopped.await(10, TimeUnit.SECONDS));
        long kept = tmpFile("9", "4gameupdate.apk").length();
        // The pause must keep some of the file, but not all of it.
        assertTrue(kept > 0 && kept < APK.length);
        assertEquals("", manager.downloadFile("9", "4gameupdate.apk"));

        stall = false;
        manager.startTask("9");
        assertTrue(events.done.await(10, TimeUnit.SECONDS));
        // Entry 0 is the first request, made without a Range header. The resume asks for bytes
        // from the kept length onward.
        assertEquals("bytes=" + kept + "-", ranges.get(1));
        assertArrayEquals(APK, Files.readAllBytes(new File(manager.downloadFile("9", "4gameupdate.apk")).toPath()));

        // After deleteTask, downloadFile answers "" and no task remains.
        manager.deleteTask("9");
        assertEquals("", manager.downloadFile("9", "4gameupdate.apk"));
        assertTrue(manager.getAllTask().isEmpty());
    }

    @Test
    public void continueBeforeThePauseTookEffectKeepsTheSameDownload() throws Exception {
        stall = true;
        start("9", "5gameupdate.apk");
        assertTrue(events.progress.await(10, TimeUnit.SECONDS));
        File tmp = tmpFile("9", "5gameupdate.apk");
        // Waits up to 100 × 50 ms for the first 20 KiB to reach the .tmp file.
        for (int i = 0; i < 100 && tmp.length() < 20 * 1024; i++) Thread.sleep(50);
        Thread.sleep(200); // the download now waits in read() for the rest
        // Stop and start follow each other before the stalled read returns. The same transfer must
        // carry on, so onStop never fires (the latch stays at 1) and only one request is made.
        manager.stopTask("9");
        manager.startTask("9");
        release.countDown();

        assertTrue(events.done.await(10, TimeUnit.SECONDS));
        assertEquals(1, events.stopped.getCount());
        assertEquals(1, ranges.size());
        assertArrayEquals(APK, Files.readAllBytes(new File(events.success.getFilePath()).toPath()));
    }

    /**
     * The latches let the test thread wait for listener calls made on the download thread, and the
     * volatile fields publish the info objects to it. progress opens only once a positive
     * downloaded size is reported.
     */
    private static class Events implements DownLoadListener {
        final CountDownLatch progress = new CountDownLatch(1);
        final CountDownLatch stopped = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        volatile SQLDownLoadInfo success;
        volatile SQLDownLoadInfo error;

        @Override public void onStart(SQLDownLoadInfo info) { }
        @Override public void onProgress(SQLDownLoadInfo info, boolean isDownloading) {
            if (info.getDownloadSize() > 0) progress.countDown();
        }
        @Override public void onStop(SQLDownLoadInfo info, boolean isStop) { stopped.countDown(); }
        @Override public void onSuccess(SQLDownLoadInfo info) { success = info; done.countDown(); }
        @Override public void onError(SQLDownLoadInfo info) { error = info; done.countDown(); }
    }
}
