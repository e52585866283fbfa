/*
 * Static client that turns card operations (activation, challenge requests, password checks,
 * synchronization, new card provisioning, card queries and monitor values) into typed requests
 * sent over a pooled socket connection. setAPIProperty must run first. It stores the settings,
 * builds an SSL socket factory when a trust store is given, and registers the pool under the name
 * "AUTHAPI". Each operation fills a ByteRequest with a Properties map of upper-case keys and
 * passes it to execute, which borrows a socket, does one exchange, closes the communicator, and
 * turns transport failures and nonzero server error numbers into exceptions. The caller then reads
 * its own result keys from the response data, while all logging goes to one optional PrintWriter
 * guarded by a single lock.
 */
package cn.com.brivotia.IDCard.authapi;

import cn.com.brivotia.IDCard.common.base.ByteRequest;
import cn.com.brivotia.IDCard.common.base.NewMobileCard;
import cn.com.brivotia.IDCard.common.base.QueryCardInfo;
import cn.com.brivotia.IDCard.common.base.Request;
import cn.com.brivotia.IDCard.common.base.Response;
import cn.com.brivotia.IDCard.common.communication.Communicator;
import cn.com.brivotia.IDCard.common.communication.UnProtocolCommunicator;
import cn.com.brivotia.IDCard.common.exceptions.ProtocolException;
import cn.com.brivotia.IDCard.common.util.NewSocketConnectionPool;
import cn.com.brivotia.IDCard.common.util.SSLSocketFactoryUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.net.ssl.SSLSocketFactory;

public class CardAuthManager
{
	/**
	 * Settings stored by setAPIProperty and shared by all callers; execute refuses to send
	 * anything while it is still null, throwing errno 101.
	 */
	private static SysProperty pro;  

	/**
	 * Destination for timestamped log entries; while it is null both println overloads write
	 * nothing.
	 */
	private static PrintWriter logWriter = null;  
	/**
	 * One lock guards replacing logWriter and writing an entry, so a writer swap cannot split an
	 * entry across two writers.
	 */
	private static Object logSync = new Object();    
 
	/**
	 * Each of these string constants holds its own name as its value; nothing in this class reads
	 * them.
	 */
	public static final String T_GETCARD_ERR = "T_GETCARD_ERR"; 
	public static final String T_GETCARD_OK = "T_GETCARD_OK"; 
	public static final String T_GETCARD_ALL = "T_GETCARD_ALL";    
	public static final String T_VERIFYPASSWORD_ERR = "T_VERIFYPASSWORD_ERR";   
	public static final String T_VERIFYPASSWORD_OK = "T_VERIFYPASSWORD_OK"; 
	public static final String T_VERIFYPASSWORD_ALL = "T_VERIFYPASSWORD_ALL";   
	public static final String C_AUTH_ACITVE = "C_AUTH_ACITVE"; 
	public static final String C_AUTH_ALL = "C_AUTH_ALL"; 
	public static final String C_MANAGE_ACITVE = "C_MANAGE_ACITVE"; 
	public static final String C_MANAGE_ALL = "C_MANAGE_ALL";   
	public static final String C_RADIUS_ACITVE = "C_RADIUS_ACITVE"; 
	public static final String C_RADIUS_ALL = "C_RADIUS_ALL"; 
	 
	/**
	 * Swaps the log destination under logSync; passing null turns logging off, and the previous
	 * writer is neither flushed nor closed here.
	 */
	public static final void setLogWriter(PrintWriter out)
	{
		synchronized(logSync)
		{
			logWriter = out;
		}
	}   

	/**
	 * Reads under the same lock as setLogWriter so other classes in the package see the latest
	 * writer.
	 */
	static PrintWriter getLogWriter()
	{
		synchronized(logSync)
		{
			return logWriter;
		}
	}
	 
	/**
	 * A null property fails with errno 101 before any state changes. Trimmed store paths decide
	 * the transport: an empty trust store path keeps ssf null, a non-empty one builds an SSL
	 * factory, and the key store is added only when its path is also non-empty. The pool settings
	 * are then copied as strings and registered under "AUTHAPI".
	 */
	public static final void setAPIProperty(SysProperty property) throws AuthAPIException
	{
		if(property == null)
		{
			int errno = 101;
			String msg = "API Property is null";
			println("errno=" + errno + ",errmsg=" + msg);
			throw new AuthAPIException(errno, InfosecResourceBundle.getString(errno));
		}
		// Stored before the SSL step, so when errno 104 is thrown below this property is already
		// in place but NewSocketConnectionPool.setProperties has not been called.
		pro = property;
		 
		// An empty string means a store is not configured; if a getter returned null, trim would
		// throw NullPointerException here.
		String keystore = pro.getClientStore().trim();
	 	String keypass = pro.getClientStorePassWord().trim();
		String truststore = pro.getTrustStore().trim();
		String truststorepass = pro.getTrustStorePassWord().trim();
		 
		boolean isSSL = false;
		SSLSocketFactory ssf = null;
		if(truststore.length()>0)
		{
			isSSL = true;
			// This local Properties hides the static field pro inside the block and only carries
			// the standard javax.net.ssl keys to SSLSocketFactoryUtil.
			Properties pro = new Properties();
			pro.setProperty("javax.net.ssl.trustStore", truststore);
			pro.setProperty("javax.net.ssl.trustStorePassword", truststorepass); 
			if(keystore.length()>0)
			{
				pro.setProperty("javax.net.ssl.keyStore", keystore);
				pro.setProperty("javax.net.ssl.keyStorePassword", keypass);
			}
			// Any exception while building the factory, such as an unreadable store or a wrong
			// password, is logged with its stack trace and rethrown as errno 104.
			try
			{
				SSLSocketFactoryUtil ssfu = new SSLSocketFactoryUtil();
				ssf = ssfu.getSSLSocketFactory(pro);
			}
			catch(Exception e)
		    {
				int errno = 104;
				String msg = "ssl store file or password is invalid";
				println("errno=" + errno + ",errmsg=" + msg);
				println(e);
				throw new AuthAPIException(errno,InfosecResourceBundle.getString(errno));
			}
		}
		// Pool settings come from the parameter and are converted to strings because Properties
		// holds string values, e.g. port 8000 becomes "8000".
		Properties pro1 = new Properties(); 
		pro1.setProperty("ip", property.getServerIP());  
		pro1.setProperty("port", String.valueOf(property.getPort()));
		pro1.setProperty("maxconn", String.valueOf(property.getMaxConn()));
		pro1.setProperty("minconn", String.valueOf(property.getMinConn()));
		pro1.setProperty("readtimeout", String.valueOf(property.getReadTimeout()));
		pro1.setProperty("getconntimeout", String.valueOf(property.getGetConnTimeout()));
		pro1.setProperty("intervaltime", String.valueOf(property.getRunIntervalTime()));
		pro1.setProperty("unusedtimeout", String.valueOf(property.getConnUnUsedTimeout()));
		// ssf is still null here when no trust store path was given.
		NewSocketConnectionPool.setProperties("AUTHAPI",pro1, ssf);
	}
	   
