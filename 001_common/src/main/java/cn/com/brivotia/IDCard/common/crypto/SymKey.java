/*
 * Holds a symmetric key's settings and value, and encrypts or decrypts through the shared
 * CryptoHandler instance using cipherAlgIdx as the algorithm argument. When no key value is set,
 * both encrypt and decrypt return the input array unchanged.
 */
package cn.com.brivotia.IDCard.common.crypto;

public class SymKey {
	public String cipherAlg = "AES";

	private int keyid = 0;
	/**
	 * Fields initialize in declaration order, so alg starts as cipherAlg's "AES"; a later change
	 * to cipherAlg does not change alg.
	 */
	private String alg = cipherAlg;

	private int size = 256;
	private byte[] keyValue = null;
	private int cipherAlgIdx = 300;

	public String getAlg() {
		return this.alg;
	}

	public void setAlg(String alg) {
		this.alg = alg;
	}

	public byte[] getKeyValue() {
		return keyValue;
	}

	public void setKeyValue(byte[] keyValue) {
		this.keyValue = keyValue;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getKeyid() {
		return keyid;
	}

	public void setKeyid(int keyid) {
		this.keyid = keyid;
	}

	/**
	 * Fetched once per SymKey when the object is built, not on each call.
	 */
	private CryptoHandler ch = CryptoHandler.getInstance();

	public byte[] encrypt(byte[] data) throws CryptoException {
		// A null key means passthrough: the same data array comes back, not a copy.
		if (keyValue == null)
			return data;

		return ch.encrypt(cipherAlgIdx, keyValue, data);

	}

	public byte[] decrypt(byte[] data) throws CryptoException {
		if (keyValue == null)
			return data;

		return ch.decrypt(cipherAlgIdx, keyValue, data);
	}

	public int getCipherAlgIdx() {
		return cipherAlgIdx;
	}

	public void setCipherAlgIdx(int cipherAlgIdx) {
		this.cipherAlgIdx = cipherAlgIdx;
	}
}
