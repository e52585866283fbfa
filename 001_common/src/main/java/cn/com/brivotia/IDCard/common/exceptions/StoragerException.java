package cn.com.brivotia.IDCard.common.exceptions;

/**
 * 
 * 存储器异常
 *
 */
public class StoragerException extends Exception {
    /**
     * <p>Description: Handle storage management exception</p>
     */
    public StoragerException() {
    }

    /**
     * Checked exception; the no-argument form leaves the message null.
     */
    public StoragerException(String msg){
    	super(msg);
    }
}
