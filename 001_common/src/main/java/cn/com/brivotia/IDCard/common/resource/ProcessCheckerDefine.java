/*
 * Integer result codes for password checking: 0 means success and 1 through 7 name distinct
 * failures. Codes 0 to 5 carry the same numbers as the VALID_ constants in IDCardDefine.
 */
package cn.com.brivotia.IDCard.common.resource;

/**
 * 口令校验返回类常量定义
 * 
 * 模块编码：cn.com.brivotia.IDCard.common
 *
 */
public class ProcessCheckerDefine {
	public static final int VALID_OK = 0;		//口令校验正确
	public static final int VALID_PASSWORD_EMPTYE = 1;	//口令不能为空
	public static final int VALID_CHALLENGE_EMPTY = 2;	//挑战不能为空
	public static final int VALID_CHALLENGE_INVALID = 3;	//挑战无效
	public static final int VALID_CHALLENGE_EXPIRE = 4;		//挑战超时
	public static final int VALID_CHALLENGE_NOMATCH_PASSWORD = 5;	//挑战与口令不匹配
	public static final int VALID_SMS_NO_PASSWORD = 6;		//无短信动态密码
	public static final int VALID_SMS_PASSWORD_EXPIRE = 7;	//短信动态密码超时
	
	
}
