/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as hex text. Both checked
 * exceptions are rethrown as RuntimeException, and a null input throws NullPointerException.
 */
package com.calneno.cn.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 加密（密码），结果为 32 位小写十六进制
 */
public class MD5 {

	public static String crypt(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops a negative byte from sign-extending, so -1 becomes 255
				// and prints as "ff". %02x pads 10 to "0a", which keeps every byte at two
				// characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
