/*
 * Shared constants: line and file separators read once from system properties when the class
 * loads, charset names, date patterns, a version string, and a long list of string keys for
 * request types and entry names. Numeric result codes and database setting keys follow. The class
 * has no methods. Most request and entry keys hold text identical to their field name, so an entry
 * named CARDSN is the same text as the constant. GROUPID and REVOKEPLANPID do not follow that
 * rule, and the database keys at the end are mixed-case words.
 */
package cn.com.brivotia.IDCard.common.resource;

/**
 * 通用定义类
 * 
 * 模块编码：cn.com.brivotia.IDCard.common
 */
public class IDCardDefine {
	/** 换行符号 */
	public static final String LINESEPARATOR = System.getProperty("line.separator");
	/** 目录分隔符号 */
	public static final String FILESEPARATOR = System.getProperty("file.separator");
	/** 加密编码 */
	public static final String ISO8859 = "iso8859-1";
	/** 编码格式 */
	public static final String ENCODE = "GBK";
	
	/** 后缀 */
	public static final String SUFFIX = "CN";
	
	/** 空格 */
	public static String[] SPACES = { 
		"", "   ", "      ", "         ", "            ",
		"               "
	};
	
	/** yyyy-MM-dd */
	public static final String SIMPLEDATEFORMAT_DATEPATTERN = "yyyy-MM-dd";
	/** yyyy-MM-dd HH:mm:ss */
	public static final String SIMPLEDATEFORMAT_DATETIMPATTERN = "yyyy-MM-dd HH:mm:ss";
	
	
	/** 版本信息 */
	public static final String COMMON_VERSION = "Infosec NetPass Common 5.2.030.4 Build 200901150925";
	
	
	/*****************************************
	 * 请求参数
	 *****************************************/
	public static final String USER = "USER";
	/**
	 * Upper-case TYPE differs from the lower-case type element that both parsers read from the
	 * header. Element names are matched exactly, so the two cannot replace each other.
	 */
	public static final String TYPE = "TYPE";
	public static final String EXTVALUE = "EXTVALUE";
	
	/**
	 * Each request-type name holds exactly its own text; for example, GETCARDINFO is
	 * "GETCARDINFO". An exact comparison with it therefore succeeds only for that upper-case
	 * spelling.
	 */
	public static final String GETCARDINFO = "GETCARDINFO";// 查询证书序列号请求报文属性相关定义
	public static final String GETCHALLENGE = "GETCHALLENGE";// 获取挑战请求报文属性相关定义
	public static final String VERIFYPASSWORD = "VERIFYPASSWORD";// 口令验证请求报文属性相关定义
	public static final String SHUTDOWN = "SHUTDOWN";// 关闭服务请求报文属性相关定义
	public static final String ACTIVECARD = "ACTIVECARD";// 证书激活请求报文属性相关定义
	
	/**
	 * DEBUG and the DEBUGFLAG key further down are two separate strings, so neither can stand in
	 * for the other.
	 */
	public static final String DEBUG = "DEBUG";// 是否日志输出请求报文属性相关定义	
	public static final String TESTSERVER = "TESTSERVER";//双机测试
	
