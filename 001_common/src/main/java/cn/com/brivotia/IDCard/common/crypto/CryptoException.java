package cn.com.brivotia.IDCard.common.crypto;

/**
 * Failure of a cryptographic operation, with the number of the step that failed.
 */
public class CryptoException extends Exception {

	private short errNo;

	public CryptoException(String message) {
		super(message);
	}

	public CryptoException(short errNo, String message) {
		super(message);
		this.errNo = errNo;
	}

	public short getErrNo() {
		return errNo;
	}
}
