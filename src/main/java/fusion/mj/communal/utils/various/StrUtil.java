/*
 * Small string helpers: one picks every other character, and the other two are a Base64 encode and
 * decode over UTF-8 bytes that round-trip.
 */
package fusion.mj.communal.utils.various;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class StrUtil {

    /** the chars at indices 0, 2, 4, ... */
    public static String getEvenStr(String s) {
        StringBuilder sb = new StringBuilder();
        // For "abcde" the loop reads indices 0, 2 and 4 and returns "ace"; an empty string gives
        // an empty result.
        for (int i = 0; i < s.length(); i += 2) {
            sb.append(s.charAt(i));
        }
        return sb.toString();
    }

    /** Base64 of the UTF-8 bytes (null stays null) */
    public static String encode(String s) {
        if (s == null) {
            return null;
        }
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String s) {
        if (s == null) {
            return null;
        }
        // DEFAULT also accepts line-wrapped input. Malformed Base64 makes Base64.decode throw
        // IllegalArgumentException.
        return new String(Base64.decode(s, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
