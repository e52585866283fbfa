package cn.com.brivotia.IDCard.common.util;

/**
 * Time-based passwords (RFC 6238) over HMAC-SHA1; the caller gives the time factor.
 */
public class TOTPUtil {

	private final static int[] DIGITS_POWER = { 1, 10, 100, 1000, 10000,
			100000, 1000000, 10000000, 100000000 };

	public static String generateTOTP(byte[] seed, long timeFactor, int digits) {
		return truncate(HOTPUtil.hmac_sha1(seed, longToBytes(timeFactor)), digits);
	}

	/**
	 * The dynamic truncation of RFC 4226, padded with leading zeros to digits.
	 */
	public static String truncate(byte[] hash, int digits) {
		int offset = hash[hash.length - 1] & 0xf;
		int binary = ((hash[offset] & 0x7f) << 24)
				| ((hash[offset + 1] & 0xff) << 16)
				| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
		String result = Integer.toString(binary % DIGITS_POWER[digits]);
		while (result.length() < digits) {
			result = "0" + result;
		}
		return result;
	}

	/**
	 * The 8-byte big-endian form of value.
	 */
	public static byte[] longToBytes(long value) {
		byte[] bytes = new byte[8];
		for (int i = 7; i >= 0; i--) {
			bytes[i] = (byte) value;
			value >>>= 8;
		}
		return bytes;
	}
}
