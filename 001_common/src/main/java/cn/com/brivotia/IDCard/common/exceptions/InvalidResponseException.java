package cn.com.brivotia.IDCard.common.exceptions;

/**
 * A ProtocolException subclass, so handlers for that type catch it.
 */
public class InvalidResponseException extends ProtocolException{

   /**
	* <p>Description: Handle invalid response during processing</p>
	*/
   public InvalidResponseException() {
   }

   public InvalidResponseException(String message){
	   super(message);
   }
}