	public static final String SETCARDREMARK = "SETCARDREMARK";// 设置证书备注请求报文属性相关定义
	/**
	 * CLEARERRORCOUNTER and CLEARGETCHACOUNTER further down are distinct request types despite
	 * their similar names.
	 */
	public static final String CLEARERRORCOUNTER = "CLEARERRORCOUNTER";// 重置证书错误计数请求报文属性相关定义
	public static final String LOCKCARD = "LOCKCARD";// 锁定证书请求报文属性相关定义
	public static final String UNLOCKCARD = "UNLOCKCARD";// 解锁证书请求报文属性相关定义
	public static final String REVOKECARD = "REVOKECARD";// 注销证书请求报文属性相关定义
	public static final String BATCHREVOKECARD = "BATCHREVOKECARD";// 批量注销证书请求报文属性相关定义
	public static final String GETCARDTYPE = "GETCARDTYPE";// 获取证书类型请求报文属性相关定义
	public static final String UPDATECARDTYPE = "UPDATECARDTYPE";// 更改证书类型请求报文属性相关定义
	public static final String GETREVOKEPLAN = "GETREVOKEPLAN";// 获取证书类型注销策略请求报文属性相关定义
	public static final String ADDREVOKEPLAN = "ADDREVOKEPLAN";// 增加证书注销策略请求报文属性相关定义
	public static final String DELREVOKEPLAN = "DELREVOKEPLAN";// 删除证书注销策略请求报文属性相关定义
	public static final String SEARCHCARDUSELOG = "SEARCHCARDUSELOG";// 检索证书使用日志请求报文属性相关定义
	public static final String SEARCHCARDMANAGELOG = "SEARCHCARDMANAGELOG";// 检索证书管理日志请求报文属性相关定义
	public static final String CANCELREVOKEPLAN = "CANCELREVOKEPLAN";// 取消证书注销计划请求报文属性相关定义
	public static final String GETNEWMOBILECARD = "GETNEWMOBILECARD";// 增加证书请求报文属性相关定义
	public static final String GETNEWSMSCARD = "GETNEWSMSCARD";// 获取动态SMS口令[个人信息增加短信动态证书]请求报文属性相关定义
	public static final String COUNTCARD = "COUNTCARD";// 计算证书数量请求报文属性相关定义
		
	public static final String GETPOLICY = "GETPOLICY";// 获取策略请求报文属性相关定义
	public static final String UPDATEPOLICY = "UPDATEPOLICY";// 更新策略请求报文属性相关定义
	/**
	 * GETUNLOCKPIN and UNLOCKCARD above are distinct request types.
	 */
	public static final String GETUNLOCKPIN = "GETUNLOCKPIN";// 解锁证书PIN码请求报文属性相关定义
	public static final String GETACTIVECODE = "GETACTIVECODE";// 获取证书激活码请求报文属性相关定义
	public static final String GETSMSPASSWORD = "GETSMSPASSWORD";// 获取动态SMS口令请求报文属性相关定义
	public static final String SYNCHRONIZECARD = "SYNCHRONIZECARD";// 同步动态证书请求报文属性相关定义
	public static final String CLEARGETCHACOUNTER = "CLEARGETCHACOUNTER";// 清除静态证书获取挑战计数请求报文属性相关定义
	public static final String DELAYCHAVALIDITY = "DELAYCHAVALIDITY";// 延长证书口令有效期请求报文属性相关定义
	public static final String DELAYCHALLENGERESULT = "DELAYCHALLENGERESULT";// 延长挑战口令有效期请求报文属性相关定义
	public static final String PROCESSCODE = "PROCESSCODE";// 口令校验请求处理码属性相关定义
	public static final String STATCARD = "STATCARD";// 证书状态统计功能请求报文属性相关定义
	public static final String STATTOTALCARD = "STATTOTALCARD";// 证书总量统计功能请求报文属性相关定义
	public static final String STATCARDLOG = "STATCARDLOG";// 证书发放量统计请求报文属性相关定义
	public static final String LISTCARDTYPE = "LISTCARDTYPE";// 证书类型列表获取请求报文属性相关定义
	
	public static final String BIND = "BIND";// 用户绑定请求报文属性相关定义
	public static final String LOGOUT = "LOGOUT";// 注销用户请求报文属性相关定义
	public static final String MODIFYBIND = "MODIFYBIND";// 更改用户绑定证书请求报文属性相关定义
	public static final String PREPASSWORD = "PREPASSWORD";// 预先分配的用户密码
	public static final String UPDATE = "UPDATE";// 用户更新
	public static final String GETUSERINFO = "GETUSERINFO";// 获取用户信息
	public static final String SAVECARDUSELOG = "SAVECARDUSELOG";// 保存证书使用日志
	/**
	 * The key text keeps the spelling MONINTOR, so a sender must write it exactly this way for it
	 * to match.
	 */
	public static final String GETMONINTORSCALAR = "GETMONINTORSCALAR";// 获取监视字段内容请求报文属性相关定义
	public static final String MANAGESERVICE = "MANAGESERVICE";// 管理服务
	
