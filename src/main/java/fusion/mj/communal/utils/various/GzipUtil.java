/*
 * Converts strings to and from a text form of gzip data. compress encodes the string as UTF-8,
 * gzips it and Base64-encodes the result; uncompress reverses those steps, so it expects input in
 * that same format.
 */
package fusion.mj.communal.utils.various;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * description :  Gzip是一种数据压缩格式
 */
public class GzipUtil {
    private static final String TAG = "GzipUtil";

    /** 压缩字符串,经过压缩base64的字符串 */
    public static String compress(String unzip) {
        // Null or empty input returns null rather than an encoded empty gzip stream.
        if (unzip == null || unzip.length() == 0) {
            return null;
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        GZIPOutputStream gos = null;
        try {
            gos = new GZIPOutputStream(os);
            gos.write(unzip.getBytes("utf-8"));
            // Closing the gzip stream writes its trailer into os, so os must not be read before
            // this point. On IOException the partial bytes are still encoded.
            gos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // NO_PADDING drops trailing '=' characters; without NO_WRAP, long output still contains
        // line breaks, which decode accepts.
        return Base64.encodeToString(os.toByteArray(), Base64.NO_PADDING);
    }

    /** 解压字符串 */
    public static String uncompress(String zipStr) {
        if (TextUtils.isEmpty(zipStr)) {
            return null;
        }
        // Only IOException is caught below, so input that is not valid Base64 throws
        // IllegalArgumentException to the caller.
        byte[] b = Base64.decode(zipStr, Base64.NO_PADDING);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(b);

        GZIPInputStream gzip = null;
        try {
            gzip = new GZIPInputStream(in);
            byte[] buffer = new byte[256];
            int len = -1;
            // read returns -1 at end of stream. A corrupt stream is logged, and whatever was
            // already inflated is returned, possibly an empty string.
            while ((len = gzip.read(buffer)) >= 0) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            Log.e(TAG, "e = " + Log.getStackTraceString(e));
        } finally {
            try {
                out.close();
                if (gzip != null){
                    gzip.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "e = " + Log.getStackTraceString(e));
            }
        }
        return new String(out.toByteArray(), Charset.forName("utf-8"));
    }
}
