/*
 * Hashes a clear-text password with SHA-1 over the platform-default byte encoding and returns the
 * digest as Base64 text, or an empty string if hashing throws.
 */
package cn.com.brivotia.IDCard.common.admin;

import java.security.MessageDigest;

import cn.com.brivotia.IDCard.common.util.Base64;

 class InfosecEnc {
	public static String Encode(String vClearText){
		String Encode="";
		try{
		MessageDigest md = MessageDigest.getInstance("SHA1");
		md.update(vClearText.getBytes());
		byte[] bsEncode=md.digest();
		
		Encode=Base64.encode(bsEncode);
		
	}catch(Exception e){
		
	}
		return Encode;
	}

}