	/**
	 * Shared transport for every operation. pre_err is the calling operation's code and is put
	 * into each AuthAPIException raised after the initialization check. Failures map to fixed
	 * numbers: 201 when no connection is obtained, 202 for IOException, 203 for ProtocolException,
	 * 204 for any other Throwable with its message appended, and 301 for a null response. A
	 * nonzero server errNo becomes AuthServerException, so a returned Response always has errNo 0.
	 */
	private static final Response execute(int pre_err, Request req) throws AuthAPIException, AuthServerException
	{
		// Checked before touching the pool; this error carries no operation code, unlike the ones
		// below.
		if(pro == null)
		{
			int errno = 101;
			throw new AuthAPIException(errno, InfosecResourceBundle.getString(errno));
		}
		Socket s = null;
		try
		{
			// Any Throwable from the pool, not only I/O errors, is reported as errno 201 with the
			// caller's code.
			s = NewSocketConnectionPool.getInstance("AUTHAPI").getConnection();
		}
		catch(Throwable e)    
		{
			int errno = 201;
			String msg = "Can not connect to server";
			println("errno=" + errno + ", errmsg=" + msg);
			println(e);
			throw new AuthAPIException(pre_err,errno, InfosecResourceBundle.getString(errno));
		} 
		// The finally block closes this communicator on success and on every failure path, and
		// exceptions from close are swallowed so they cannot replace the original error.
		Communicator comm = new UnProtocolCommunicator(s);
		println("-----------request data ---------------"); 
		println(req.toString());
		println("-----------------------------"); 
		Response res = null; 
		try
		{
			res = comm.sendAndReceive(req); 
		}
		catch(IOException ex)
		{ 
			int errno = 202; 
			String msg = "read/write error occured";
			println("errno=" + errno + "," + "errmsg=" + msg);
			println(ex);
	 		throw new AuthAPIException(pre_err,errno, InfosecResourceBundle.getString(errno));
		}  
		catch(ProtocolException ex)  
		{    
			int errno = 203;  
			String msg = "Not accord to communication protocol";  
			println("errno=" + errno + "," + "errmsg=" + msg);  
			println(ex);    
			throw new AuthAPIException(pre_err,errno, InfosecResourceBundle.getString(errno));
		}    
		catch(Throwable ex) 
		{
			// Catch-all for unexpected failures; a missing message is replaced so the text
			// appended in parentheses is never the word null.
			int errno = 204;
			String msg = ex.getMessage();
			if(msg==null)
			{
				msg = " null pointer ";
			}
			println("errno=" + errno + "," + "errmsg=" + msg);
			println(ex);
			throw new AuthAPIException(pre_err,errno, InfosecResourceBundle.getString(errno) + "(" + msg + ")");
		}
		finally    
		{
			try   
			{
				comm.close(); 
			}catch(Exception e){} 
		} 
	 	// Reached only after sendAndReceive returned without throwing.
	 	if(res==null)
	 	{
		 	println("response is null");
	 		int errorNo = 301;
	 		throw new AuthAPIException(pre_err,errorNo,InfosecResourceBundle.getString(errorNo));
	 	} 
	 	println(res.toString()); 
		int errcode = res.getErrNo();
		String msg = res.getErrMsg(); 
	 	// Example: errNo 0 returns res to the caller; errNo 5 with a message throws
	 	// AuthServerException(5, message), and the response data is never seen.
	 	if(errcode != 0)
 		{
			throw new AuthServerException(errcode, msg);
		}
		return res;
	}  

	/**
	 * Activation returns nothing; success is simply that neither exception was thrown. A null
	 * serial is sent as an empty string.
	 */
	public static void activeCard(String cardsn) throws AuthAPIException, AuthServerException
	{
		ByteRequest req = new ByteRequest();
		req.setType("ACTIVECARD");
		Properties p = new Properties();
		p.setProperty("CARDSN", handleAPIStringParameter(cardsn));
		req.setReqData(p); 
		int module_err = 4; 
		execute(module_err,req); 
	}

