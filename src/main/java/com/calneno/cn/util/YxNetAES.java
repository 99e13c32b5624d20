/*
 * Encrypts and decrypts message text with AES in CBC mode under a fixed key and IV, and carries
 * the ciphertext as single-line Base64. The lazily created singleton holds no cipher state,
 * because each call builds its own Cipher.
 */
package com.calneno.cn.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 报文加解密：请求体和返回体都用 AES/CBC/PKCS5Padding 加密，再转成 Base64 文本（不换行）。
 */
public class YxNetAES {
	// 固定密钥和向量，各 16 字节
	private static final byte[] KEY = "YxNetAES-Key-016".getBytes();
	/**
	 * getBytes() without a charset uses the platform's default encoding for these constants.
	 */
	private static final byte[] IV = "YxNetAES-IV--016".getBytes();
	private static final String MODE = "AES/CBC/PKCS5Padding";

	private static YxNetAES instance;

	private YxNetAES() {
	}

	public static synchronized YxNetAES getInstance() {
		if (instance == null) {
			instance = new YxNetAES();
		}
		return instance;
	}

	/** 明文（UTF-8）加密成 Base64 文本 */
	public String Encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance(MODE);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
		// PKCS5 padding rounds up to whole 16-byte blocks. For example, 5 bytes of text give 16
		// bytes of ciphertext, which Base64 turns into 24 characters.
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	/** Base64 密文解密成明文；null 或坏数据抛异常 */
	public String Decrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance(MODE);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
		// trim strips surrounding whitespace or line breaks from the received text before Base64
		// decoding. The decrypted bytes are read back as UTF-8, matching Encrypt.
		return new String(cipher.doFinal(Base64.decode(text.trim(), Base64.NO_WRAP)), "UTF-8");
	}
}
