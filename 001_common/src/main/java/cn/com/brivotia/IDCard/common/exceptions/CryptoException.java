package cn.com.brivotia.IDCard.common.exceptions;

/**
 * SoftCryptoAdapter throws the crypto package's CryptoException, not this one.
 */
public class CryptoException extends Exception{

	/**
	 * <p>Description: Handle Exception during the processing of cryptography functions</p>
	 */
	public CryptoException() {
	}

	public CryptoException(String message){
		super(message);
	}
}
