/*
 * Hashes UTF-8 text with MD5 and returns 32 lowercase hex digits; a missing algorithm or encoding
 * becomes IllegalStateException.
 */
package com.callerix.cloudclassroom_dlyxx.tools;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * UTF-8 文本的 MD5，32 位小写十六进制
	 */
	public static String toMd5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// OR-ing with 0x100 forces three hex digits, so substring(1) keeps exactly two.
				// For example, 0x0a becomes "10a", then "0a".
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
