package cn.com.brivotia.IDCard.common.exceptions;

/**
 * A ProtocolException subclass, so handlers for that type catch it.
 */
public class NoLicencePermissionException extends ProtocolException {
	/**
	* <p>Description: Handle no access permission related exception</p>
	*/
	public NoLicencePermissionException() {
	}

	public NoLicencePermissionException(String message){
		super(message);
	}
}
