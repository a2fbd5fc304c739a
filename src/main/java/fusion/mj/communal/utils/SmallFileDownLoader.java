/*
 * Runs one blocking HTTP GET when handed to a thread, copying the body in 8 KB chunks into the
 * destination file. A non-200 answer or any exception ends in onFailure; a full read ends with
 * progress(100) followed by onComplete.
 */
package fusion.mj.communal.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs a small file into a path, telling progress (0..100) and the end on the worker thread.
 */
public class SmallFileDownLoader implements Runnable {

    public interface DownLoadListener {
        void progress(int percent);

        void onComplete();

        void onFailure();
    }

    private final String url;
    private final String destFilePath;
    private final DownLoadListener listener;

    public SmallFileDownLoader(String url, String destFilePath, DownLoadListener listener) {
        this.url = url;
        this.destFilePath = destFilePath;
        this.listener = listener;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are 10 s; a stalled connect or read throws and lands in onFailure.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                listener.onFailure();
                return;
            }
            // getContentLength gives -1 when the server sends no length; total is then not
            // positive, so only the final 100 is reported.
            long total = conn.getContentLength();
            File dest = new File(destFilePath);
            File parent = dest.getParentFile();
            // Creates missing folders so FileOutputStream can open the path; an existing file at
            // the path is overwritten.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            long done = 0;
            int lastPercent = -1;
            try (InputStream is = conn.getInputStream(); OutputStream os = new FileOutputStream(dest)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = is.read(buf)) != -1) {
                    os.write(buf, 0, len);
                    done += len;
                    if (total > 0) {
                        // With total 20000, after 8192 bytes this gives 8192*100/20000 = 40; the
                        // long arithmetic keeps done*100 from overflowing on large files.
                        int percent = (int) (done * 100 / total);
                        // Reports each percent once and holds 100 back, because the last chunk
                        // reaches 100 before the stream has ended; the line after the copy sends
                        // the 100.
                        if (percent != lastPercent && percent < 100) {
                            lastPercent = percent;
                            listener.progress(percent);
                        }
                    }
                }
            }
            listener.progress(100);
            listener.onComplete();
        } catch (Exception e) {
            listener.onFailure();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
