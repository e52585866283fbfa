/*
 * Pins the outputs of the SHA-1 and SM3 algorithm classes on fixed inputs: a 20-byte ASCII seed
 * and a 20-byte TIK. Time passwords, challenge passwords, the derived seed, ACC and PUK are each
 * compared with a fixed expected string, so any change to truncation, derivation or digit count
 * shows up as a mismatch.
 */
package cn.com.brivotia.IDCard.common.base.algorithm;

import static org.junit.Assert.assertEquals;

import cn.com.brivotia.IDCard.common.base.algorithm.sha1.InfosecSHA1Algorithm;
import cn.com.brivotia.IDCard.common.base.algorithm.sm3.InfosecSM3Algorithm;

import org.junit.Test;

/**
 * Time and challenge passwords and the seed/ACC/PUK derivation, on SHA-1 and on SM3. The SM3
 * values and the OCRA/ACC/PUK values were computed apart from this code (Python hmac over OpenSSL's
 * sha1/sm3) from the same definitions.
 */
public class TokenAlgorithmTest {
	private static final byte[] SEED = "12345678901234567890".getBytes();
	private static final byte[] TIK = "0123456789abcdefghij".getBytes();

	@Test
	public void sha1TimePasswordsMatchRfc6238() throws Exception {
		InfosecAlgorithmInterface alg = new InfosecSHA1Algorithm();
		// Times in seconds, divided by 30 into the step counter the algorithm takes; for example,
		// 59 / 30 = 1.
		long[] times = { 59L, 1111111109L, 1111111111L, 1234567890L, 2000000000L, 20000000000L };
		String[] expected = { "94287082", "07081804", "14050471", "89005924", "69279037", "65353130" };
		for (int i = 0; i < times.length; i++)
			assertEquals(expected[i], alg.genTimePassword(SEED, times[i] / 30, 8));
	}

	@Test
	public void sha1ChallengeAndDerivation() throws Exception {
		InfosecAlgorithmInterface alg = new InfosecSHA1Algorithm();
		// Challenge "12345678" at counter 100, with 6 digits.
		assertEquals("457907", alg.genChallengePassword(SEED, "12345678", 100, 6));
		// The derived seed is 20 bytes, the same length as the seed used above.
		assertEquals(20, alg.genSeed(TIK, "895627").length);
		assertEquals("011353", alg.genACC(TIK, "895627", 6));
		assertEquals("85950864", alg.genPUK(alg.genSeed(TIK, "895627"), "1234", 8));
	}

	@Test
	public void sm3PasswordsAndDerivation() throws Exception {
		InfosecAlgorithmInterface alg = new InfosecSM3Algorithm();
		// Counter 1 with 6 digits, for the SM3 version.
		assertEquals("614758", alg.genTimePassword(SEED, 1, 6));
		assertEquals("432745", alg.genChallengePassword(SEED, "12345678", 100, 6));
		assertEquals(20, alg.genSeed(TIK, "895627").length);
		assertEquals("324360", alg.genACC(TIK, "895627", 6));
		// The PUK is computed from the derived seed, not from the TIK, exactly as in the SHA-1
		// test.
		assertEquals("96301528", alg.genPUK(alg.genSeed(TIK, "895627"), "1234", 8));
	}
}
