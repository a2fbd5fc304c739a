/*
 * Encrypts text to Base64 and back with one fixed key and IV. Each call builds a fresh Cipher
 * through cipher(mode), so instances hold no state and calls never share a cipher object. Any
 * failure in either direction is printed and returned as null, unlike the "" returned for empty
 * input, so callers must check for both.
 */
package cn.mj.sdk.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密 of the saved-account file: AES/CBC/PKCS5Padding, text form Base64.
 * An empty or null text gives "".
 */
public class AesUtil {
	/**
	 * Both arrays are 16 bytes, so the key selects AES-128 and the IV fills exactly one block;
	 * changing either makes previously saved text undecryptable.
	 */
	private static final byte[] KEY = "mj_sdk_user_dat!".getBytes(StandardCharsets.UTF_8);
	private static final byte[] IV = "user_dat_vector!".getBytes(StandardCharsets.UTF_8);

	public AesUtil() {
	}

	public String getEncString(String plain) {
		if (TextUtils.isEmpty(plain)) {
			return "";
		}
		try {
			byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
			// NO_WRAP keeps the output on a single line; decoding with DEFAULT accepts that form
			// as well.
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getDesString(String cipherText) {
		if (TextUtils.isEmpty(cipherText)) {
			return "";
		}
		try {
			// A wrong padding or text made with another key throws inside doFinal and ends in the
			// null return.
			byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(cipherText, Base64.DEFAULT));
			return new String(out, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
		return cipher;
	}
}
