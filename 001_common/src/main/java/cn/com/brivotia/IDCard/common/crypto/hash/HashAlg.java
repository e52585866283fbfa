/*
 * Computes a SHA-256 digest by delegating to SHA256.digest and returning its result.
 */
package cn.com.brivotia.IDCard.common.crypto.hash;

/**
 * Normal hash
 *
 */
public class HashAlg {
	public static byte[] SHA256( byte[] data )
	{
		return SHA256.digest( data );
	}
}
