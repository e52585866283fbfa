/*
 * Provides a base implementation of CryptoInterface in which no operation works until a subclass
 * overrides it. init and free do nothing and keep no state, so they impose no call order. Every
 * other method fails at once: the byte-array, key-generation, PKCS#7, key-envelope and
 * labelled-key operations throw CryptoException with code 2 and a message, while genLongRandom
 * throws UnsupportedOperationException. A concrete provider extends this class and replaces only
 * the operations it supports.
 */
package cn.com.brivotia.IDCard.common.crypto;

import java.math.BigInteger;
import java.security.cert.Certificate;

/**
 * Subclasses override only what they support; callers of any other operation get CryptoException
 * code 2 rather than a null or empty result.
 */
public abstract class SoftCryptoAdapter implements CryptoInterface {
	public SoftCryptoAdapter() {
	}

	/**
	 * Ignores its library name, token name and password, so a subclass that needs a session must
	 * override it.
	 */
	public void init(String dllname, String tokenName, String tokenPassword)
			throws CryptoException {

	}

	/**
	 * Has nothing to release because init opens nothing here.
	 */
	public void free() throws CryptoException {

	}


	/**
	 * The short code 2 is the value shared by every unsupported-operation failure in this class,
	 * so callers can tell it apart from real crypto errors.
	 */
	public byte[] encrypt(int alg, byte[] key, byte[] plaindata, byte[] iv)
			throws CryptoException {
		throw new CryptoException((short) 2, "Method encrypt() not yet implemented.");
	}

	public byte[] decrypt(int alg, byte[] key, byte[] encdata, byte[] iv)
			throws CryptoException {
		throw new CryptoException((short) 2, "Method decrypt() not yet implemented.");
	}

	public byte[] encryptWithRSAPubkey(byte[] pubkey, byte[] values)
			throws CryptoException {
		throw new CryptoException((short) 2, "Method decrypt() not yet implemented.");
	}

	public byte[] decryptWithRSAPrikey(byte[] pubkey, byte[] values)
			throws CryptoException {
		throw new CryptoException((short) 2, "Method decrypt() not yet implemented.");
	}

	public byte[] sign(byte[] priKey, byte[] srcdata) throws CryptoException {
		throw new CryptoException((short) 2, "Method sign() not yet implemented.");
	}

	public boolean verify(byte[] pubkey, byte[] srcdata, byte[] signeddata)
			throws CryptoException {
		throw new CryptoException((short) 2, "Method verify() not yet implemented.");
	}

	public byte[] hash(int alg, byte[] srcdata) throws CryptoException {
		throw new CryptoException((short) 2, "Method hash() not yet implemented.");
	}

	public byte[] p7sign(byte[] priKey, Certificate[] certChain, byte[] srcdata)
			throws CryptoException {
		throw new CryptoException((short) 2, "Method p7sign() not yet implemented.");
	}

	public byte[] kmcEnv(byte[] pubkey, byte[] srcdata) throws CryptoException {
		throw new CryptoException((short) 2, "Method kmcEnv() not yet implemented.");
	}

	/**
	 * A subclass returns the generated pair as a byte[][]; this base returns nothing and always
	 * throws.
	 */
	public byte[][] genKeyPair(int alg, int length) throws CryptoException {
		throw new CryptoException((short) 2, "Method genKeyPair() not yet implemented.");
	}

	public byte[] genSecretKey(int alg, int length) throws CryptoException {
		throw new CryptoException((short) 2, "Method genSecretKey() not yet implemented.");
	}

	public byte[] genSecretKey(int alg, int length, String pass) throws CryptoException {
		throw new CryptoException((short) 2, "Method genSecretKey() not yet implemented.");
	}

	/**
	 * Throws unless overridden; the interface declares no CryptoException, so it is unchecked.
	 */
	public BigInteger genLongRandom(int len) {
		throw new UnsupportedOperationException("Method genLongRandom() not yet implemented.");
	}


	/**
	 * The label-based RSA methods from here down throw code 2 like the byte-array ones, so a
	 * provider must override them before callers can use them.
	 */
	public byte[] genRSAKeyPair(String labelName) throws CryptoException{
		throw new CryptoException((short) 2, "Method genRSAKeyPair() not yet implemented.");
	}

	public byte[] decryptWithRSAPrikey(String privKeyLable, byte[] value) throws CryptoException{
		throw new CryptoException((short) 2, "Method genRSAKeyPair() not yet implemented.");
	}

	public void destroyRSAKey(String keyName) throws CryptoException{
		throw new CryptoException((short) 2, "Method genSecretKey() not yet implemented.");
		
	}

	public int findObjects(String labelName) throws CryptoException{
		throw new CryptoException((short) 2, "Method genSecretKey() not yet implemented.");
	}
}
