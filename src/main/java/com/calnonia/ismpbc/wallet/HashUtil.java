/*
 * Turns a string into a SHA-1 digest, as raw bytes or as Base64 text, by first narrowing each char
 * to one byte and then running the JDK SHA-1 MessageDigest.
 */
package com.calnonia.ismpbc.wallet;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 提供消息摘要的简单方法
 */
public class HashUtil {

	/**
	 * Keeps only the low 8 bits of each char, so the array is as long as the char count; 'A'
	 * (0x41) gives 0x41, while a char above 0xFF loses its high byte.
	 */
	public static byte[] toBytes(String string) {
		int len = string.length();
		byte[] res = new byte[len];

		for (int i = 0; i < len; i++) {
			int c = string.charAt(i);
			res[i] = (byte) c;
		}
		return res;
	}

	/**
	 * 直接返回sha1字节数组
	 */
	public static byte[] sha1Bytes(String string) {
		return sha1(toBytes(string));
	}

	/**
	 * 得到sha1 base64
	 */
	public static String sha1Base64(String string) {
		byte[] b = sha1Bytes(string);
		return toBase64(b);
	}

	private static byte[] sha1(byte[] data) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			return digest.digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	private static String toBase64(byte[] b) {
		// NO_WRAP keeps the Base64 of a 20-byte SHA-1 digest as 28 characters on one line, with no
		// trailing newline.
		return Base64.encodeToString(b, Base64.NO_WRAP);
	}
}
