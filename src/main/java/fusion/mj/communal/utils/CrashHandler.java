/*
 * Installs itself as the default uncaught-exception handler. For each crash it writes the stack
 * trace, with channel and thread names, to a timestamped file under the app's files directory,
 * then passes the crash to the handler it replaced. tryReportLog later uploads every saved file on
 * a disk thread and deletes it. init(Context) must be called first; without a context nothing is
 * written or uploaded.
 */
package fusion.mj.communal.utils;

import android.content.Context;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import fusion.mj.communal.primary.RhaRequest;
import fusion.mj.communal.utils.various.FileIOUtils;
import fusion.mj.communal.utils.various.ThreadManager;

/**
 * Saves the text of an uncaught exception to a file (then lets the previous handler go on), and
 * uploads the saved ones on the next start through the monitor log upload, deleting them.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private String channelName = "";
    private String channelVersion = "";

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skips registering again when already installed; otherwise the handler would record
        // itself as the previous one and call itself endlessly on a crash.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public void init(String channelName, String channelVersion) {
        // These labels go only into the text of crash files written afterwards; uploads use the
        // arguments passed to tryReportLog.
        this.channelName = channelName;
        this.channelVersion = channelVersion;
    }

    private File getCrashDir() {
        return new File(context.getFilesDir(), "fusion_crash");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (context != null) {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            // Millisecond timestamps give two crashes in the same second different file names.
            String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
            String text = "channel:" + channelName + " " + channelVersion + "\nthread:" + thread.getName() + "\n" + sw;
            // The file is written on the crashing thread before handing over, since the previous
            // handler may end the process.
            FileIOUtils.writeFileFromString(new File(getCrashDir(), "crash_" + time + ".log").getAbsolutePath(), text);
        }
        // With no previous handler, the crash goes no further once the file is written.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    public void tryReportLog(final String channelName, final String channelVersion) {
        if (context == null) {
            return;
        }
        ThreadManager.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                File[] logs = getCrashDir().listFiles();
                // listFiles returns null when the directory does not exist, which means no crash
                // was ever saved.
                if (logs == null) {
                    return;
                }
                for (File log : logs) {
                    String text = FileIOUtils.readFile2String(log.getAbsolutePath());
                    if (text != null) {
                        Map<String, String> data = new HashMap<>();
                        data.put("event", "crash");
                        data.put("channel_name", channelName);
                        data.put("channel_version", channelVersion);
                        data.put("log", text);
                        RhaRequest.uploadMonitorLog(data);
                    }
                    // Each file is deleted after one attempt, even when reading gave null, so a
                    // later start does not send it again.
                    log.delete();
                }
            }
        });
    }
}
