/*
 * Generates random nonnegative BigIntegers from a fresh SecureRandom on each call.
 */
package cn.com.brivotia.IDCard.common.generator;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * 随机数产生
 */
public class InfosecRadomGenerator implements RadomGenerator {
	private String  hashAlg = "SHA1"   ;
	private final int hashtime = 1;

	// 用SecureRandom产生40字节、最高字节为0的非负整数
	public BigInteger generateRandomNumber() {
		try {
			SecureRandom sr = new SecureRandom();
			byte[] radom = new byte[40];
			sr.nextBytes(radom);
			// Zeroing the leading byte keeps the big-endian value nonnegative and below 2^312.
			radom[0] = 0;

			return new BigInteger(radom);
		}
		catch(Exception e) {
			// Any failure returns null, which a caller such as ChallengeGenerator then
			// dereferences.
			return null;
		}
	}
}
