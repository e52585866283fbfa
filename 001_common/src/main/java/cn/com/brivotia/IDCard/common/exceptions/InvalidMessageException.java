/*
 * Subclasses ProtocolException, so a handler that catches ProtocolException also catches this one.
 */
package cn.com.brivotia.IDCard.common.exceptions;

public class InvalidMessageException extends ProtocolException {
   /**
	* <p>Description: Handle invalid message</p>
	*/
   public InvalidMessageException() {
   }

   public InvalidMessageException(String msg){
	   super(msg);
   }
}