	public static final String CARDSN = "CARDSN";
	public static final String DEBUGFLAG = "DEBUGFLAG";
	/**
	 * CONNDB holds upper-case text, unlike the mixed-case database setting keys at the end of the
	 * class.
	 */
	public static final String CONNDB = "CONNDB";// 连接类型
	public static final String CHALLENGE = "CHALLENGE";
	public static final String CHECKCHALLENGE = "CHECKCHALLENGE";
	public static final String PASSWORD = "PASSWORD";// 动态/静态密码
	public static final String RESULT = "RESULT";// 统一返回字段定义
	
	//起始日志流水号，数字
	public static final String BEGINSN = "BEGINSN";
	//终止日志流水号，数字
	public static final String ENDSN = "ENDSN";
	
	/**
	 * PLANID, CARDTYPEID and TYPEVALUEID are three separate id keys, each equal to its own name.
	 */
	public static final String PLANID = "PLANID";// 注销计划ID
	public static final String CARDTYPEID = "CARDTYPEID";// 证书注销信息 -- 证书类型ID
	public static final String TYPEVALUEID = "TYPEVALUEID";
	public static final String TYPEVALUE = "TYPEVALUE";
	
	/**
	 * POLICY_ID keeps its underscore, unlike POLICYID further down; the two strings differ and
	 * never match each other.
	 */
	public static final String POLICY_ID = "POLICY_ID";
	public static final String POLICY_PRO_ID = "POLICY_PRO_ID";
	public static final String POLICY_PRO_VALUE = "POLICY_PRO_VALUE";
	public static final String ACTIVETIME = "ACTIVETIME";
	
	/**
	 * NEXTPASSWORD is a separate key from PASSWORD and PREPASSWORD.
	 */
	public static final String NEXTPASSWORD = "NEXTPASSWORD";
	public static final String DELAY = "DELAY";
	public static final String POLICYID = "POLICYID";
	public static final String PHONENUM = "PHONENUM";
	public static final String SHOULDER_SHA = "SHOULDER_SHA";
	
	/** ####### 定义获取监视字段内容参数 ####### */
	public static final String SCALAR = "SCALAR"; // 标量
	public static final String ROWCOUNT = "ROWCOUNT"; // 矩阵行数
	public static final String COLCOUNT = "COLCOUNT"; // 矩阵列数
	public static final String ROWTITLE = "ROWTITLE"; // 行标题
	public static final String COLTITLE = "COLTITLE"; // 列标题
	public static final String GENERATETIME = "GENERATETIME"; // 如果不为空，则采用基于时间的同步策略
	
	//证书状态
	public static final String STATUS = "STATUS";
	/**
	 * When these keys are carried as body entries, the parsers deliver their values as trimmed
	 * strings, so the reader must convert times and counts.
	 */
	public static final String REVOKETIME = "REVOKETIME";
	public static final String FIRSTUSETIME = "FIRSTUSETIME";
	public static final String LASTUSETIME = "LASTUSETIME";
	public static final String NOTBEFORE = "NOTBEFORE";
	public static final String NOTAFTER = "NOTAFTER";
	public static final String USEDTIMES = "USEDTIMES";
	public static final String LEAVETIMES = "LEAVETIMES";
	public static final String REMARK = "REMARK";
	
