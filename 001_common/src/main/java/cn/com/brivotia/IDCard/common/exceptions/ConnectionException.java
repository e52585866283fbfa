/*
 * Checked exception for connection failures, carrying an optional message.
 */
package cn.com.brivotia.IDCard.common.exceptions;

public class ConnectionException extends Exception{
	/**
	 * <p>Description: Handle Connection Exception</p>
	 */
	public ConnectionException() {
	}

	public ConnectionException(String msg){
		super(msg);
	}
}
