/*
 * Tells whether text is a scheme, "://" and a non-empty authority, with no whitespace anywhere;
 * null gives false.
 */
package fusion.mj.communal.utils.various;

import java.util.regex.Pattern;

public class RegexUtils {
    private static final Pattern URL = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://[^\\s/?#]+[^\\s]*$");

    public static boolean isURL(CharSequence input) {
        return input != null && URL.matcher(input).matches();
    }
}
