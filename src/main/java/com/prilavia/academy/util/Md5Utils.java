/*
 * Hashes a string's bytes in the given charset with MD5 and writes the digest as lowercase hex,
 * two characters per byte, optionally upper-cased.
 */
package com.prilavia.academy.util;

import java.security.MessageDigest;

public class Md5Utils {
	private static final String[] hexDigits = { "0", "1", "2", "3", "4", "5", "6",
			"7", "8", "9", "a", "b", "c", "d", "e", "f" };

	/**
	 * 只处理那种能用 byte[] 表示的字符串；计算失败时返回原字符串
	 */
	public static String md5(String str, String encode, boolean toUpper) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(str.getBytes(encode));
			str = toHexString(md5.digest());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return toUpper ? str.toUpperCase() : str;
	}

	private static String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			sb.append(byteToHex(b[i]));
		}
		return sb.toString();
	}

	/**
	 * byte to hexString,每位是 0x00~ff 范围内
	 */
	private static String byteToHex(byte b) {
		int value = b;
		// Java bytes are signed, so adding 256 maps -1 to 255. That gives d1 = 15 and d2 = 15, the
		// pair "ff".
		if (value < 0)
			value += 256;
		int d1 = value / 16;
		int d2 = value % 16;
		return hexDigits[d1] + hexDigits[d2];
	}
}
