/*
 * Computes and checks integrity values for log text: the key id as five zero-padded ASCII digits,
 * then an HMAC-SHA1 of the text, all Base64-encoded. The one-argument form signs with the latest
 * key from KeyManager, and the two-argument checker reads the id prefix back to fetch the matching
 * key.
 */
package cn.com.brivotia.IDCard.common.util;

import cn.com.brivotia.IDCard.common.crypto.SymKey;
import cn.com.brivotia.IDCard.common.manager.KeyManager;

import java.lang.reflect.UndeclaredThrowableException;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 说明  	日志的校验值计算和验证 
 */
public class LogInfoCheckoutUtil {
	/**
	 * 使用最新的对称密钥计算校验值
	 * @param logInfo
	 * @return
	 */
	public static String calcCheckOut(String logInfo ){
		SymKey sk = KeyManager.getLastSymKey();
		return calcCheckOut(logInfo,sk.getKeyValue(),sk.getKeyid());
	}
	
	/**
	 * 计算摘要
	 * @param logInfo
	 * @param key
	 * @param keyId
	 * @return
	 */
	public static String calcCheckOut(String logInfo,byte[] key,int keyId){
		byte[] data = logInfo.getBytes();
		byte[] hmacValue = hmac_sha1(key, data);
		String sKeyId = String.valueOf(keyId);
		// For example, keyId 42 becomes "00042"; the checkers always split off exactly five bytes.
		while(sKeyId.length() < 5){
			sKeyId = "0"+sKeyId;
		}
		// Five id bytes plus the 20-byte SHA-1 MAC make 25 bytes, which encode to 36 Base64
		// characters.
		byte[] digest = new byte[sKeyId.length()+hmacValue.length];
		System.arraycopy(sKeyId.getBytes(), 0, digest, 0, sKeyId.getBytes().length);
		System.arraycopy(hmacValue, 0, digest, sKeyId.getBytes().length, hmacValue.length);
		try {
			return Base64.encode(digest);
		} catch (Exception e) {
			return "";
		}
	}
	/**
	 * 校验摘要值
	 * @param logInfo
	 * @param checkValue
	 * @param key
	 * @return
	 */
	public static boolean checkCheckout(String logInfo,String checkValue,byte[] key) {
		try {
			byte[] decoded = Base64.decode(checkValue);
			byte[] sKeyId = new byte[5];
			System.arraycopy(decoded, 0, sKeyId, 0, sKeyId.length);
			System.out.println(new String(sKeyId));
			// Everything after the five-byte prefix is the MAC; this overload prints the id but
			// checks only the supplied key.
			byte[] hmacValue = new byte[decoded.length-sKeyId.length];
			System.arraycopy(decoded, sKeyId.length, hmacValue, 0, hmacValue.length);
			byte[] srchmacValue =  hmac_sha1(key,logInfo.getBytes());
			return Arrays.equals(srchmacValue, hmacValue);
		} catch (Exception e) {
			// Malformed Base64 or a value shorter than five bytes lands here and reports a
			// mismatch.
			return false;
		}
	}
	
	public static boolean checkCheckout(String logInfo,String checkValue) {
		try {
			byte[] decoded = Base64.decode(checkValue);
			byte[] sKeyId = new byte[5];
			System.arraycopy(decoded, 0, sKeyId, 0, sKeyId.length);
			// A non-numeric prefix makes parseInt throw, which the catch turns into false.
			SymKey sk = KeyManager.getSymKey(Integer.parseInt(new String(sKeyId)));
			return checkCheckout(logInfo, checkValue, sk.getKeyValue());
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 计算 HMAC-SHA1
	 * @param keyBytes
	 * @param text
	 * @return
	 */
	public static byte[] hmac_sha1(byte[] keyBytes, byte[] text)
    {
        try
        {
            Mac hmac = Mac.getInstance("HmacSHA1");
            SecretKeySpec macKey = new SecretKeySpec(keyBytes, "RAW");
            hmac.init(macKey);
            return hmac.doFinal(text);
        }
        catch(GeneralSecurityException gse)
        {
            // Checked errors are rethrown unchecked; calcCheckOut lets them propagate, while the
            // checkers catch them and return false.
            throw new UndeclaredThrowableException(gse);
        }
    }
	
	/**
	 * 测试计算和校验
	 * @param args
	 */
	public static void main(String[] args) {
		byte[] key = "dsfjksdlfjlsdjf;sdj;fsdklf".getBytes();
		String data = "dsfl;sdjfsdjfsdjklfsdklfjsdkl";
		// Key id 10001 already has five digits, so no padding applies; a matching round trip
		// prints true.
		String checkOut = calcCheckOut(data, key ,10001);
		boolean isCheck = checkCheckout(data, checkOut, key);
		System.out.println(isCheck);
	}
}
