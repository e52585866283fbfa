/*
 * Checked base class that the invalid message, request and response exceptions extend.
 */
package cn.com.brivotia.IDCard.common.exceptions;

public class ProtocolException extends Exception{
	/**
	 * <p>Description: Handle protocol exception</p>
	 */
	public ProtocolException() {
	}

	public ProtocolException(String msg) {
		super(msg);
	}
}
