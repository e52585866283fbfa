/*
 * Derives one-time passwords and numeric codes with HMAC-SHA1. Time and challenge passwords are
 * delegated to TOTPUtil and ORCAUtil. The seed is HMAC-SHA1 of the TIK and the TAC, with the TAC
 * packed as a 4-byte big-endian number. genACC hashes the two halves of that seed, and genPUK
 * hashes a seed with a packed PUR; both reduce the hash to digits through the same offset-based
 * truncation. Hashing failures are logged and come back as empty results rather than exceptions.
 */
package cn.com.brivotia.IDCard.common.base.algorithm.sha1;

import cn.com.brivotia.IDCard.common.base.algorithm.InfosecAlgorithmInterface;
import cn.com.brivotia.IDCard.common.util.HOTPUtil;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;
import cn.com.brivotia.IDCard.common.util.ORCAUtil;
import cn.com.brivotia.IDCard.common.util.TOTPUtil;
import cn.com.brivotia.IDCard.common.util.Base64;

import java.math.BigInteger;
import java.security.SecureRandom;

public class InfosecSHA1Algorithm implements InfosecAlgorithmInterface {
	public static byte[] genRandom(int size) {
		SecureRandom sr = new SecureRandom();
		byte[] radom = new byte[size];
		sr.nextBytes(radom);

		return radom;
	}

	/**
	 * @param byteArraySize
	 *            数组大小
	 * @param digitalSize
	 *            位数
	 * @return
	 */
	public static byte[] genRandomInt(int byteArraySize, int digitalSize) {
		SecureRandom sr = new SecureRandom();
		byte[] bs = new byte[byteArraySize];
		sr.nextBytes(bs);
		BigInteger bi = new BigInteger(bs).abs();
		// digitalSize must be 0 to 8 to index DIGITS_POWER. byteArraySize must be at least the
		// length of the value's minimal big-endian bytes for the padding below to work.
		int intValue = bi.mod(BigInteger.valueOf(DIGITS_POWER[digitalSize])).intValue();
		byte[] bs2 = BigInteger.valueOf(intValue).toByteArray();
		// toByteArray gives the shortest big-endian form, so a shorter result is left-padded with
		// zeros to a fixed width.
		if (bs2.length == byteArraySize) {
			return bs2;
		} else {
			byte[] retBytes = new byte[byteArraySize];
			for (int i = 0; i < (byteArraySize - bs2.length); i++) {
				retBytes[i] = 0;
			}
			for (int i = 0; i < bs2.length; i++) {
				retBytes[byteArraySize - bs2.length + i] = bs2[i];
			}
			return retBytes;
		}
	}

	public String genTimePassword(byte[] seed, long timeFactor, int returnDigits) throws Exception {
		return TOTPUtil.generateTOTP(seed, timeFactor, returnDigits);
	}

	public String genChallengePassword(byte[] seed, String challenge,
			long timeFactor, int returnDigits) {
		return ORCAUtil.calcORCAPassword(seed, challenge.getBytes(), timeFactor,
				returnDigits);
	}

	public byte[] genSeed(byte[] tik, String tac) throws Exception {
		// A non-numeric TAC throws NumberFormatException. For example "895627" is 0x0DAA8B, which
		// packs to the bytes 00 0D AA 8B.
		int iTAC = Integer.parseInt(tac);
		byte[] TAC = int2BytesArray(iTAC, 4);
		return constructSeed(tik, TAC);
	}

	public String genACC(byte[] tik, String tac, int accSize) throws Exception {
		byte[] seed = genSeed(tik, tac);
		// The HMAC-SHA1 seed is 20 bytes, so each half is 10 bytes, and the two halves are hashed
		// together again by genACCCode.
		byte[] bsMiSeed1 = new byte[seed.length / 2];
		byte[] bsMiSeed2 = new byte[seed.length / 2];
		System.arraycopy(seed, 0, bsMiSeed1, 0, bsMiSeed1.length);
		System.arraycopy(seed, bsMiSeed1.length, bsMiSeed2, 0,
				bsMiSeed2.length);
		return genACCCode(bsMiSeed1, bsMiSeed2, accSize);
	}

