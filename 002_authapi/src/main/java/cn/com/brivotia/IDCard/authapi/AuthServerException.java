/*
 * Checked exception that carries an error number and a message reported by the server; unlike the
 * API exception, the number is stored exactly as given, with no base added.
 */
package cn.com.brivotia.IDCard.authapi;

/**
 * 认证服务器所返回的异常类
 * <p><br>
 */
public class AuthServerException extends Exception {
	/** 异常的码(长度8) **/
	private int errnum;
	/** 异常描述字符串 */
	private String msg;

	AuthServerException(){
		super();
	}
	
	AuthServerException(String msg){
		super(msg);
		this.msg = msg;
	}
	
	AuthServerException(int err,String msg){
		super(msg);
		this.msg = msg;
		errnum = err;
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
