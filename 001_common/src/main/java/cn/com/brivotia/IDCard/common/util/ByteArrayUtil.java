/*
 * Cuts a byte array into its first and second 16-byte halves, and joins two arrays end to end.
 */
package cn.com.brivotia.IDCard.common.util;

/**
 * Byte Array Utility
 */
public class ByteArrayUtil {

	/**
	 * Copies bytes 0 to 15; input shorter than 16 bytes throws.
	 */
	public static byte[] getHign128bits(byte[] data) {
		byte[] x = new byte[16];
		System.arraycopy(data, 0, x, 0, 16);
		return x;
	}

	/**
	 * Copies bytes 16 to 31, so the input needs at least 32 bytes.
	 */
	public static byte[] getLow128bits(byte[] data) {
		byte[] x = new byte[16];
		System.arraycopy(data, 16, x, 0, 16);
		return x;
	}

	public static byte[] bytesCat(byte[] src, byte[] x) {
		byte[] ret = new byte[src.length + x.length];
		System.arraycopy(src, 0, ret, 0, src.length);
		System.arraycopy(x, 0, ret, src.length, x.length);
		return ret;

	}

}
