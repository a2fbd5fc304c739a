/*
 * Records a timestamped trail of SDK calls in one file, sdk.bin, under the app cache directory. A
 * caller gets the shared instance and calls init once with a Context. Init picks the directory and
 * empties any old log. The caller then calls write with one of the label constants at each SDK
 * event. Write hands the work to ThreadManager's disk IO executor, which formats the time and
 * appends one record through a synchronized method. The directory path is held in the static
 * INFO_DIR, which every clear and write reads.
 */
package fusion.mj.communal.business;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import fusion.mj.communal.utils.various.ThreadManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class SdkChecker {

    /**
     * getLogFile joins this name with INFO_DIR, so clear and write both act on the same file.
     */
    private static final String FILE_NAME = "sdk.bin";
    /**
     * Ends each record, so the file is a run of records with no line breaks between them.
     */
    private static final String departStr = ";";
    /**
     * Separates a record's label from its timestamp.
     */
    private static final String departTimeStr = "_";

    // 输出内容字段
    public static final String SDK_INIT = "1.init    初始化动作";
    public static final String SDK_LOGIN = "2.login    登录动作";
    public static final String SDK_PAY = "3.pay    支付动作";
    public static final String SDK_LOGOUT = "4.logout    登出接口";
    public static final String SDK_COLLECT_DATA = "5.submitData    游戏数据采集";
    public static final String SDK_ON_ACTIVITY_RESULT = "6.onActivityResult    生命周期onActivityResult";
    public static final String SDK_ON_CONFIGURATION_CHANGED = "7.onConfigurationChanged    生命周期onConfigurationChanged";


    public static final String SDK_ON_RESUME = "8.onResume    生命周期onResume";
    public static final String SDK_ON_PAUSE = "9.onPause    生命周期onPause";
    public static final String SDK_ON_START = "10.onStart    生命周期onStart";
    public static final String SDK_ON_RESTART = "11.onRestart    生命周期onRestart";
    public static final String SDK_ON_STOP = "12.onStop    生命周期onStop";
    public static final String SDK_ON_DESTROY = "13.onDestroy    生命周期onDestroy";
    public static final String SDK_ON_NEW_INTENT = "14.onNewIntent    onNewIntent接口";
    public static final String SDK_ON_REQUEST_PERMISSIONS_RESULT = "15.onRequestPermissionsResult    onRequestPermissionsResult接口";
    public static final String SDK_ON_WINDOW_FOCUS_CHANGED = "16.onWindowFocusChanged    onWindowFocusChanged接口";
    public static final String SDK_ON_BACK_PRESSED = "17.onBackPressed    onBackPressed接口";
    public static final String SDK_ON_APPLICATION_ATTACH_BASE_CONTEXT = "18.onApplicationAttachBaseContext    onApplicationAttachBaseContext接口";
    public static final String SDK_ON_APPLICATION_ON_CREATE = "19.onApplicationCreate    onApplicationCreate接口";
    public static final String SDK_ON_APPLICATION_CONFIGURATION_CHANGED = "20.onApplicationConfigurationChanged    onApplicationConfigurationChanged接口";
    public static final String SDK_ON_APPLICATION_TERMINATE = "21.onApplicationTerminate    onApplicationTerminate接口";


    public static final String SDK_CHECK_REAL_NAME_INFO = "22.checkRealNameInfo    checkRealNameInfo接口";
    public static final String SDK_UPLOAD_ACCOUNT_TIMES = "23.uploadAccountTimes    uploadAccountTimes接口";
    public static final String SDK_ON_GET_REAL_NAME_INFO = "24.onGetRealNameInfo    onGetRealNameInfo接口";
    public static final String SDK_EXIT = "25.EXIT    退出接口";


    /**
     * Only init assigns this, and getLogFile reads it on every clear and write, so init has to run
     * first for the log to land in the cache directory.
     */
    public static String INFO_DIR = "";
    public static String TAG = "naf_http:" + SdkChecker.class.getSimpleName();
    /**
     * Volatile so that the double-checked lock in getInstence publishes a fully built instance.
     */
    private static volatile SdkChecker instance;
    SimpleDateFormat dateFormat;

    /**
     * Builds the instance lazily; the second null check inside the lock stops two racing threads
     * from each creating one.
     */
    public static SdkChecker getInstence() {
        if (instance == null) {
            synchronized (SdkChecker.class) {
                if (instance == null) {
                    instance = new SdkChecker();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        String cachePath;
        // External cache is used when storage is mounted or built in and its cache dir is there.
        // Otherwise the internal cache dir is used.
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable())
                && context.getExternalCacheDir() != null) {
            cachePath = context.getExternalCacheDir().getAbsolutePath();
        } else {
            cachePath = context.getCacheDir().getAbsolutePath();
        }
        INFO_DIR = cachePath;
        // Empties a log left by an earlier run, so the file holds only records made after this
        // init.
        clear();
    }

    /**
     * Created on first use with the device default locale; the pattern gives a 19-character date
     * and time to the second.
     */
    SimpleDateFormat getDateFormat() {
        if (dateFormat == null) {
            synchronized (SdkChecker.class) {
                if (dateFormat == null) {
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                }
            }
        }
        return dateFormat;
    }

    /**
     * Makes sure the directory exists before returning the handle; the file itself is not created
     * here.
     */
    private File getLogFile() {
        makeFileDir(INFO_DIR);
        return new File(INFO_DIR, FILE_NAME);
    }

    public void clear() {
        FileWriter writer = null;
        try {
            File file = getLogFile();
            // A missing file needs no clearing; write creates it later.
            if (!file.exists()) {
                Log.d(TAG, "clear path is not exists" + file.getAbsolutePath());
                return;
            }

            // Opening with append set to false truncates the file to zero length; the empty write
            // adds nothing.
            writer = new FileWriter(file, false);
            writer.write("");

        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "clear IOException err:" + e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "clear Exception err:" + e.getMessage());
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                Log.d(TAG, "clear IOException222 ex:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns at once; the record is built on the disk IO thread, so its timestamp is when the
     * task runs, not when write was called.
     */
    public void write(final String prefix, final Context context) {
        ThreadManager.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                String now = getDateFormat().format(new Timestamp(System.currentTimeMillis()));
                // For SDK_LOGIN the record is the login label, an underscore, the formatted time
                // and a semicolon.
                StringBuilder record = new StringBuilder(prefix).append(departTimeStr).append(now).append(departStr);
                SdkChecker.this.write(record.toString());
            }
        });
    }

    /**
     * Synchronized on the single instance, so one append finishes before the next one starts.
     */
    private synchronized void write(String text) {
        RandomAccessFile accessFile = null;
        try {
            File file = getLogFile();
            // Mode rw creates the file when it is missing, so the exists check below then passes.
            accessFile = new RandomAccessFile(file, "rw");
            if (file.exists()) {
                long fileLength = file.length();
                // With 40 bytes already in the file, the pointer moves to offset 40 and the new
                // record starts there.
                accessFile.seek(fileLength);
                // Setting the length to the current length leaves the file size unchanged.
                accessFile.setLength(fileLength);
                // getBytes uses the platform default charset, so each Chinese character in a label
                // takes several bytes.
                accessFile.write(text.getBytes());
            }
        } catch (FileNotFoundException e) {
            Log.d(TAG, "write FileNotFoundException err:" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG, "write IOException err:" + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (accessFile != null) {
                    accessFile.close();
                }
            } catch (IOException e) {
                Log.d(TAG, "write IOException222 err:" + e.getMessage());
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns true when the directory already exists or mkdirs creates it along with its parents.
     * Returns false when creation fails or throws.
     */
    private synchronized static boolean makeFileDir(String filePath) {
        boolean flag = false;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                flag = file.mkdirs();
            } else {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

}
