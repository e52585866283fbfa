/*
 * Supplies the HMAC-SHA1 step whose hash TOTPUtil and ORCAUtil pass to truncation.
 */
package cn.com.brivotia.IDCard.common.util;

import cn.com.brivotia.IDCard.common.crypto.HMACSHA1;

/**
 * HOTP building blocks (RFC 4226).
 */
public class HOTPUtil {

	public static byte[] hmac_sha1(byte[] key, byte[] text) {
		return HMACSHA1.hmacsha1(key, text);
	}
}
