/*
 * Produces a seed held as a decimal digit string and derives key and salt bytes from it.
 * genDefaultSeed uses 30 random digits unchanged. genMobileSeed takes 27 digits and passes them
 * through constructSeed, which appends a sync-type digit, a password-length digit and check digits
 * from the shared checksum algorithm. getKeySalt hashes the seed twice together with Constant's X
 * and packs parts of both hashes into a KeySalt.
 */
package cn.com.brivotia.IDCard.common.crypto;

import cn.com.brivotia.IDCard.common.crypto.checksum.CheckSumAlg;
import cn.com.brivotia.IDCard.common.crypto.checksum.ICBC2121CheckSumAlg;
import cn.com.brivotia.IDCard.common.crypto.hash.HashAlg;
import cn.com.brivotia.IDCard.common.generator.RadomGenerator;
import cn.com.brivotia.IDCard.common.generator.RadomGeneratorFactory;
import cn.com.brivotia.IDCard.common.util.ByteArrayUtil;

/**
 * 种子值产生类，生成十进制随机种子，并由种子派生密钥和盐值
 */
public class Seed {
	
	/** 种子 */
	private String seed = null;
	
	private static CheckSumAlg checkSumAlg = new ICBC2121CheckSumAlg();
	
	private static RadomGenerator random = RadomGeneratorFactory.getIntance();
	
	private static int RANDOM_DIGITAL_SIZE = 30;
	
	private static int RANDOM_DIGITAL_SIZE_FORMOBILE = 27;
	
	private Seed(){		
	}
	
	/**
	 * 生成移动宝初始种子
	 * @param syncType 同步模式，时间同步(0)或事件同步(1)
	 * @param passSize 输出密码码长
	 * @return 初始SEED
	 * @throws Exception 
	 */
	public static Seed genMobileSeed(int syncType,int passSize) throws Exception{
        Seed sd = new Seed();
		String decimalRandom = genDecimalRandom(RANDOM_DIGITAL_SIZE_FORMOBILE);
        try{
        	String strSeed = constructSeed(decimalRandom,syncType,passSize,checkSumAlg);
    		sd.setSeed(strSeed);
        	return sd;
        }catch(Exception e){
        	throw e;
        }
		
	}
	
	/**
	 * Decodes with the platform default charset, the same charset getBytes encodes with, so a
	 * digit string round-trips.
	 */
	public Seed(byte[] bsSeed){
		String s = new String(bsSeed);
		seed = s;
	}
	
	/**
	 * 生成默认种子，内容为十进制随机数
	 * @return 随机种子
	 */
	public static Seed genDefaultSeed(){
		Seed sd = new Seed();
		String strSeed = genDecimalRandom(RANDOM_DIGITAL_SIZE);
		sd.setSeed(strSeed);
		return sd;
	}

	
	/**
	 * 按照要求按顺序构造SEED<br>
	 * random 随机数,10进制数表示<br>
	 * syncType 同步类型，0表示时间，1表示事件<br>
	 * passSize 密码长度，范围是4 – 13 <br>
	 * csa 校验和算法，为空时不附加校验位<br>
	 * @param random
	 * @param syncType
	 * @param passSize
	 * @param csa
	 * @return
	 */
	public static String constructSeed(String random,int syncType,int passSize,CheckSumAlg csa) throws Exception{
		// The random part may have at most 27 characters, all 0-9; shorter input is left-padded
		// with zeros below, so "123" becomes 24 zeros followed by 123.
		if( random == null || random.length() > RANDOM_DIGITAL_SIZE_FORMOBILE) throw new Exception("invalid random");
		if( !random.matches("[0-9]*")) throw new Exception("random isn't digital");

		// 0: 时间同步, 1: 事件同步
		if( syncType != 0 && syncType != 1 )
            throw new Exception("invalid random");
		

		while( random.length() < RANDOM_DIGITAL_SIZE_FORMOBILE) random = "0"+random;
		
		// The range 4..13 keeps passSize-4 a single digit 0..9, so the body before the checksum is
		// always 27+1+1 = 29 characters. For syncType 1 and passSize 6 the body ends in "12".
		if( passSize < 4 || passSize > 13 )	throw new Exception("invalid password size(4-13)");

		
		String front = random+String.valueOf(syncType)+String.valueOf((passSize-4));
		String checkSumDigital = "";
		// With a null algorithm the seed gets no check digits.
		if( csa != null)
			checkSumDigital = csa.calcCheckSumDigital(front);
		return front+checkSumDigital;
	}

	
	/** 获取种子
	 * @return
	 */
	public String getSeedString(){
		return seed;
	}
	
	/**
	 * set seed
	 * @param seed
	 */
	private void setSeed(String seed){
		this.seed = seed;
	}
	
	private static String genDecimalRandom(int num){
		// Appends the decimal text of successive generator outputs until at least num characters
		// exist, then keeps the last num characters.
		String strRandom = random.generateRandomNumber().toString();
		while( strRandom.length() < num){
			strRandom += ""+random.generateRandomNumber().toString();
		}
		return strRandom.substring(strRandom.length()-num); 
	}
	
	/**
	 * get key & salt
	 * @return KEKS  Key Encrypt Key Salt
	 */
	public KeySalt getKeySalt(){
		byte[] bsSeed = getBytes();
		byte[] X = Constant.getConstantX();
		byte[] bsSeedAndX = ByteArrayUtil.bytesCat(bsSeed, X);
		// The first hash covers the seed bytes followed by X and is split by the two helpers. Part
		// A feeds a second hash with X, and part B becomes the key. Only the getLow128bits part of
		// the second hash is kept as salt, and B followed by the salt is wrapped in KeySalt.
		byte[] sha256Seed = HashAlg.SHA256(bsSeedAndX);
		byte[] A = ByteArrayUtil.getHign128bits(sha256Seed);
		byte[] B = ByteArrayUtil.getLow128bits(sha256Seed);
		byte[] bsAandX = ByteArrayUtil.bytesCat(A, X);
		byte[] sha256AandX = HashAlg.SHA256(bsAandX);
		byte[] salt = ByteArrayUtil.getLow128bits(sha256AandX);
		byte[] bsKeySalt = ByteArrayUtil.bytesCat(B, salt);
		KeySalt ks = new KeySalt(bsKeySalt, 1);
		return ks;
		
	}
	
	public byte[] getBytes(){
		return seed.getBytes();
	}
	
}
