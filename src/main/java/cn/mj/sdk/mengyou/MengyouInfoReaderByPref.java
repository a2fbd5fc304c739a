/*
 * Reads values from this app's private "link_prefs" SharedPreferences file. getMengyouUser
 * assembles a MengyouUser from three keys. Its password is stored as ZipString text and decoded
 * before use, while the other getters return plain values with fixed defaults.
 */
package cn.mj.sdk.mengyou;

import android.content.Context;
import android.content.SharedPreferences;

public class MengyouInfoReaderByPref {
    public static String getMengyouDev(Context context){
        return MengyouInfoReaderByPref.getString(context, "ls_dev", "");
    }

    public static MengyouUser getMengyouUser(Context context){
        MengyouUser user = new MengyouUser();
        user.setAccount(MengyouInfoReaderByPref.getString(context, "login_account", ""));
        // The stored password is Base64 text of a zip entry. A missing key decodes "" to "". Text
        // that is not valid Base64 makes Base64.decode throw IllegalArgumentException out of this
        // method.
        user.setPassword(ZipString.zipString2Json(MengyouInfoReaderByPref.getString(context, "login_pwd", "")));
        user.setNick(MengyouInfoReaderByPref.getString(context, "login_nickname", ""));
        return user;
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences("link_prefs", Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences("link_prefs", Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Both numeric getters fall back to 0 when the key is missing.
     */
    public static int getInt(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("link_prefs", Context.MODE_PRIVATE);
        return preferences.getInt(key, 0);
    }

    public static long getLong(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("link_prefs", Context.MODE_PRIVATE);
        return preferences.getLong(key, 0);
    }
}
