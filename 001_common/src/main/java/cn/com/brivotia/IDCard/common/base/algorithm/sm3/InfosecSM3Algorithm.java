/*
 * Offers the same derivations as the SHA-1 provider, but computed with HMAC-SM3 through
 * SM3TokenUtil, and with the digit truncation written inline in genACC and genPUK. genSeed keeps
 * only the first 20 bytes of the HMAC-SM3 output. That gives seeds the same length as HMAC-SHA1
 * seeds, and genACC splits them into two 10-byte halves.
 */
package cn.com.brivotia.IDCard.common.base.algorithm.sm3;

import cn.com.brivotia.IDCard.common.base.algorithm.InfosecAlgorithmInterface;

import java.math.BigInteger;
import java.security.SecureRandom;

public class InfosecSM3Algorithm implements InfosecAlgorithmInterface {
	public static byte[] genRandom(int size) {
		SecureRandom sr = new SecureRandom();
		byte[] radom = new byte[size];
		sr.nextBytes(radom);

		return radom;
	}

	public String genTimePassword(byte[] seed, long timeFactor, int returnDigits) {
		return SM3TokenUtil.generateTOTP(seed, timeFactor, returnDigits);
	}

	public String genChallengePassword(byte[] seed, String challenge,
			long timeFactor, int returnDigits) {
		return SM3TokenUtil.calcORCAPassword(seed, challenge.getBytes(),
				timeFactor, returnDigits);
	}

	public byte[] genSeed(byte[] tik, String tac) throws Exception {
		// A non-numeric TAC throws NumberFormatException. The value is packed as 4 big-endian
		// bytes; for example 895627 becomes 00 0D AA 8B.
		int iTAC = Integer.parseInt(tac);
		byte[] TAC = int2BytesArray(iTAC, 4);
		byte[] hashdata = SM3TokenUtil.hmacSM3(tik, TAC);
		// Only use  20 bytes
		byte[] seed = new byte[20];
		for (int i = 0; i < 20; i++) {
			seed[i] = hashdata[i];
		}

		return seed;
	}

	private final static int[] DIGITS_POWER = { 1, 10, 100, 1000, 10000,
			100000, 1000000, 10000000, 100000000 };

	public String genACC(byte[] tik, String tac, int accSize) throws Exception {
		byte[] seed = genSeed(tik, tac);
		byte[] bsMiSeed1 = new byte[seed.length / 2];
		byte[] bsMiSeed2 = new byte[seed.length / 2];
		System.arraycopy(seed, 0, bsMiSeed1, 0, bsMiSeed1.length);
		System.arraycopy(seed, bsMiSeed1.length, bsMiSeed2, 0,
				bsMiSeed2.length);
		byte[] hash = SM3TokenUtil.hmacSM3(bsMiSeed1, bsMiSeed2);

		// The offset is 0 to 15, so the four bytes read stay inside the 32-byte HMAC-SM3 output.
		int offset = hash[hash.length - 1] & 0xf;

		int binary = ((hash[offset] & 0x7f) << 24)
				| ((hash[offset + 1] & 0xff) << 16)
				| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);

		// accSize must be 0 to 8 to index DIGITS_POWER. Because of the 0x7f mask, binary is
		// non-negative, so for accSize 1 to 8 the padded result has exactly accSize digits.
		int otp = binary % DIGITS_POWER[accSize];

		String result = Integer.toString(otp);
		while (result.length() < accSize) {
			result = "0" + result;
		}
		return result;
	}

	public String genPUK(byte[] seed, String pur, int tukSize) throws Exception {
		byte[] bsPUR = int2BytesArray(Integer.parseInt(pur), 4);
		byte[] hash = SM3TokenUtil.hmacSM3(seed, bsPUR);

		int offset = hash[hash.length - 1] & 0xf;

		int binary = ((hash[offset] & 0x7f) << 24)
				| ((hash[offset + 1] & 0xff) << 16)
				| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
		// Same truncation as genACC, applied to HMAC-SM3 of the seed and the 4-byte PUR.
		int otp = binary % DIGITS_POWER[tukSize];

		String result = Integer.toString(otp);
		while (result.length() < tukSize) {
			result = "0" + result;
		}
		return result;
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
		// A shorter big-endian result is left-padded with zeros to bytesArraySize.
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

}