	public String genPUK(byte[] seed, String pur, int tukSize) throws Exception {
		// PUR is packed to 4 big-endian bytes exactly like the TAC in genSeed.
		byte[] bsPUR = int2BytesArray(Integer.parseInt(pur), 4);
		return genUnlockCode(seed, bsPUR, tukSize);
	}

	/**
	 * @param intValue
	 *            原始int值
	 * @param bytesArraySize
	 *            字节数组长度(大于原始int的真实字节数组长度)
	 * @return
	 */
	private static byte[] int2BytesArray(int intValue, int bytesArraySize) {
		byte[] bs2 = BigInteger.valueOf(intValue).toByteArray();
		if (bs2.length == bytesArraySize) {
			return bs2;
		} else {
			byte[] retBytes = new byte[bytesArraySize];
			for (int i = 0; i < (bytesArraySize - bs2.length); i++) {
				retBytes[i] = 0;
			}
			for (int i = 0; i < bs2.length; i++) {
				retBytes[bytesArraySize - bs2.length + i] = bs2[i];
			}
			return retBytes;
		}
	}

	private static String genACCCode(byte[] seed1, byte[] seed2,
			int returnDigitalSize) {
		try {
			byte[] hash = HOTPUtil.hmac_sha1(seed1, seed2);
			// put selected bytes into result int
			int offset = hash[hash.length - 1] & 0xf;
			byte[] bsACC = { hash[offset], hash[offset + 1],
					hash[offset + 2], hash[offset + 3] };
			String ACC = truncate(bsACC, returnDigitalSize);
			return ACC;
		} catch (Exception e) {
			LoggerUtil.errorlog("Contructe seed useing TIK and TAC", e);
		}
		// On a hashing failure the caller receives an empty string, not an exception.
		return "";
	}

	private static String genUnlockCode(byte[] seed, byte[] tur,
			int returnDigitalSize) {
		return genACCCode(seed, tur, returnDigitalSize);
	}

	private final static int[] DIGITS_POWER = { 1, 10, 100, 1000, 10000,
			100000, 1000000, 10000000, 100000000 };

	public static String truncate(byte[] bsData, int returnDigitalSize) {
		// put selected bytes into result int
		byte[] hash = bsData;
		// Masking the top byte with 0x7f keeps the int non-negative, so the remainder below is
		// never negative.
		int binary = ((hash[0] & 0x7f) << 24) | ((hash[1] & 0xff) << 16)
				| ((hash[2] & 0xff) << 8) | (hash[3] & 0xff);

		// For example 0x50EF7F19 is 1357872921, which gives 872921 for 6 digits. Shorter values
		// are zero-padded, so 4321 becomes 004321. returnDigitalSize must be 0 to 8.
		int retValue = binary % DIGITS_POWER[returnDigitalSize];
		String result = String.valueOf(retValue);
		while (result.length() < returnDigitalSize) {
			result = "0" + result;
		}
		return result;
	}

	private static byte[] constructSeed(byte[] TIK, byte[] TAC) {
		try {
			return HOTPUtil.hmac_sha1(TIK, TAC);
		} catch (Exception e) {
			LoggerUtil.errorlog("Contructe seed useing TIK and TAC", e);
		}
		// An empty seed signals failure; genACC then splits it into two empty halves.
		return new byte[0];
	}

	/**
	 * Prints a random TIK, the TAC with its 6-digit ACC appended, and the derived seed in Base64.
	 */
	public static void main(String[] args) throws Exception {
		InfosecSHA1Algorithm alg = new InfosecSHA1Algorithm();
		byte[] tik = new byte[20];
		new SecureRandom().nextBytes(tik);
		String tac = "895627";
		String acc = alg.genACC(tik, tac, 6);

		byte[] seed = alg.genSeed(tik, tac);

		System.out.println("tik: " + Base64.encode(tik));
		System.out.println("tac: " + tac + acc);
		System.out.println("seed: " + Base64.encode(seed));
	}
}
