/*
 * Every call fetches ApplicationInfo with GET_META_DATA again, so nothing is cached. A missing
 * package, or an app without meta-data, gives a null bundle, which each getter maps to its
 * fallback.
 */
package fusion.mj.communal.utils.various;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's meta-data and package info.
 */
public class ManifestUtil {

    private static Bundle getMetaData(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** @return the value as text (numbers too), or "" when missing */
    public static String getMetaString(Context context, String key) {
        Bundle metaData = getMetaData(context);
        // Uses get rather than getString, so values of other types count too: an integer meta-data
        // value 123 comes back as "123".
        Object value = metaData == null ? null : metaData.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public static boolean getMetaBoolean(Context context, String key, boolean def) {
        Bundle metaData = getMetaData(context);
        // A key that holds a value that is not a boolean also yields def, since Bundle.getBoolean
        // returns the default on a type mismatch.
        return metaData == null ? def : metaData.getBoolean(key, def);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
