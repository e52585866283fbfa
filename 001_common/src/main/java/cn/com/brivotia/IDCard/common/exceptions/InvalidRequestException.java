/*
 * Subclasses ProtocolException, so handlers for the protocol family also catch bad requests.
 */
package cn.com.brivotia.IDCard.common.exceptions;

public class InvalidRequestException extends ProtocolException {
   /**
	* <p>Description: Handle invalid request</p>
	*/
   public InvalidRequestException() {
   }

   public InvalidRequestException(String msg){
	   super(msg);
   }
}