	/**
	 * Same request plus ACTIVETIME as the decimal text of the long, e.g. 5000 becomes "5000".
	 */
	public static void activeCard(String cardsn,long activeTime) throws AuthAPIException, AuthServerException
	{
		ByteRequest req = new ByteRequest();
		req.setType("ACTIVECARD");
		Properties p = new Properties();
		p.setProperty("CARDSN", handleAPIStringParameter(cardsn));
		p.setProperty("ACTIVETIME", String.valueOf(activeTime));
		req.setReqData(p); 
		int module_err = 4; 
		execute(module_err,req); 
	}

	/**
	 * The result key is parsed with Boolean.valueOf, so only "true" in any letter case gives true;
	 * "yes" or "1" give false. A missing result key throws errno 70401 without the operation code
	 * 7.
	 */
	public static boolean delayChallengeValidity(String cardsn) throws AuthAPIException, AuthServerException
	{
		String result = "";
		ByteRequest req = new ByteRequest();
		req.setType("DELAYCHAVALIDITY");
		Properties p = new Properties();
		p.setProperty("CARDSN", handleAPIStringParameter(cardsn));
		req.setReqData(p);
		Response res = execute(7,req);
		Properties pRes = res.getData();
		if(pRes==null)
		{
			int err = 301;
			String errmsg = InfosecResourceBundle.getString(err);
	 		throw new AuthAPIException(7,res.getErrNo(),errmsg);
		}
		result = pRes.getProperty("DELAYCHALLENGERESULT");
		if(result == null)
		{
			int err = 70401;
			println("delayChallengeValidity:errno="+err+",msg="+"delayChallengeValidityResult is null");
			String errmsg = InfosecResourceBundle.getString(err);
	 		throw new AuthAPIException(err,errmsg);
		}
		// Example: "TRUE" gives true, "false" or "0" give false.
		boolean f = Boolean.valueOf(result).booleanValue();
		return f;
	}

	/**
	 * Adds DELAY as the decimal text of delay, e.g. -5 becomes "-5"; trimming cannot change what
	 * Integer.toString produces.
	 */
	public static boolean delayChallengeValidity(String cardsn, int delay) throws AuthAPIException, AuthServerException
	{
		String result = "";
		ByteRequest req = new ByteRequest();
		String delayStr = Integer.toString(delay);
		req.setType("DELAYCHAVALIDITY"); 
		Properties p = new Properties();
		p.setProperty("CARDSN", handleAPIStringParameter(cardsn));
		p.setProperty("DELAY", handleAPIStringParameter(delayStr));
		req.setReqData(p);
		Response res = execute(7,req);
		Properties pRes = res.getData();
		if(pRes==null)
		{
			int err = 301;
			String errmsg = InfosecResourceBundle.getString(err);
	 		throw new AuthAPIException(7,res.getErrNo(),errmsg);
		}
		result = pRes.getProperty("DELAYCHALLENGERESULT");
		if(result == null)
		{
			int err = 70401;
			println("delayChallengeValidity:errno="+err+",msg="+"delayChallengeValidityResult is null");
			String errmsg = InfosecResourceBundle.getString(err);
	 		throw new AuthAPIException(err,errmsg);
		}
		boolean f = Boolean.valueOf(result).booleanValue();
		return f;
	}

	/**
	 * name is not passed through handleAPIStringParameter, so it is sent untrimmed and a null name
	 * makes Properties.setProperty throw NullPointerException before any request goes out. The
	 * returned value is null when the response has no SCALAR key.
	 */
	public static String getMonitorScalar(String name) throws AuthAPIException, AuthServerException
	{
		ByteRequest req = new ByteRequest();
		req.setType("GETMONINTORSCALAR");
		Properties p = new Properties();
		p.setProperty("SCALAR", name);
		req.setReqData(p);
		Response res = execute(8,req);
		Properties pRes = res.getData();
		if(pRes==null)
		{
			int err = 301;
			String errmsg = InfosecResourceBundle.getString(err);
	 		throw new AuthAPIException(1,res.getErrNo(),errmsg);
		}
		String value = pRes.getProperty("SCALAR");  
		return value; 
	}

	/**
	 * Returns a fixed string without contacting the server.
	 */
	public static final String getVersion(){
		return "NetPass AuthAPI 5.3.001.7 Build 201305211132";
	}

	/**
	 * Challenge-response check by card serial; all three values are trimmed and null becomes an
	 * empty string. Null response data throws errno 301 with operation code 2, and a missing
	 * RESULT key throws errno 20402. Otherwise the result is true only when RESULT equals "TRUE"
	 * ignoring case.
	 */
	public static boolean authCard(String cardsn, String challenge, String password) throws AuthAPIException, AuthServerException
	{
		ByteRequest req = new ByteRequest();
		req.setType("VERIFYPASSWORD");
		Properties p = new Properties();
		p.setProperty("CARDSN", handleAPIStringParameter(cardsn));
		p.setProperty("CHALLENGE", handleAPIStringParameter(challenge));
		p.setProperty("PASSWORD", handleAPIStringParameter(password));
		req.setReqData(p); 
		int module_err = 2; 
		Response res = execute(module_err,req); 
		Properties pRes = res.getData();
		if(pRes == null)
		{
			int err = 301;
			println("errno="+err+",msg="+"response data is null");
			String errmsg = InfosecResourceBundle.getString(err);
			throw new AuthAPIException(module_err,res.getErrNo(),errmsg); 
		}
		// Example: "True" returns true, while "FALSE", "0" or an empty string return false.
		String sign = pRes.getProperty("RESULT");
		if(sign == null)
		{
			int err = 20402;
			println("errno="+err+",msg="+"verify sign in response data is null");
			String errmsg = InfosecResourceBundle.getString(err);
			throw new AuthAPIException(err,errmsg); 
		}
		if(sign.equalsIgnoreCase("TRUE"))
		{
			return true;
		}   
		return false;
	}
		
