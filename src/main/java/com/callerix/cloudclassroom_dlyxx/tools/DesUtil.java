/*
 * Encrypts and decrypts text as UTF-8 bytes with DES in ECB mode and PKCS5 padding, carrying the
 * cipher text as single-line Base64. Each call builds a new Cipher from the first eight UTF-8
 * bytes of the key, so calls share no cipher state.
 */
package com.callerix.cloudclassroom_dlyxx.tools;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 学习记录同步数据的加解密（与服务端约定：DES/ECB/PKCS5Padding，密钥取"CloudStudy"的前8个字节，Base64 不换行）
 */
public class DesUtil {
	private static final String KEY = "CloudStudy";

	public static String encrypt(String data) throws Exception {
		return Base64.encodeToString(cipher(KEY, Cipher.ENCRYPT_MODE).doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String decrypt(String data) throws Exception {
		return decrypt(KEY, data);
	}

	/**
	 * 以 key 的前8个字节解密 Base64 文本
	 */
	static String decrypt(String key, String data) throws Exception {
		// Malformed Base64, or text encrypted under another key, makes decode or doFinal throw,
		// and the exception goes to the caller.
		return new String(cipher(key, Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
	}

	private static Cipher cipher(String key, int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// Only bytes 0 to 7 of the key are used. A key shorter than eight UTF-8 bytes makes
		// SecretKeySpec throw.
		cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), 0, 8, "DES"));
		return cipher;
	}
}
