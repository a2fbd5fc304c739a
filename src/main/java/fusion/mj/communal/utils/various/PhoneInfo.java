/*
 * Gathers device facts for requests. Two values are made once and kept in the bqi_user_shell
 * preferences: the local UUID, whose MD5 is the device code, and a tracking value derived from
 * that code. The identifier getters check the static is_open flag first and turn null results and
 * exceptions into "". The OAID is only read from OaidUtils, so it stays "" until that lookup has
 * finished.
 */
package fusion.mj.communal.utils.various;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

import fusion.mj.communal.utils.EmulatorCheck;
import fusion.mj.communal.utils.encode.MD5Provider;

/**
 * Device facts for the request head. The device identifiers (IMEI, IMSI, MAC, serial, Android id) are
 * only read once is_open says so (set at login); before that they are "".
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class PhoneInfo {
    // Public and static, so one assignment opens every identifier getter for the whole process;
    // nothing here sets it back.
    public static boolean is_open = false;
    // Read once, when the class loads.
    public static String model = Build.MODEL;
    public static String brand = Build.BRAND;
    public static String androidVersion = Build.VERSION.RELEASE;

    private static PhoneInfo instance;
    private final Context context;
    public int androidLevel = Build.VERSION.SDK_INT;

    private PhoneInfo(Context context) {
        this.context = context;
    }

    public static synchronized PhoneInfo getInstance(Context context) {
        if (instance == null) {
            // Stores the application context, so only the first caller's context matters and no
            // Activity is held.
            instance = new PhoneInfo(context.getApplicationContext());
        }
        return instance;
    }

    private SharedPreferences sp() {
        return context.getSharedPreferences("bqi_user_shell", Context.MODE_PRIVATE);
    }

    private TelephonyManager tm() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getIMEI() {
        if (!is_open) return "";
        try {
            // getDeviceId needs the phone-state permission; without it a SecurityException is
            // thrown and caught as "".
            String imei = tm().getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public String getIMSI() {
        if (!is_open) return "";
        try {
            String imsi = tm().getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    public String getOAID() {
        return OaidUtils.oaid;
    }

    public String getMac() {
        if (!is_open) return "";
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // A null WifiManager throws NullPointerException here, which the catch also turns into
            // "".
            String mac = wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public String getSerial() {
        if (!is_open) return "";
        return Build.SERIAL;
    }

    public String getSerialNumber() {
        if (!is_open) return "";
        try {
            // From Android O the serial comes from Build.getSerial, which throws when the
            // phone-state permission is missing; the catch maps that to "".
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
        } catch (Exception e) {
            return "";
        }
    }

    public String getAndroid_Id() {
        if (!is_open) return "";
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** a UUID made once and kept in the SDK's preferences */
    public synchronized String getUuidstr() {
        // synchronized so that two threads cannot both find no value and store different UUIDs.
        // apply updates the in-memory preferences at once, so the next read sees the value before
        // it reaches disk.
        String uuid = sp().getString("local_uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            sp().edit().putString("local_uuid", uuid).apply();
        }
        return uuid;
    }

    /** the device code: the MD5 of the local UUID, stable for the install */
    public String getDeviceInfo() {
        // Changes only when the stored UUID does, for example after the app's data is cleared.
        return MD5Provider.md5string(getUuidstr());
    }

    public String getUtma() {
        return generateUtma();
    }

    /** the tracking id, made once (MD5 of the device code and the time) and then kept */
    public synchronized String generateUtma() {
        String utma = sp().getString("utma", "");
        if (TextUtils.isEmpty(utma)) {
            // The 32 hex digits of the device code followed by the current millisecond count are
            // hashed again to 32 hex digits, then stored, so later calls return the same value.
            utma = MD5Provider.md5string(getDeviceInfo() + System.currentTimeMillis());
            sp().edit().putString("utma", utma).apply();
        }
        return utma;
    }

    public String getResolution() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width, then height, in pixels for the current orientation, such as 1080*2340 in
        // portrait.
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public String getIsEmulator() {
        // Any one sign is enough for "1": the qemu pipes, an emulator program, a fingerprint that
        // starts with generic, or a goldfish or ranchu hardware name.
        boolean emulator = EmulatorCheck.pingQemu() || EmulatorCheck.checkStaticBin()
                || Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
        return emulator ? "1" : "0";
    }

    public String getIsRoot() {
        // Looks for an su file in five fixed folders; the first one found returns "1".
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sbin/", "/vendor/bin/"}) {
            if (new File(dir + "su").exists()) {
                return "1";
            }
        }
        return "0";
    }

    public String getNetWorkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected network type other than Wi-Fi, mobile data included, is reported as
        // mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public String getOperator() {
        try {
            // Not gated by is_open; a missing TelephonyManager throws and is caught, and a null
            // name gives "".
            String name = tm().getSimOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /** no location permission is asked for, so none is sent */
    public String getLocation() {
        return "";
    }

    public String getAbi() {
        // Joined with commas in the device's preference order, for example arm64-v8a,armeabi-v7a.
        return TextUtils.join(",", Build.SUPPORTED_ABIS);
    }

    public String getLanguage() {
        // A BCP 47 tag such as zh-CN.
        return Locale.getDefault().toLanguageTag();
    }
}
