/*
 * Declares what an algorithm provider must supply: time-based and challenge-based passwords from a
 * seed, seed derivation from a TIK and numeric TAC, and numeric ACC and PUK codes.
 */
package cn.com.brivotia.IDCard.common.base.algorithm;

public interface InfosecAlgorithmInterface {

	public String genTimePassword(byte[] seed, long timeFactor, int returnDigits) throws Exception;
	
	public String genChallengePassword(byte[] seed, String challenge, long timeFactor, int returnDigits) throws Exception;
	
	public byte[] genSeed(byte[] tik, String tac) throws Exception;
	
	public String genACC(byte[] tik, String tac, int accSize) throws Exception;
	
	public String genPUK(byte[] seed, String pur, int tukSize) throws Exception;
}
