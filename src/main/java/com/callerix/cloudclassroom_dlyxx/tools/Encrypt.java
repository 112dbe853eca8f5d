package com.callerix.cloudclassroom_dlyxx.tools;

public class Encrypt {

	/**
	 * DES 解密，密钥为 key 的前8个字节（同 DesUtil）
	 */
	public static String decrypt(String key, String data) throws Exception {
		return DesUtil.decrypt(key, data);
	}
}
