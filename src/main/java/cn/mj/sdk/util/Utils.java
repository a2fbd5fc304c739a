/*
 * Static helpers for the login and register screens: reading the app label, throttling taps,
 * making an eight-character random name or password, and regex checks on ID, phone, username and
 * password input. Each check rejects null, and because String.matches is used the pattern must
 * cover the whole string.
 */
package cn.mj.sdk.util;

import android.content.Context;
import android.os.SystemClock;

import java.util.Random;

/**
 * 校验与杂项
 */
public class Utils {
	private static final long FAST_CLICK_MS = 1000;
	/**
	 * Shared by every caller of isFastClick; zero means it has not been called yet.
	 */
	private static long lastClickTime;
	private static final String LETTERS = "abcdefghijkmnpqrstuvwxyz";
	private static final String DIGITS = "23456789";

	public static String getAppName(Context context) {
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	/** @return true when the previous call was less than a second ago */
	public static boolean isFastClick() {
		long now = SystemClock.elapsedRealtime();
		// The first call always returns false. The time is stored even on a fast call, so calls at
		// 0, 600 and 1200 ms are all fast after the first, because each gap is under 1000 ms.
		boolean fast = lastClickTime != 0 && now - lastClickTime < FAST_CLICK_MS;
		lastClickTime = now;
		return fast;
	}

	/** 8 chars: a letter first, then letters and digits with at least one digit */
	public static String getRandomUserNameOrPassword() {
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		sb.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
		// Picks one position from 1 to 7 that is always a digit, so the result holds at least one
		// digit; every other position after the first letter is a digit or a letter with even
		// odds.
		int digitAt = 1 + random.nextInt(7);
		for (int i = 1; i < 8; i++) {
			if (i == digitAt || random.nextBoolean()) {
				sb.append(DIGITS.charAt(random.nextInt(DIGITS.length())));
			} else {
				sb.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
			}
		}
		return sb.toString();
	}

	/** 18-char ID number, the last one may be X */
	public static boolean idNumberValidation(String idNumber) {
		// Only the shape is checked: 17 digits, then a digit or an X in either case.
		return idNumber != null && idNumber.matches("\\d{17}[\\dXx]");
	}

	/** 11-digit mobile number starting with 1 */
	public static boolean phoneValidation(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	/** 5-20 letters or digits */
	public static boolean usernameValidationForLogin(String userName) {
		return userName != null && userName.matches("[A-Za-z0-9]{5,20}");
	}

	/** 5-20 letters and digits, both present */
	public static boolean usernameValidationForRegister(String userName) {
		return userName != null && userName.matches("(?=.*[A-Za-z])(?=.*\\d)[A-Za-z0-9]{5,20}");
	}

	/** 6-20 letters or digits */
	public static boolean passwordValidation(String password) {
		return password != null && password.matches("[A-Za-z0-9]{6,20}");
	}
}
