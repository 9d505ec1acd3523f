/*
 * DES-encrypts UTF-8 text into uppercase hex, and Decrypt turns the hex back into bytes before
 * decrypting. Both build a fresh cipher on each call from the caller's key bytes.
 */
package org.telnotro.core.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加解密，密文为十六进制
 */
public class uDes {

	public static byte[] hex2byte(String hex) {
		// Each two hex characters make one byte, and an odd trailing character is ignored; e.g.
		// "0A1" gives the single byte 0x0A.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	public static String Encrypt(String text, byte[] key) {
		try {
			// PKCS5 padding rounds the data up to a multiple of 8 bytes, so the hex length is a
			// multiple of 16; e.g. 5 bytes of text give 8 bytes, which is 16 hex characters.
			byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : out) {
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			// Checked failures such as a bad key or bad padding are rethrown as unchecked
			// exceptions.
			throw new RuntimeException(e);
		}
	}

	public static String Decrypt(String hex, byte[] key) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(hex2byte(hex)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Cipher cipher(int mode, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec uses the first 8 bytes of key and throws if fewer are given.
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
		return cipher;
	}
}
