/*
 * Integer constants for composing error codes: a category for each API operation, and detail
 * numbers grouped by hundreds (1xx parameters, 2xx network, 3xx empty responses), plus a few
 * five-digit detail codes.
 */
package cn.com.brivotia.IDCard.authapi;

/**
 * 定义错误码时的相关常量
 * <p><br>
 */
class ErrNumRes {
	//没有错误
	protected static final int NO_ERROR_DESC = 0;

	/**
	 * Matches the leading 21 of the 21000000 base used in API exception codes.
	 */
	protected static final int BASE_ERR = 21;
	
	/**
	 * Category values suit the preErr slot of the three-argument API exception constructor:
	 * GETCHALLENGE_ERR with UNKNOWN_ERROR would yield 21000000 + 10000 + 204 = 21010204.
	 */
	protected static final int SETAPIPROPERTY_ERR = 0;
	protected static final int GETCHALLENGE_ERR = 1;
	protected static final int VERIFYPASSWORD_ERR = 2;
	protected static final int GETCARDINFO_ERR = 3;
	protected static final int ACTIVECARD_ERR = 4;
	protected static final int GETSMSPASSWORD_ERR = 5;
	protected static final int SYNCHRONIZECARD_ERR = 6;
	protected static final int DELAYCHALLENGEVALIDITY_ERR = 7;
	protected static final int GETNEWMOBILE_ERR = 8;
	protected static final int GETNEWSMS_ERR = 9;
	protected static final int STATCARD_ERR = 10;
	protected static final int STATCARDLOG_ERR = 11;
	
	//参数错误
	protected static final int APIPROPERTY_IS_NULL = 101;
	protected static final int NO_SERVER_IP = 102;
	protected static final int SERVER_PORT_ERROR = 103;
	protected static final int SYMKEY_ERROR = 104;
	
	//网络错误
	protected static final int CONNECT_FAILED = 201;
	protected static final int NETWORK_IO_ERROR = 202;
	protected static final int PROTOCOL_ERROR = 203;
	protected static final int UNKNOWN_ERROR = 204;
	protected static final int SSL_STORE_ERROR=104;
	
	//返回的数据为空
	protected static final int RESPONSE_IS_NULL = 301;
	protected static final int RESPONSEDATA_IS_NULL = 301;
	
	//内部变量错误
	protected static final int CHALLENGE_IS_NULL = 10401;
	
	//VerifyPassword参数有误
	protected static final int INVALID_PASS_LEN = 20401;
	protected static final int VERIFYSIGN_IS_NULL = 20402;

	
	//获得服务器端授权延期变量为空时
	protected static final int DELAYCHALLENGERESULT_IS_NULL = 70401;


}
