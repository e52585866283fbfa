/*
 * Checked exception for API-side failures; its code is 21000000 plus an optional category times
 * 10000 plus a detail number, and it stays 0 when no number is given.
 */
package cn.com.brivotia.IDCard.authapi;

/**
 * 请求认证所用的异常类
 * <p><br>
 */
public class AuthAPIException extends Exception{
	/** 异常的码(长度8) **/
	private int errnum;
	/** 异常描述字符串 */
	private String msg;

	AuthAPIException(){
		super();
	}
	
	AuthAPIException(String msg){
		super(msg);
		this.msg = msg;
	}
	
	AuthAPIException(int err,String msg){
		super(msg);
		this.msg = msg;
		errnum = 21000000+err;
	}
	
	AuthAPIException(int preErr,int err,String msg){
		super(msg);
		this.msg = msg;
		// For example, preErr 1 and err 401 give 21000000 + 10000 + 401 = 21010401.
		errnum = 21000000+preErr*10000+err;
	}
	
	/**
	 * 获得错误码
	 * @return 返回错误码
	 */
	public int getErrorNum(){
		return errnum;
	}
	/**
	 * 获得错误代码描述信息
	 * @return 返回错误描述信息
	 */
	public String getErrorMsg(){
		return msg;
	}
	
}
