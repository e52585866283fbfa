/*
 * Holds one shared SymKey set to RC4, whose value is set from a Base64 string; callers get that
 * same key object by reference.
 */
package cn.com.brivotia.IDCard.common.manager;

import cn.com.brivotia.IDCard.common.crypto.CryptoHandler;
import cn.com.brivotia.IDCard.common.crypto.SymKey;
import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.IDCard.common.util.Base64;

import java.io.IOException;
import java.security.Security;

public class ProtocolKeyManage
{	
	private static SymKey key = new SymKey();
	
	static String base64Key = "";
	
	static
	{
		// Registers InfosecProvider with the JCE when the class loads, before any key operation.
		Security.addProvider(new InfosecProvider());
		key.setCipherAlgIdx(CryptoHandler.RC4);
	} 
	
	/**
	 * Null or blank input sets the key value to null. Bad Base64 becomes a generic Exception, and
	 * the parameter hides the static base64Key, which stays unchanged.
	 */
	public  static void setProtocolKey(String base64Key) throws Exception{
		try
		{
			if(base64Key != null && base64Key.trim().length()>0)
			{
					key.setKeyValue(Base64.decode(base64Key));
			}else
			{
					key.setKeyValue(null);
			}
		}catch(IOException e)
		{
			throw new Exception("invalid key (should be base64 encoded)");
		}
	}
	
	public  static SymKey  getProtocolSymKey(){
		return key;
	}
	public static void main(String[] args)
	{
		try {

			key.encrypt("dfsdfds".getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
