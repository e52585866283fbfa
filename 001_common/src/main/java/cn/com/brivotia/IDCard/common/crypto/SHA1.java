/*
 * Returns the 20-byte SHA-1 digest of a whole byte array.
 */
package cn.com.brivotia.IDCard.common.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digest.
 */
public class SHA1 {

	public static byte[] encodeBytes(byte[] data) {
		try {
			// A new digest is made per call, so concurrent callers never share state.
			return MessageDigest.getInstance("SHA-1").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
