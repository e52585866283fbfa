/*
 * Returns the 32-byte SHA-256 digest of a whole byte array in one call.
 */
package cn.com.brivotia.IDCard.common.crypto.hash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 digest.
 */
public class SHA256 {

	public static byte[] digest(byte[] data) {
		try {
			// A fresh MessageDigest per call, because instances keep state and cannot be shared.
			return MessageDigest.getInstance("SHA-256").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
