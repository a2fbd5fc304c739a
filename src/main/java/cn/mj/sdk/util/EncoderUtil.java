/*
 * Forwards its argument to MD5Provider.md5string and returns that result unchanged.
 */
package cn.mj.sdk.util;

import fusion.mj.communal.utils.encode.MD5Provider;

/**
 * MD5 (32 lower-case hex chars; one implementation: MD5Provider)
 */
public class EncoderUtil {

	public static String encodeByMD5(String s) {
		return MD5Provider.md5string(s);
	}
}
