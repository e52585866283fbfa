/*
 * Derives deterministic passwords from a seed split into B and salt by ByteArrayUtil's
 * getHign128bits and getLow128bits, with counter as the index. genRamNumber hashes B, salt,
 * constant X and any challenge with SHA-256 and keeps the getLow128bits part, which the
 * genPassword forms turn into digits or scope symbols. nextKeySalt keeps B, rehashes the salt with
 * X and adds one to the counter, walking the chain in order.
 */
package cn.com.brivotia.IDCard.common.crypto;

import cn.com.brivotia.IDCard.common.crypto.hash.HashAlg;
import cn.com.brivotia.IDCard.common.util.ByteArrayUtil;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;

import java.math.BigInteger;

/**
 * <p>Title: 计算基础算法类</p>
 */
public class KeySalt{
    private byte[] B = null;
    private byte[] salt = null;
    private int counter = (int)0;
    private String challenge = null;
    private static final int blockSize = 16;

    private KeySalt(byte[] B,byte[] salt,int counter) {
        this.B = B;
        this.salt = salt;
        this.counter = counter;
    }

    public KeySalt(byte[] bsData,int passIndex){
    	this.B = ByteArrayUtil.getHign128bits(bsData);
    	this.salt = ByteArrayUtil.getLow128bits(bsData);
    	this.counter = passIndex;
    }

    public byte[] getBytes(){
    	return ByteArrayUtil.bytesCat(B, salt);
    }
    /**
     * Takes the last passwordSize characters of the signed decimal form; a passwordSize above that
     * string's length throws StringIndexOutOfBoundsException.
     */
    public String genPassword(int passwordSize){
    	byte[] pData = genRamNumber();
    	String allDigital = new BigInteger(pData).toString(10);
    	return allDigital.substring(allDigital.length()-passwordSize);
    }
    private byte[] genRamNumber(){
    	byte[] tmp = ByteArrayUtil.bytesCat(B, salt);
    	byte[] W = ByteArrayUtil.bytesCat(tmp, Constant.getConstantX());
    	// A set challenge is appended, converted with the platform default charset, so one seed
    	// gives different output per challenge.
    	if(challenge!= null){
        LoggerUtil.debuglog(" calc RamNumber added by challege "+ challenge );
    		W = ByteArrayUtil.bytesCat(W, challenge.getBytes());
    	}
    	byte[] shaW = HashAlg.SHA256(W);
    	byte[] pData = ByteArrayUtil.getLow128bits(shaW);
    	return pData;
    }
    public String genPassword(String[] scope ,int passwordSize){
    	if(scope== null|| scope.length==0)
    		return "";
    	if(passwordSize<=0) return "";
    	byte[] rawData = genRamNumber();
    	// abs keeps every remainder a valid non-negative index into scope.
    	BigInteger bigNumber = new BigInteger(rawData).abs();
    	int scopeLen = scope.length;
    	BigInteger biScopeLen = BigInteger.valueOf(scopeLen);
    	String password = "";
    	int hasGenPassNumber = 0;
    	// Base conversion: with scope {a,b,c} and 14, 14 div 3 leaves 2 giving c, 4 leaves 1
    	// giving bc, then 1 is not above 3 so the result bc is shorter than passwordSize.
    	while(hasGenPassNumber<passwordSize){
    		if(bigNumber.compareTo(biScopeLen)==1){
        	BigInteger[] dandr = bigNumber.divideAndRemainder(biScopeLen);
        	bigNumber = dandr[0];
        	BigInteger remainder = dandr[1];
        	password = scope[remainder.intValue()]+password;
        	hasGenPassNumber++;
    		}
    		else
    			break;
    	}
    	return password;
    }

    public String genPassword(String[] scope,int passwordSize,int passwordNumber){
    	return null;
    }

    public KeySalt nextKeySalt(){
    	int nextIndex = counter +1;
    	// The same B array is shared, not copied, between the two instances.
    	byte[] nextB = B;
    	byte[] nextSalt = caltSalt(salt);
    	KeySalt nextKS = new KeySalt(nextB,nextSalt,nextIndex);
    	return nextKS;
    }

    private static byte[] caltSalt(byte[] oldSalt){
    	// new salt = low128(sha256(prev salt + X))
    	byte[] saltInput = ByteArrayUtil.bytesCat(oldSalt, Constant.getConstantX());
    	byte[] sha2 = HashAlg.SHA256(saltInput);
    	byte[] salt = ByteArrayUtil.getLow128bits(sha2);
    	return salt;
    }

    public int getCounter(){
    	return counter;
    }

    public String getChallenge() {
      return challenge;
    }

    public void setChallenge(String challenge) {
      if(challenge==null || challenge.trim().length()==0)
        this.challenge = null;
      else
        this.challenge = challenge.trim();
    }
}
