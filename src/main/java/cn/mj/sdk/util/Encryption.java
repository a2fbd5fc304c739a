/*
 * Both methods pass data and key unchanged to the fusion layer's Encryption and return its result;
 * nothing is kept here.
 */
package cn.mj.sdk.util;

/**
 * 加解密 (one implementation: fusion.mj.communal.utils.encode.Encryption)
 */
public class Encryption {

	public static String encrypt(String data, String key) {
		return fusion.mj.communal.utils.encode.Encryption.encrypt(data, key);
	}

	public static String decrypt(String data, String key) {
		return fusion.mj.communal.utils.encode.Encryption.decrypt(data, key);
	}
}
