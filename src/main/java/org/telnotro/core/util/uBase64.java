/*
 * Converts between UTF-8 text and Base64. Decoding uses the MIME decoder and encoding the basic
 * one.
 */
package org.telnotro.core.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 编解码（UTF-8 文本）
 */
public class uBase64 {

	public static byte[] decode(byte[] bytes) {
		// The MIME decoder ignores line breaks and other characters outside the Base64 alphabet,
		// so wrapped input still decodes.
		return Base64.getMimeDecoder().decode(bytes);
	}

	public static String decode2String(byte[] bytes) {
		return new String(decode(bytes), StandardCharsets.UTF_8);
	}

	public static String decode2String(String s) {
		return decode2String(s.getBytes(StandardCharsets.UTF_8));
	}

	public static String encode2String(String s) {
		// The output has no line breaks, unlike MIME-encoded text.
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}
}