	//注销计划信息
	public static final String PLANREVOKE = "PLANREVOKE";  //注销计划代码，例如“PLANREVOKE_PUBLIC”
	/**
	 * The comment asks for the yyyy-MM-dd HH:mm:ss form, which is the same text as
	 * SIMPLEDATEFORMAT_DATETIMPATTERN above.
	 */
	public static final String PLANREVOKETIME = "PLANREVOKETIME";  //注销时间，举例yyyy-MM-dd HH:mm:ss，注意格式
	public static final String PLANREVOKETYPE = "PLANREVOKETYPE";  //注销类型 0：手工注销；1：日志定期注销；2：定期注销
	/**
	 * One declaration defines ten keys, each equal to its own name, including the FAILD spellings,
	 * which must be matched as written.
	 */
	public static final String CARDTYPELIST = "CARDTYPELIST",
								DAYFAILDLIMIT = "DAYFAILDLIMIT", 
								TOTALFAILDLIMIT = "TOTALFAILDLIMIT",
								DAYFAILDTIMES = "DAYFAILDTIMES",
								FAILEDTIMES = "FAILEDTIMES",
								VERIFYCODE = "VERIFYCODE",
								BASETIME = "BASETIME",
								COUNTER = "COUNTER",
								PREVCOUNTER = "PREVCOUNTER",
								PWDVALIDITY = "PWDVALIDITY";
	
	/**
	 * The challenge limits come in day and total pairs, and each one is a separate key.
	 */
	public static final String DAYGETCHALLENGELIMIT = "DAYGETCHALLENGELIMIT";
	public static final String TOTALGETCHALLENGELIMIT = "TOTALGETCHALLENGELIMIT";
	public static final String DAYGETCHALLENGETIMES = "DAYGETCHALLENGETIMES";
	public static final String TOTALGETCHALLENGETIMES = "TOTALGETCHALLENGETIMES";
	/**
	 * CHALLENGEEXPIREDTIME is a separate key from CHALLENGEVALIDITY in the card-type group.
	 */
	public static final String CHALLENGEEXPIREDTIME = "CHALLENGEEXPIREDTIME";

	
	
	//证书类型
	public static final String CARDTYPE = "CARDTYPE";
	/**
	 * CARDTYPE and CARDTYPEID above are distinct keys, as are CARDTYPENAME and LISTCARDTYPE.
	 */
	public static final String CARDTYPENAME = "CARDTYPENAME";
	public static final String DAYVERIFYFAILDLIMIT = "DAYVERIFYFAILDLIMIT";
	public static final String VERIFYFAILEDMAXNUM = "VERIFYFAILEDMAXNUM";
	public static final String CHALLENGENUM = "CHALLENGENUM";
	public static final String VALIDLENGTH = "VALIDLENGTH";
	public static final String MAXUSENUM = "MAXUSENUM";
	public static final String USECHALLENGEVALIDITY = "USECHALLENGEVALIDITY";
	public static final String CHALLENGEVALIDITY = "CHALLENGEVALIDITY";
	/**
	 * PWDROWCOUNT and PWDCOLCOUNT are separate keys from ROWCOUNT and COLCOUNT in the monitor
	 * group.
	 */
	public static final String PWDROWCOUNT = "PWDROWCOUNT";
	public static final String PWDCOLCOUNT = "PWDCOLCOUNT";
	public static final String ROWSORT = "ROWSORT";
	public static final String COLSORT = "COLSORT";
	public static final String PWDSIZE = "PWDSIZE";
	public static final String ROWSCOPE = "ROWSCOPE";
	public static final String COLSCOPE = "COLSCOPE";
	public static final String PWDSCOPE = "PWDSCOPE";

