package cn.com.brivotia.IDCard.common.exceptions;

/**
 * Unchecked, so methods may throw it without declaring it.
 */
public class IllegalCardDataException extends RuntimeException {
	/**
	 * <p>Description: Handle illegal card data in form</p>
	 */
	public IllegalCardDataException() {
	}

	public IllegalCardDataException(String msg){
		super(msg);
	}
}
