/*
 * Gathers device, network and app details as strings for other SDK code. Each getter reads one
 * system service, Build field or resource, and where the call is guarded it maps null or a thrown
 * exception to "". getDeviceCode hashes an identifier with EncoderUtil, and setNoticeState stores
 * a flag through SpUtils.
 */
package cn.mj.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.UUID;

/**
 * 设备信息 (each getter answers "" when the value cannot be read)
 */
public class PhoneInfoUtil {

	/** Android version, e.g. "14" */
	public static String getPhoneSystem() {
		return Build.VERSION.RELEASE;
	}

	/** "wifi", "mobile", or "" without a network */
	public static String getNet(Context context) {
		try {
			// getActiveNetworkInfo gives null when no network is connected; any type other than
			// Wi-Fi, Ethernet included, is reported as "mobile".
			NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if (info == null) {
				return "";
			}
			return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
		} catch (Exception e) {
			return "";
		}
	}

	/** The network operator's name */
	public static String getOper(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// If there is no telephony service, tm is null and the resulting NullPointerException
			// is caught, giving "".
			return nonNull(tm.getNetworkOperatorName());
		} catch (Exception e) {
			return "";
		}
	}

	/** The country of the device's locale */
	public static String getLocation(Context context) {
		// This is the country of the default Locale, not the device's position.
		return Locale.getDefault().getCountry();
	}

	/** The app's version code */
	public static String getVersionCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// versionCode is the int field; e.g. 12 becomes "12".
			return String.valueOf(info.versionCode);
		} catch (Exception e) {
			return "";
		}
	}

	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getImeiCode(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Without the phone-state permission getDeviceId throws SecurityException, which ends
			// in "".
			return nonNull(tm.getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getMacAddress(Context context) {
		try {
			// The Wi-Fi service is taken from the application context; getConnectionInfo may
			// return null, which also gives "".
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm.getConnectionInfo();
			return info == null ? "" : nonNull(info.getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	/** A device code: the MD5 of ANDROID_ID, or of a random UUID when there is none (callers cache it) */
	@SuppressLint("HardwareIds")
	public static String getDeviceCode(Context context) {
		String androidId = null;
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(androidId)) {
			// The UUID fallback is new on every call, so the result changes between calls unless a
			// caller caches it.
			androidId = UUID.randomUUID().toString();
		}
		// Hashing gives a code of fixed length whatever the length of the input.
		return EncoderUtil.encodeByMD5(androidId);
	}

	/** Screen size in px, "width*height" */
	public static String getDisplay(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	/** The device model */
	public static String getPhoneType() {
		return Build.MODEL;
	}

	/** Remembers whether the player turned notices on */
	public static void setNoticeState(Context context, boolean open) {
		// Stored under "notice_state" in the shared preference file, where SpUtils.getBooleanValue
		// can read it back.
		SpUtils.setBooleanValue(context, "notice_state", open);
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