	//证书注销策略
	public static final String REVOKEPLANPID = "CARDTYPEVALUE";
	public static final String REVOKEPLANTYPE = "REVOKEPLANTYPE";//0  手工注销;2 定期注销
	public static final String BEGINCONDITION = "BEGINCONDITION";
	public static final String ENDCONDITION = "ENDCONDITION";
	public static final String REVOKEPLANSTATUS = "REVOKEPLANSTATUS";
	public static final String REVOKEPLANSCOPE = "REVOKEPLANSCOPE";
	/**
	 * REVOKEPLANSCOPE and REVOKEPLANSIZE are separate keys from ROWSCOPE and PWDSIZE in the
	 * card-type group.
	 */
	public static final String REVOKEPLANSIZE = "REVOKEPLANSIZE";
	
	
	/** 自动检测时间窗口长度 */
	public static final String AUTOWINDOWLENGTH = "AUTOWINDOWLENGTH", 
								MANUALWINDOWLENGTH = "MANUALWINDOWLENGTH",
								SYNCTYPE = "SYNCTYPE",
								TIMEWINDOWLENGTH = "TIMEWINDOWLENGTH",
								ISGETNEWCHALLENGE = "ISGETNEWCHALLENGE";
	
	//检索证书使用日志
	/**检索证书使用日志所需请求字段*/
	//日志流水号
	public static final String LOGSN = "LOGSN";
	//管理员登录ID，中文用“%”占位
	public static final String ADMINNAME = "ADMINNAME";
	//客户端IP，中文用“%”占位
	public static final String CLIENTHOST = "CLIENTHOST";
	//证书业务类型，选择主程序相关代码表中的“证书日志业务”，中文用“%”占位
	public static final String OPTYPE = "OPTYPE";
	//证书使用时间，举例yyyy-MM-dd HH:mm:ss，注意格式
	public static final String OPTIME = "OPTIME";
	//业务参数，中文用“%”占位
	public static final String LOGPARAMETER = "LOGPARAMETER";
	//校验结果，选择主程序相关代码表中的“证书日志校验结果”，中文用“%”占位
	public static final String RETURNCODE = "RETURNCODE";
	//MAC校验值,中文用“%”占位
	public static final String MACVALUE = "MACVALUE";
	
	/**命令请求中涉及起始范围检索条件所需字段*/
	//使用起始时间，举例yyyy-MM-dd HH:mm:ss，注意格式
	public static final String BEGINTIME = "BEGINTIME";
	//使用终止时间，举例yyyy-MM-dd HH:mm:ss，注意格式
	public static final String ENDTIME = "ENDTIME";
	
	/**
	 * Upper-case MESSAGE is not the lower-case message element that ResponseParser reads for the
	 * error text.
	 */
	public static final String MESSAGE = "MESSAGE";
	public static final String SEED = "SEED";
	public static final String TYPEMODE = "TYPEMODE";
	public static final String ISCONTAINSEED = "ISCONTAINSEED";// 种子是否包含
	
	
	public static final String CARDAMOUNT = "CARDAMOUNT";
	public static final String USERID = "USERID";
	/**
	 * The field is named GROUPID but holds the text APPID, so the key on the wire is APPID, and a
	 * text search for "GROUPID" finds nothing.
	 */
	public static final String GROUPID = "APPID";//应用群组id
	
	/**
	 * STATICPWD is a separate key from PASSWORD above.
	 */
	public static final String STATICPWD = "STATICPWD";
	
	/**
	 * MAC is a separate key from MACVALUE, the log check value field above.
	 */
	public static final String IP = "IP";
	public static final String MAC = "MAC";
	
	/**
	 * LOCKTIME and LOCKEXPIREDTIME are separate keys from the LOCKCARD request type.
	 */
	public static final String LOCKTIME = "LOCKTIME";
	public static final String LOCKEXPIREDTIME = "LOCKEXPIREDTIME";
	
	//证书申请类型
	public static final String FLAG = "FLAG";
	/**
	 * These codes repeat values 0 to 5 of ProcessCheckerDefine. Code 2 is named
	 * VALID_CHALLENGE_ISNULL here but VALID_CHALLENGE_EMPTY there, and codes 6 and 7 exist only
	 * there.
	 */
	public static final int VALID_OK = 0;
	public static final int VALID_PASSWORD_EMPTYE = 1;
	public static final int VALID_CHALLENGE_ISNULL = 2;
	public static final int VALID_CHALLENGE_INVALID = 3;
	public static final int VALID_CHALLENGE_EXPIRE = 4;
	public static final int VALID_CHALLENGE_NOMATCH_PASSWORD = 5;
	
