package cn.com.brivotia.IDCard.common.exceptions;

public class DataException extends Exception {
    private int errNo;
    private String msg;
   /**
	* <p>Description: Handle exception during data storage</p>
	*/
   public DataException() {
   }

   public DataException(String msg){
	   super(msg);
	   this.msg = msg;
   }

    public DataException(int errNo,String msg) {
        this.errNo = errNo;
        this.msg = msg;
    }

    public int getErrNo() {
        return errNo;
    }

    /**
     * Returns the msg passed to the constructor; after DataException(String) errNo is 0.
     */
    public String getMessage() {
        return msg;
    }
}
