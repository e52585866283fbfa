/*
 * Hashes text with SHA-1 and returns the Base64 digest; any failure returns an empty string.
 */
package cn.com.brivotia.IDCard.common.util;

import java.security.MessageDigest;

public class InfosecEnc {

	public static String Encode(String vClearText){
		String Encode="";
		try{	
				MessageDigest md = MessageDigest.getInstance("SHA1");	
				md.update(vClearText.getBytes());	
				byte[] bsEncode = md.digest();
				Encode = Base64.encode(bsEncode);
		}catch(Exception e){}
		return Encode;
	}
}