	/**
	 * Password verification has three outcomes: -1, 0 and 1. Because 0 is also VALID_OK, an int on
	 * its own does not tell which code set it belongs to.
	 */
	public static final int VERIFY_PASSWORD_ADJUST = -1;
	public static final int VERIFY_PASSWORD_OK = 0;
	public static final int VERIFY_PASSWORD_FAILED = 1;
	
	public static final String USEDCOUNT = "USEDCOUNT";
	public static final String NOTUSEDCOUNT = "NOTUSEDCOUNT";
	public static final String TOTALCOUNT = "TOTALCOUNT";
	
	public static final String OPOPTION = "OPOPTION";
	public static final String SERVICENAME = "SERVICENAME";
	
	/*-----------------------数据字段----------------------------*/
	public static final String T_GETCARD_ERR = "T_GETCARD_ERR";
	/**
	 * These data keys keep their prefix in the text itself; for example, T_GETCARD_OK is
	 * "T_GETCARD_OK", so a lookup must include the prefix.
	 */
	public static final String T_GETCARD_OK = "T_GETCARD_OK";
	public static final String T_GETCARD_ALL = "T_GETCARD_ALL";
	public static final String T_VERIFYPASSWORD_ERR = "T_VERIFYPASSWORD_ERR";
	public static final String T_VERIFYPASSWORD_OK = "T_VERIFYPASSWORD_OK";
	public static final String T_VERIFYPASSWORD_ALL = "T_VERIFYPASSWORD_ALL";
	/**
	 * The text keeps the spelling ACITVE, as do the MANAGE and RADIUS variants, so it must be
	 * matched as written.
	 */
	public static final String C_AUTH_ACITVE = "C_AUTH_ACITVE";
	public static final String C_AUTH_ALL = "C_AUTH_ALL";
	public static final String C_MANAGE_ACITVE = "C_MANAGE_ACITVE";
	public static final String C_MANAGE_ALL = "C_MANAGE_ALL";
	public static final String C_RADIUS_ACITVE = "C_RADIUS_ACITVE";
	public static final String C_RADIUS_ALL = "C_RADIUS_ALL";
	public static final String D_POOLSIZE = "D_POOLSIZE";
	public static final String D_FREECONNSIZE = "D_FREECONNSIZE";
	/**
	 * The key text also carries the spelling MEMRORY.
	 */
	public static final String S_MEMRORY_FREE = "S_MEMRORY_FREE";
	public static final String S_CPU = "S_CPU";
	
	/**
	 * The R_ keys form a group separate from the C_ keys above, with distinct text for each
	 * service.
	 */
	public static final String R_AUTHSERVICE = "R_AUTHSERVICE";
	public static final String R_MANAGESERVICE = "R_MANAGESERVICE";
	public static final String R_RADIUSSERVICE = "R_RADIUSSERVICE";
	
	public static final String PUR = "PUR";
	public static final String PUK = "PUK";
	public static final String TAC = "TAC";
	
	
	
	/*-------非主业务区域--------*/
	/** 判断进程是否使用外部数据源 */
	public static final String HASDATASOURCE = "hasDataSource";
	/** 指定需要使用外部数据源的数据类型 */
	public static final String DATASOURCETYPE = "dataSourceType";
	/** ####### 定义数据库连接信息字段 ####### */
	public static final String DBDRIVER = "dbDriver",
								DBIP = "ip",
								DBPORT = "port", 
								DBSID = "sid",
								DBACCOUNT = "account",
								DBPASSWORD = "password",
								
								DBTABLE = "table",
								DBUSERID = "userID",
								DBUSERNAME = "userName";
	//test
	public static final int FORTEST = 9999;
	

	
	
}
