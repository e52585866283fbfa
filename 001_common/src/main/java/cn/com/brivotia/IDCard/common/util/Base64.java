/*
 * Wraps java.util.Base64 for bytes and for text.
 */
package cn.com.brivotia.IDCard.common.util;

import java.io.IOException;

import cn.com.brivotia.IDCard.common.util.baes64.FormatException;

/**
 * Base64 codec; decoding skips line breaks.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static String encode(String data) throws IOException {
		// Uses the platform default charset, so the same text can encode differently on hosts with
		// another default.
		return encode(data.getBytes());
	}

	public static byte[] decode(String data) throws IOException {
		try {
			return java.util.Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			// Malformed input is rethrown as FormatException, keeping the JDK's message.
			throw new FormatException(e.getMessage());
		}
	}
}