	/**
	 * Same check as the three-argument overload, with POLICYID added as the decimal text of
	 * policyID.
	 */
	public static boolean authCard(String cardsn, String challenge, String password, int policyID) throws AuthAPIException, AuthServerException
	{
		ByteRequest req = new ByteRequest();
		req.setType("VERIFYPASSWORD");
		Properties p = new Properties();
		p.setProperty("CARDSN", handleAPIStringParameter(cardsn));
		p.setProperty("CHALLENGE", handleAPIStringParameter(challenge));
		p.setProperty("POLICYID", String.valueOf(policyID));
		p.setProperty("PASSWORD", handleAPIStringParameter(password));
		req.setReqData(p); 
		int module_err = 2; 
		Response res = execute(module_err,req); 
		Properties pRes = res.getData();
		if(pRes == null)
		{
			int err = 301;
			println("errno="+err+",msg="+"response data is null");
			String errmsg = InfosecResourceBundle.getString(err);
			throw new AuthAPIException(module_err,res.getErrNo(),errmsg); 
		}
		String sign = pRes.getProperty("RESULT");
		if(sign == null)
		{
			int err = 20402;
			println("errno="+err+",msg="+"verify sign in response data is null");
			String errmsg = InfosecResourceBundle.getString(err);
			throw new AuthAPIException(err,errmsg); 
		}
		if(sign.equalsIgnoreCase("TRUE"))
		{
			return true;
		}   
		return false;
	}
		
	/**
	 * Identifies the card by USERID and APPID, with groupID sent as APPID, instead of CARDSN;
	 * result handling matches the serial-based overloads.
	 */
	public static boolean authCard(String userID, int groupID, String challenge, String password) throws AuthAPIException, AuthServerException
	{
		ByteRequest req = new ByteRequest();
		req.setType("VERIFYPASSWORD");
		Properties p = new Properties();
		p.setProperty("USERID", handleAPIStringParameter(userID));
		p.setProperty("APPID", String.valueOf(groupID));
		p.setProperty("CHALLENGE", handleAPIStringParameter(challenge));
		p.setProperty("PASSWORD", handleAPIStringParameter(password));
		req.setReqData(p); 
		int module_err = 2; 
		Response res = execute(module_err,req); 
		Properties pRes = res.getData();
		if(pRes == null)
		{
			int err = 301;
			println("errno="+err+",msg="+"response data is null");
			String errmsg = InfosecResourceBundle.getString(err);
			throw new AuthAPIException(module_err,res.getErrNo(),errmsg); 
		}
		String sign = pRes.getProperty("RESULT");
		if(sign == null)
		{
			int err = 20402;
			println("errno="+err+",msg="+"verify sign in response data is null");
			String errmsg = InfosecResourceBundle.getString(err);
			throw new AuthAPIException(err,errmsg); 
		}
		if(sign.equalsIgnoreCase("TRUE"))
		{
			return true;
		}   
		return false;
	}
		
	/**
	 * Returns the server's CHALLENGE value for the trimmed serial. Null data throws 301 with code
	 * 1, and a missing CHALLENGE key throws errno 10401.
	 */
	public static String getChallenge(String cardsn) throws AuthAPIException, AuthServerException
	{
		ByteRequest req = new ByteRequest();
		req.setType("GETCHALLENGE");
		Properties p = new Properties();
		p.setProperty("CARDSN",handleAPIStringParameter(cardsn));
		req.setReqData(p);
		Response res = execute(1,req);
		Properties pRes = res.getData();
		if(pRes==null)
		{
			int err = 301;
			String errmsg = InfosecResourceBundle.getString(err);
			throw new AuthAPIException(1,res.getErrNo(),errmsg);
		}
		String challenge = pRes.getProperty("CHALLENGE");
		if(challenge==null)
		{
			int err = 10401;
			println("getchallenge:errno="+err+",msg="+"challenge is null");
			String errmsg = InfosecResourceBundle.getString(err);
			throw new AuthAPIException(err,errmsg);
		}  
		return challenge;
	}

	/**
	 * Check without a challenge. The password is sent exactly as given, with no trimming, and a
	 * null password makes Properties.setProperty throw NullPointerException.
	 */
	public static boolean authCard(String cardsn,String password) throws AuthAPIException, AuthServerException
	{
		ByteRequest req = new ByteRequest();
		req.setType("VERIFYPASSWORD");
		Properties p = new Properties();
		p.setProperty("CARDSN", handleAPIStringParameter(cardsn));
		p.setProperty("PASSWORD", password);
		req.setReqData(p); 
		int module_err = 2; 
		Response res = execute(module_err,req); 
		Properties pRes = res.getData();
		if(pRes == null)
		{
			int err = 301;
			println("errno="+err+",msg="+"response data is null");
			String errmsg = InfosecResourceBundle.getString(err);
			throw new AuthAPIException(module_err,res.getErrNo(),errmsg); 
		}
		String sign = pRes.getProperty("RESULT");
		if(sign == null)
		{
			int err = 20402;
			println("errno="+err+",msg="+"verify sign in response data is null");
			String errmsg = InfosecResourceBundle.getString(err);
			throw new AuthAPIException(err,errmsg); 
		}
		if(sign.equalsIgnoreCase("TRUE"))
		{
			return true;
		}   
		return false;
	}
		
