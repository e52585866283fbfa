package cn.com.brivotia.IDCard.common.admin;

import java.security.MessageDigest;

import sun.misc.BASE64Encoder;

 class InfosecEnc {
	public static String Encode(String vClearText){
		String Encode="";
		try{
		MessageDigest md = MessageDigest.getInstance("SHA1");
		md.update(vClearText.getBytes());
		byte[] bsEncode=md.digest();
		
		BASE64Encoder b64Enc=new BASE64Encoder();
		Encode=b64Enc.encode(bsEncode);
		
	}catch(Exception e){
		
	}
		return Encode;
	}

}
