package cn.com.brivotia.IDCard.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Challenge-response passwords (OCRA, RFC 6287) over HMAC-SHA1, with the suite
 * "OCRA-1:HOTP-SHA1-d:QA64-T1M" (d the number of digits): DataInput is the suite text, a 0x00
 * byte, the challenge bytes zero-padded to 128 bytes, then the time factor as 8 big-endian bytes.
 */
public class ORCAUtil {

	public static String calcORCAPassword(byte[] seed, byte[] challenge, long timeFactor, int digits) {
		return TOTPUtil.truncate(HOTPUtil.hmac_sha1(seed,
				dataInput("OCRA-1:HOTP-SHA1-" + digits + ":QA64-T1M", challenge, timeFactor)), digits);
	}

	/**
	 * suite || 0x00 || challenge padded to 128 bytes || time factor
	 */
	public static byte[] dataInput(String suite, byte[] challenge, long timeFactor) {
		if (challenge.length > 128) {
			throw new IllegalArgumentException("challenge longer than 128 bytes");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(suite.getBytes("UTF-8"));
			out.write(0);
			byte[] q = new byte[128];
			System.arraycopy(challenge, 0, q, 0, challenge.length);
			out.write(q);
			out.write(TOTPUtil.longToBytes(timeFactor));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