	/**
	 * Like the two-argument overload with POLICYID added; the password is again placed untrimmed.
	 */
	public static boolean authCard(String cardsn, String password, int policyID) throws AuthAPIException, AuthServerException
	{
		ByteRequest req = new ByteRequest();
		req.setType("VERIFYPASSWORD");
		Properties p = new Properties();
		p.setProperty("CARDSN", handleAPIStringParameter(cardsn));
		p.setProperty("POLICYID", String.valueOf(policyID));
		p.setProperty("PASSWORD", password);
		req.setReqData(p); 
		int module_err = 2; 
		Response res = execute(module_err,req); 
		Properties pRes = res.getData();
		if(pRes == null)
		{
			int err = 301;
			println("errno="+err+",msg="+"response data is null");
			String errmsg = InfosecResourceBundle.getString(err);
			throw new AuthAPIException(module_err,res.getErrNo(),errmsg); 
		}
		String sign = pRes.getProperty("RESULT");
		if(sign == null)
		{
			int err = 20402;
			println("errno="+err+",msg="+"verify sign in response data is null");
			String errmsg = InfosecResourceBundle.getString(err);
			throw new AuthAPIException(err,errmsg); 
		}
		if(sign.equalsIgnoreCase("TRUE"))
		{
			return true;
		}   
		return false;
	}
		
	/**
	 * User and group variant without a challenge; only userID is trimmed, the password is sent as
	 * given.
	 */
	public static boolean authCard(String userID,int groupID,String password) throws AuthAPIException, AuthServerException
	{
		ByteRequest req = new ByteRequest();
		req.setType("VERIFYPASSWORD");
		Properties p = new Properties();
		p.setProperty("USERID", handleAPIStringParameter(userID));
		p.setProperty("APPID", String.valueOf(groupID));
		p.setProperty("PASSWORD", password);
		req.setReqData(p); 
		int module_err = 2; 
		Response res = execute(module_err,req); 
		Properties pRes = res.getData();
		if(pRes == null)
		{
			int err = 301;
			println("errno="+err+",msg="+"response data is null");
			String errmsg = InfosecResourceBundle.getString(err);
			throw new AuthAPIException(module_err,res.getErrNo(),errmsg); 
		}
		String sign = pRes.getProperty("RESULT");
		if(sign == null)
		{
			int err = 20402;
			println("errno="+err+",msg="+"verify sign in response data is null");
			String errmsg = InfosecResourceBundle.getString(err);
			throw new AuthAPIException(err,errmsg); 
		}
		if(sign.equalsIgnoreCase("TRUE"))
		{
			return true;
		}   
		return false;
	}
		
	/**
	 * Copies CARDSN and SEED into a NewMobileCard without checking them, so either field is null
	 * when its key is absent.
	 */
	public static NewMobileCard getNewMobileCard(int cardtypeid) throws AuthAPIException, AuthServerException
	{
		ByteRequest req = new ByteRequest();
		req.setType("GETNEWMOBILECARD");
		Properties p = new Properties(); 
		p.setProperty("CARDTYPEID", String.valueOf(cardtypeid));
		req.setReqData(p);
		Response res = execute(8,req);
		Properties pRes = res.getData();
		if(pRes==null)
		{
			int err = 301;
			String errmsg = InfosecResourceBundle.getString(err);
	 		throw new AuthAPIException(1,res.getErrNo(),errmsg);
		}
		NewMobileCard nmc = new NewMobileCard();
		String cardsn = pRes.getProperty("CARDSN");
		String seed = pRes.getProperty("SEED");
		nmc.setCardsn(cardsn);
		nmc.setSeed(seed); 
		return nmc;
	}
		
	/**
	 * Always sends ISCONTAINSEED as "FALSE" and returns only CARDSN, which is null when that key
	 * is absent.
	 */
	public static String getNewSMSCard(int cardtypeid) throws AuthAPIException, AuthServerException
	{
		ByteRequest req = new ByteRequest();
		req.setType("GETNEWSMSCARD");
		Properties p = new Properties(); 
		p.setProperty("CARDTYPEID", String.valueOf(cardtypeid));
		p.setProperty("ISCONTAINSEED", "FALSE"); 
		req.setReqData(p);
		Response res = execute(9,req);
		Properties pRes = res.getData();
		if(pRes==null)
		{
			int err = 301;
			String errmsg = InfosecResourceBundle.getString(err);
	 		throw new AuthAPIException(9,res.getErrNo(),errmsg);
		}
		String cardsn = pRes.getProperty("CARDSN"); 
		return cardsn;
	}

	private static String CHALLENGE_SEP = ";";  
	/**
	 * Unlike getChallenge, a missing PASSWORD key is not an error: an empty string is returned.
	 * Null response data still throws errno 301 with code 5.
	 */
	public static String getSMSPassword(String cardsn,String challenge,String phoneNum) throws AuthAPIException, AuthServerException
	{
		ByteRequest req = new ByteRequest();
		req.setType("GETSMSPASSWORD");
		Properties p = new Properties();
		p.setProperty("CARDSN",handleAPIStringParameter(cardsn));
		p.setProperty("CHALLENGE",handleAPIStringParameter(challenge));  
		p.setProperty("PHONENUM",handleAPIStringParameter(phoneNum));  
		req.setReqData(p);
		Response res = execute(5,req);
		Properties pRes = res.getData();
		if(pRes==null)
		{
			int err = 301;
			String errmsg = InfosecResourceBundle.getString(err);
	 		throw new AuthAPIException(5,res.getErrNo(),errmsg);
		}
		String password = pRes.getProperty("PASSWORD");
		if(password == null)
		{
			return "";
		}  
		return password;
	}

