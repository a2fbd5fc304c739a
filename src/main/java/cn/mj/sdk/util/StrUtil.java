/*
 * Forwards each call unchanged to fusion.mj.communal.utils.various.StrUtil, so every result,
 * including on null input, is whatever that class returns.
 */
package cn.mj.sdk.util;

/**
 * 字符串工具 (one implementation: fusion.mj.communal.utils.various.StrUtil)
 */
public class StrUtil {

	public static String getEvenStr(String s) {
		return fusion.mj.communal.utils.various.StrUtil.getEvenStr(s);
	}

	public static String encode(String s) {
		return fusion.mj.communal.utils.various.StrUtil.encode(s);
	}

	public static String decode(String s) {
		return fusion.mj.communal.utils.various.StrUtil.decode(s);
	}
}
