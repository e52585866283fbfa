/*
 * The contract that CryptoHandler delegates to and that SoftCryptImpl and HardCryptImpl fulfil. It
 * covers an init/free pair taking a library name, token name and password; symmetric and RSA
 * operations on raw key bytes; and label-based key operations.
 */
package cn.com.brivotia.IDCard.common.crypto;

import java.math.BigInteger;
import java.security.cert.Certificate;

public interface CryptoInterface {


    public void init(String dllName, String tokenName, String tokenPassword)
            throws CryptoException;

    public void free() throws CryptoException;

    /**
     * The IV is a parameter here, whereas CryptoHandler always supplies its own fixed bytes.
     */
    public byte[] encrypt(int alg, byte[] key, byte[] plainData, byte[] iv)
            throws CryptoException;

    public byte[] decrypt(int alg, byte[] key, byte[] encData, byte[] iv)
            throws CryptoException;

    public byte[] encryptWithRSAPubkey(byte[] pubKey, byte[] value) throws CryptoException;

    public byte[] decryptWithRSAPrikey(byte[] priKey, byte[] value) throws CryptoException;

    public byte[] sign(byte[] priKey, byte[] srcData) throws CryptoException;

    public boolean verify(byte[] pubKey, byte[] srcData, byte[] signedData)
            throws CryptoException;

    public byte[] hash(int alg, byte[] srcData) throws CryptoException;

    public byte[] p7sign(byte[] priKey, Certificate[] chain, byte[] srcData)
            throws CryptoException;

    public byte[][] genKeyPair(int alg, int length) throws CryptoException;

    public byte[] genSecretKey(int alg, int length) throws CryptoException;
    
    public byte[] genSecretKey(int alg, int length, String pass) throws CryptoException;

    /**
     * The only method here that declares no CryptoException.
     */
    public BigInteger genLongRandom(int len);
    
    /**
     * These label methods name a key by a string, while the methods above take key bytes.
     */
    public byte[] genRSAKeyPair(String labelName) throws CryptoException;
    
    public byte[] decryptWithRSAPrikey(String privKeyLabel, byte[] value) throws CryptoException;
    
	public void destroyRSAKey(String keyName)throws CryptoException;
	
	public int findObjects(String labelName) throws CryptoException;
}