	/**
	 * Sends two consecutive passwords for the serial. RESULT equal to "true" in any case returns
	 * true and any other value returns false, while a missing RESULT throws errno 10401.
	 */
	public static boolean synchronizeCard(String cardsn, String password,String nextPassword) throws AuthAPIException, AuthServerException
	{
		ByteRequest req = new ByteRequest();
		req.setType("SYNCHRONIZECARD");  
		Properties p = new Properties();
		p.setProperty("CARDSN", handleAPIStringParameter(cardsn));
		p.setProperty("PASSWORD", handleAPIStringParameter(password));
		p.setProperty("NEXTPASSWORD", handleAPIStringParameter(nextPassword));
		req.setReqData(p);
		Response res = execute(6,req);      
		Properties pRes = res.getData();
		if(pRes==null)
		{
			int err = 301;
			String errmsg = InfosecResourceBundle.getString(err);
	 		throw new AuthAPIException(6,res.getErrNo(),errmsg);
		}
		String syncResult = pRes.getProperty("RESULT");
		if(syncResult == null)
		{ 
			int err = 10401;
			println("passwrod:errno="+err+",msg="+"result is null");
			String errmsg = InfosecResourceBundle.getString(err);
	 		throw new AuthAPIException(err,errmsg);
		}  
		if(syncResult.equalsIgnoreCase("true"))
		{
			return true;
		}
		else
		{ 
			return false;
		}
	} 
	 
// internal use start
	private static final void println(String message)
	{  
		// A new SimpleDateFormat is made per call because that class is not thread-safe. Any
		// Throwable while writing is swallowed so logging can never break an operation.
		try
		{
			synchronized(logSync)
			{
				if(logWriter != null)
				{
					SimpleDateFormat sdf = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]");
					String s = sdf.format(new Date()); 
					logWriter.print(s);  
					logWriter.print(" ");   
					logWriter.println(message);
					logWriter.flush();
				} 
			}
		}catch(Throwable e){};
	}
	 
	/**
	 * Writes the timestamp prefix and then the full stack trace, under the same lock and with the
	 * same swallowing of errors as the String overload.
	 */
	private static final void println(Throwable th)
	{
		try
		{
			synchronized(logSync)
			{ 
				if(logWriter != null)
				{
					SimpleDateFormat sdf = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]");
					String s = sdf.format(new Date()); 
					logWriter.print(s);
					logWriter.print(" ");   
					th.printStackTrace(logWriter);
					logWriter.flush();
				} 
			}
		}catch(Throwable e){};
	}
	  
	/**
	 * Normalizes request values: null becomes "" and other values are trimmed, e.g. "  123 "
	 * becomes "123", so values passed through here are never null.
	 */
	private static String handleAPIStringParameter(String stringParameter)
	{
		if(stringParameter==null)
		{
			return "";
		} 
		stringParameter = stringParameter.trim();
		return stringParameter;
	}
