/*
 * Reports whether an active network is connected, and fetches the caller's public IP from a web
 * endpoint. getIPFromNet blocks for up to 5 s per connect or read, so it belongs on a worker
 * thread; Android throws when network I/O runs on the main thread.
 */
package fusion.mj.communal.utils.various;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetWorkUtils {
    /**
     * Captures the value of the first "cip" key and allows spaces around the colon: ..."cip" :
     * "x"... gives x, and an empty value gives "".
     */
    private static final Pattern CIP = Pattern.compile("\"cip\"\\s*:\\s*\"([^\"]*)\"");

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager, or no active network, counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Blocking GET of the IP service, whose answer holds {"cip":"&lt;ip&gt;",...}.
     *
     * @return the client IP, or "" when it can't be had
     */
    public static String getIPFromNet(Context context, String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Each timeout is 5 s; when one expires, the exception is logged and "" is returned.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            is.close();
            Matcher m = CIP.matcher(bos.toString("UTF-8"));
            // The whole body is read before matching, so the key may sit anywhere in it; a body
            // without the key yields "".
            return m.find() ? m.group(1) : "";
        } catch (Exception e) {
            FLogger.Ex("f_sdk", e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
