/*
 * Checks the soft CryptoHandler. Each symmetric cipher's output for "hello" must match a fixed
 * Base64 ciphertext, then decrypt back. The test also covers generated key lengths, RSA
 * encryption, signing and verification with fresh 1024-bit pairs, SHA-1 and MD5 digests of "abc",
 * and bounded random numbers. The error numbers for unknown algorithms and wrong keys are checked
 * too. Logs go under target/log before any test.
 */
package cn.com.brivotia.IDCard.common.crypto;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import cn.com.brivotia.IDCard.common.util.Base64;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;

/**
 * The soft CryptoHandler (provider INFOSEC) and SymKey. Expected ciphertexts were made with
 * OpenSSL from the same keys (AES-128-ECB, DES-EDE3-CBC with IV 01..08, DES-EDE3-ECB, RC4).
 */
public class CryptoHandlerTest {

	/**
	 * K16 is 16 bytes, used for AES-128 and RC4; K24 is 24 bytes, used for both triple-DES modes.
	 */
	private static final byte[] K16 = "0123456789abcdef".getBytes();
	private static final byte[] K24 = "0123456789abcdefghijklmn".getBytes();
	private static final byte[] HELLO = "hello".getBytes();

	private final CryptoHandler ch = CryptoHandler.getInstance();

	@BeforeClass
	public static void logUnderTarget() {
		LoggerUtil.setLogPath("target/log/");
	}

	/**
	 * Fixing the ciphertext proves the algorithm and padding match the standard, and decrypting
	 * back proves the two directions are inverse.
	 */
	private void assertCipher(int alg, byte[] key, String expected) throws Exception {
		byte[] enc = ch.encrypt(alg, key, HELLO);
		assertEquals("alg " + alg, expected, Base64.encode(enc));
		assertArrayEquals(HELLO, ch.decrypt(alg, key, enc));
	}

	@Test
	public void symmetricCiphersGiveStandardResultsAndDecryptBack() throws Exception {
		assertCipher(CryptoHandler.AES, K16, "Z0x+8454yr2c7JwSWCOmOQ==");
		// The lengths follow block sizes: AES pads five bytes to one 16-byte block (24 Base64
		// characters), triple DES to one 8-byte block (12), and RC4 as a stream cipher keeps 5
		// bytes (8).
		assertCipher(CryptoHandler.TRIPLEDESCBC, K24, "BnfMxuHNgb4=");
		assertCipher(CryptoHandler.TRIPLEDES, K24, "xkKPlErYDPQ=");
		assertCipher(CryptoHandler.RC4, K16, "7A0sNZI=");

		byte[] aesKey = ch.genSecretKey(CryptoHandler.AES, 128);
		assertEquals(16, aesKey.length);
		byte[] text = "a longer text of several blocks".getBytes();
		assertArrayEquals(text, ch.decrypt(CryptoHandler.AES, aesKey, ch.encrypt(CryptoHandler.AES, aesKey, text)));
		// The length argument is in bits: 128 gives 16 bytes, 192 gives 24.
		assertEquals(24, ch.genSecretKey(CryptoHandler.TRIPLEDES, 192).length);
	}

	@Test
	public void symKeyEncryptsWithAesAndPassesDataThroughWithoutKey() throws Exception {
		SymKey sk = new SymKey();
		// With no key value set, SymKey hands its input back unchanged.
		assertArrayEquals(HELLO, sk.encrypt(HELLO));
		sk.setKeyValue(K16);
		byte[] enc = sk.encrypt(HELLO);
		assertEquals("Z0x+8454yr2c7JwSWCOmOQ==", Base64.encode(enc));
		assertArrayEquals(HELLO, sk.decrypt(enc));
	}

	@Test
	public void rsaKeyPairEncryptsSignsAndVerifies() throws Exception {
		byte[][] kp = ch.genKeyPair(CryptoHandler.RSAKeyPair, 1024);
		byte[] enc = ch.encryptWithRSAPubkey(kp[0], HELLO);
		// A 1024-bit modulus gives a 128-byte ciphertext whatever the plaintext length.
		assertEquals(128, enc.length);
		assertArrayEquals(HELLO, ch.decryptWithRSAPriKey(kp[1], enc));

		byte[] sig = ch.sign(kp[1], HELLO);
		assertTrue(ch.verify(kp[0], HELLO, sig));
		// Changing one letter of the data must fail verification, as must a different pair's
		// public key below.
		assertFalse(ch.verify(kp[0], "hellO".getBytes(), sig));

		byte[][] other = ch.genKeyPair(CryptoHandler.RSAKeyPair, 1024);
		assertFalse(ch.verify(other[0], HELLO, sig));
		try {
			ch.decryptWithRSAPriKey(other[1], enc);
			fail("decrypted with the wrong private key");
		} catch (CryptoException e) {
			// Decrypting with the wrong private key raises CryptoException with error number 21.
			assertEquals(21, e.getErrNo());
		}
	}

	@Test
	public void hashesAndRandomNumbers() throws Exception {
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d",
				new BigInteger(1, ch.hash(CryptoHandler.SHA1, "abc".getBytes())).toString(16));
		assertEquals("900150983cd24fb0d6963f7d28e17f72",
				new BigInteger(1, ch.hash(CryptoHandler.MD5, "abc".getBytes())).toString(16));

		Set<BigInteger> seen = new HashSet<BigInteger>();
		for (int i = 0; i < 20; i++) {
			BigInteger r = ch.genLongRandom(12);
			// genLongRandom(12) must lie in [0, 10^12), that is, have at most 12 decimal digits.
			assertTrue(r.signum() >= 0 && r.compareTo(BigInteger.TEN.pow(12)) < 0);
			seen.add(r);
		}
		// Twenty draws with at least two distinct values rule out a constant result.
		assertTrue(seen.size() > 1);
		try {
			// An adapter with no overrides must refuse to give random numbers with
			// UnsupportedOperationException.
			new SoftCryptoAdapter() {}.genLongRandom(12);
			fail("a crypto without random numbers gave one");
		} catch (UnsupportedOperationException e) {
		}
	}

	@Test
	public void unknownAlgorithmNumberIsRefused() throws Exception {
		try {
			// An unknown algorithm number gives error 50 when looked up directly.
			CryptoHandler.getCipherAlg(999);
			fail();
		} catch (CryptoException e) {
			assertEquals(50, e.getErrNo());
		}
		try {
			// The same unknown number gives error 10 when it reaches encrypt.
			ch.encrypt(999, K16, HELLO);
			fail();
		} catch (CryptoException e) {
			assertEquals(10, e.getErrNo());
		}
	}
}