// internal use end
	 
	public static QueryCardInfo getCardInfo(String cardsn) throws AuthAPIException, AuthServerException
	{  
		// Empty response data is treated like null (errno 301, code 3). The result object is keyed
		// by the caller's serial parsed as base-10 BigInteger, so a serial that is not a decimal
		// number throws NumberFormatException only after the server round trip.
		ByteRequest req = new ByteRequest();
		req.setType("GETCARDINFO");
		Properties p = new Properties(); 
		p.setProperty("CARDSN", handleAPIStringParameter(cardsn));
		req.setReqData(p); 
		int module_err = 3; 
		Response res = execute(module_err,req); 
		Properties pRes = res.getData();
		if(pRes == null || pRes.size()==0)
		{ 
			int err = 301;
			println("errno="+err+",msg="+"response data is null"); 
			String errmsg = InfosecResourceBundle.getString(err);
			throw new AuthAPIException(module_err,res.getErrNo(),errmsg); 
		}
		QueryCardInfo card = new QueryCardInfo(new BigInteger(cardsn.trim(),10));   
		// Missing numeric keys default to 0 and text keys to "", except REMARK, which stays null
		// when absent; a present but non-numeric value throws NumberFormatException.
		card.setRowcount(Integer.parseInt(pRes.getProperty("ROWCOUNT","0")));
		card.setColcount(Integer.parseInt(pRes.getProperty("COLCOUNT","0")));    
		card.setRowTitle(pRes.getProperty("ROWTITLE",""));
		card.setColTitle(pRes.getProperty("COLTITLE",""));   
		card.setGenerateTime(Long.parseLong(pRes.getProperty("GENERATETIME","0")));  
		card.setStatus(Integer.parseInt(pRes.getProperty("STATUS","0")));
		card.setRevokeTime(Long.parseLong(pRes.getProperty("REVOKETIME","0")));
		card.setFirstUseTime(Long.parseLong(pRes.getProperty("FIRSTUSETIME","0")));
		card.setLastUseTime(Long.parseLong(pRes.getProperty("LASTUSETIME","0")));
		card.setFailedTimes(Integer.parseInt(pRes.getProperty("FAILEDTIMES","0")));
		// These keys are spelled with FAILD; a key that does not match exactly just yields the
		// default 0, with no error.
		int dayfailedtimes = Integer.parseInt(pRes.getProperty("DAYFAILDTIMES","0"));
		int dayfailedlimit = Integer.parseInt(pRes.getProperty("DAYFAILDLIMIT","0"));
		int totalfailedlimit = Integer.parseInt(pRes.getProperty("TOTALFAILDLIMIT","0"));
		card.setDayFaildTimes(dayfailedtimes);
		card.setDayFaildLimit(dayfailedlimit);
		card.setTotalFaildLimit(totalfailedlimit);
		card.setNotBefore(Long.parseLong(pRes.getProperty("NOTBEFORE","0")));
		card.setNotAfter(Long.parseLong(pRes.getProperty("NOTAFTER","0")));
		card.setUsedTimes(Integer.parseInt(pRes.getProperty("USEDTIMES","0")));
		card.setLeaveTimes(Integer.parseInt(pRes.getProperty("LEAVETIMES","0")));
		card.setVerifyCode(pRes.getProperty("VERIFYCODE",""));
		card.setRemark(pRes.getProperty("REMARK")); 
		// Plan-revoke time and type are read only when PLANREVOKE equals "TRUE" ignoring case;
		// when the flag is absent or "false" they are left unset.
		String planRevoke = pRes.getProperty("PLANREVOKE","false");
		if (planRevoke.equalsIgnoreCase("TRUE"))
		{
			card.setPlanRevoked(true);
			card.setPlanRevokeTime(Long.parseLong(pRes.getProperty("PLANREVOKETIME","0")));
			card.setPlanRevokeType(Integer.parseInt(pRes.getProperty("PLANREVOKETYPE","0")));
		}
		else
		{
			card.setPlanRevoked(false);
		}
		card.setBaseTime(Long.parseLong(pRes.getProperty("BASETIME","0")));
		card.setCounter(Integer.parseInt(pRes.getProperty("COUNTER","0")));
		card.setPrevCounter(Integer.parseInt(pRes.getProperty("PREVCOUNTER","0")));
		card.setPwdValidity(Long.parseLong(pRes.getProperty("PWDVALIDITY","0")));
		// TYPEMODE defaults to a single space, not an empty string.
		card.setTypeMode(pRes.getProperty("TYPEMODE"," "));
		int daygetchalimit = Integer.parseInt(pRes.getProperty("DAYGETCHALLENGELIMIT","0"));
		int daygetchatimes = Integer.parseInt(pRes.getProperty("DAYGETCHALLENGETIMES","0"));
		int totalchalimit = Integer.parseInt(pRes.getProperty("TOTALGETCHALLENGELIMIT","0"));
		int totalchatimes = Integer.parseInt(pRes.getProperty("TOTALGETCHALLENGETIMES","0"));
		card.setDayGetChallengeLimit(daygetchalimit);
		card.setDayGetChallengeTimes(daygetchatimes);
		card.setTotalGetChallengeLimit(totalchalimit);
		card.setTotalGetChallengeTimes(totalchatimes);
		return card;  
	}
		
	public static QueryCardInfo getCardInfo(String userID,int groupID) throws AuthAPIException, AuthServerException
	{
		// Lookup by user and group; the serial comes from the response, and a missing CARDSN key
		// makes new BigInteger(null) throw NullPointerException. Field parsing and defaults match
		// the serial-based overload.
		ByteRequest req = new ByteRequest();
		req.setType("GETCARDINFO");
		Properties p = new Properties(); 
		p.setProperty("USERID", handleAPIStringParameter(userID));
		p.setProperty("APPID", String.valueOf(groupID));
		req.setReqData(p); 
		int module_err = 3; 
		Response res = execute(module_err,req); 
		Properties pRes = res.getData();
		if(pRes == null || pRes.size()==0)
		{ 
			int err = 301;
			println("errno="+err+",msg="+"response data is null"); 
			String errmsg = InfosecResourceBundle.getString(err);
			throw new AuthAPIException(module_err,res.getErrNo(),errmsg); 
		}
		QueryCardInfo card = new QueryCardInfo();   
		card.setSn(new BigInteger(pRes.getProperty("CARDSN")));
		card.setRowcount(Integer.parseInt(pRes.getProperty("ROWCOUNT","0")));
		card.setColcount(Integer.parseInt(pRes.getProperty("COLCOUNT","0")));    
		card.setRowTitle(pRes.getProperty("ROWTITLE",""));
		card.setColTitle(pRes.getProperty("COLTITLE",""));   
		card.setGenerateTime(Long.parseLong(pRes.getProperty("GENERATETIME","0")));  
		card.setStatus(Integer.parseInt(pRes.getProperty("STATUS","0")));
		card.setRevokeTime(Long.parseLong(pRes.getProperty("REVOKETIME","0")));
		card.setFirstUseTime(Long.parseLong(pRes.getProperty("FIRSTUSETIME","0")));
		card.setLastUseTime(Long.parseLong(pRes.getProperty("LASTUSETIME","0")));
		card.setFailedTimes(Integer.parseInt(pRes.getProperty("FAILEDTIMES","0")));
		int dayfailedtimes = Integer.parseInt(pRes.getProperty("DAYFAILDTIMES","0"));
		int dayfailedlimit = Integer.parseInt(pRes.getProperty("DAYFAILDLIMIT","0"));
		int totalfailedlimit = Integer.parseInt(pRes.getProperty("TOTALFAILDLIMIT","0"));
		card.setDayFaildTimes(dayfailedtimes);
		card.setDayFaildLimit(dayfailedlimit);
		card.setTotalFaildLimit(totalfailedlimit);
		card.setNotBefore(Long.parseLong(pRes.getProperty("NOTBEFORE","0")));
		card.setNotAfter(Long.parseLong(pRes.getProperty("NOTAFTER","0")));
		card.setUsedTimes(Integer.parseInt(pRes.getProperty("USEDTIMES","0")));
		card.setLeaveTimes(Integer.parseInt(pRes.getProperty("LEAVETIMES","0")));
		card.setVerifyCode(pRes.getProperty("VERIFYCODE",""));
		card.setRemark(pRes.getProperty("REMARK")); 
		String planRevoke = pRes.getProperty("PLANREVOKE","false");
		if (planRevoke.equalsIgnoreCase("TRUE"))
		{
			card.setPlanRevoked(true);
			card.setPlanRevokeTime(Long.parseLong(pRes.getProperty("PLANREVOKETIME","0")));
			card.setPlanRevokeType(Integer.parseInt(pRes.getProperty("PLANREVOKETYPE","0")));
		}
		else
		{
			card.setPlanRevoked(false);
		}
		card.setBaseTime(Long.parseLong(pRes.getProperty("BASETIME","0")));
		card.setCounter(Integer.parseInt(pRes.getProperty("COUNTER","0")));
		card.setPrevCounter(Integer.parseInt(pRes.getProperty("PREVCOUNTER","0")));
		card.setPwdValidity(Long.parseLong(pRes.getProperty("PWDVALIDITY","0")));
		card.setTypeMode(pRes.getProperty("TYPEMODE"," "));
		int daygetchalimit = Integer.parseInt(pRes.getProperty("DAYGETCHALLENGELIMIT","0"));
		int daygetchatimes = Integer.parseInt(pRes.getProperty("DAYGETCHALLENGETIMES","0"));
		int totalchalimit = Integer.parseInt(pRes.getProperty("TOTALGETCHALLENGELIMIT","0"));
		int totalchatimes = Integer.parseInt(pRes.getProperty("TOTALGETCHALLENGETIMES","0"));
		card.setDayGetChallengeLimit(daygetchalimit);
		card.setDayGetChallengeTimes(daygetchatimes);
		card.setTotalGetChallengeLimit(totalchalimit);
		card.setTotalGetChallengeTimes(totalchatimes);
		return card;  
	}
		
	/**
	 * Synchronization by user and group; groupID is converted to text before trimming, which
	 * leaves it unchanged.
	 */
	public static boolean synchronizeCard(String userID, int groupID,String password,String nextPassword) throws AuthAPIException, AuthServerException
	{
		ByteRequest req = new ByteRequest();
		req.setType("SYNCHRONIZECARD");  
		Properties p = new Properties();
		p.setProperty("USERID", handleAPIStringParameter(userID));
		p.setProperty("APPID", handleAPIStringParameter(String.valueOf(groupID)));
		p.setProperty("PASSWORD", handleAPIStringParameter(password));
		p.setProperty("NEXTPASSWORD", handleAPIStringParameter(nextPassword));
		req.setReqData(p);
		Response res = execute(6,req);      
		Properties pRes = res.getData();
		if(pRes==null)
		{
			int err = 301;
			String errmsg = InfosecResourceBundle.getString(err);
	 		throw new AuthAPIException(6,res.getErrNo(),errmsg);
		}
		String syncResult = pRes.getProperty("RESULT");
		if(syncResult == null)
		{ 
			int err = 10401;
			println("passwrod:errno="+err+",msg="+"result is null");
			String errmsg = InfosecResourceBundle.getString(err);
	 		throw new AuthAPIException(err,errmsg);
		}  
		if(syncResult.equalsIgnoreCase("true"))
		{
			return true;
		}
		else
		{ 
			return false;
		}
	} 
		
	/**
	 * Adds EXTVALUE set to "TRUE" and PROCESSCODE, and builds a ChallengeResult from CHALLENGE,
	 * NOTAFTER as the expiry time and LEAVETIMES as remaining uses; these two default to 0 when
	 * absent. The error handling for null data and a missing challenge matches the single-argument
	 * getChallenge.
	 */
	public static ChallengeResult getChallenge(String cardsn,String processCode) throws AuthAPIException, AuthServerException
	{
		ByteRequest req = new ByteRequest();
		req.setType("GETCHALLENGE");
		Properties p = new Properties();
		p.setProperty("CARDSN",handleAPIStringParameter(cardsn));
		p.setProperty("EXTVALUE",handleAPIStringParameter("TRUE"));
		p.setProperty("PROCESSCODE",handleAPIStringParameter(processCode));
		req.setReqData(p);
		Response res = execute(1,req);
		Properties pRes = res.getData();
		if(pRes==null)
		{
			int err = 301;
			String errmsg = InfosecResourceBundle.getString(err);
			throw new AuthAPIException(1,res.getErrNo(),errmsg);
		}
		String challenge = pRes.getProperty("CHALLENGE");
		if(challenge==null)
		{
			int err = 10401;
			println("getchallenge:errno="+err+",msg="+"challenge is null");
			String errmsg = InfosecResourceBundle.getString(err);
			throw new AuthAPIException(err,errmsg);
		}  
		ChallengeResult result = new ChallengeResult();
		result.setChallenge(challenge);
		result.setChallenge(challenge);
		result.setExpiredTime(Long.parseLong(pRes.getProperty("NOTAFTER","0")));
		result.setLeftUseTimes(Integer.parseInt(pRes.getProperty("LEAVETIMES","0")));
		// The plan-revoke time is read only when PLANREVOKE equals "true" ignoring case; otherwise
		// only the flag is set to false.
		String planRevoke = pRes.getProperty("PLANREVOKE","false");
		if (planRevoke.equalsIgnoreCase("true"))
		{
			result.setPlanRevoke(true);
			result.setPlanRevokeTime(Long.parseLong(pRes.getProperty("PLANREVOKETIME","0")));
		}
		else
		{
			result.setPlanRevoke(false);
		}
		return result;
	} 
}
