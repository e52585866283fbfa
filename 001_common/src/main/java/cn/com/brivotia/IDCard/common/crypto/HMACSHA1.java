/*
 * Computes HMAC-SHA1 by hand on top of SHA1.encodeBytes using the standard inner-pad and outer-pad
 * construction, and its main routine checks the result against the provider's JCE Mac.
 */
package cn.com.brivotia.IDCard.common.crypto;

import cn.com.brivotia.IDCard.common.util.Base64;
import cn.com.brivotia.jce.provider.InfosecProvider;

import java.security.Security;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class HMACSHA1 {
	private static final int BLOCKSIZE = 64;
	private static final int DIGESTSIZE = 20;
	/**
	 * 计算HMACSHA1散列
	 */
	public static byte[] hmacsha1(byte []inkey, byte[] text) { 
		int keysize;
        byte[] key;
        byte[] inputdata;
        byte[] outputdata;
        byte[] digest;
        keysize = inkey.length>BLOCKSIZE ? BLOCKSIZE : inkey.length;
        key = new byte[keysize];
        inputdata = new byte[BLOCKSIZE + text.length];
        outputdata = new byte[BLOCKSIZE + DIGESTSIZE];
        //如果密钥长度大于BLOCKSIZE则先计算密钥的散列
        if (inkey.length > BLOCKSIZE) {
        	key = SHA1.encodeBytes(inkey);
        } else {
            key = inkey;
        }
        //使用key内容填充inputdata和outputdata
        for (int i=0; i<BLOCKSIZE; ++i) {
        	inputdata[i] = 0x36;
        	outputdata[i] = 0x5C;
            if (i < key.length) {
            	inputdata[i] ^= key[i];
            	outputdata[i] ^= key[i];
            }
        }
        //把text追加到inputdata
        System.arraycopy(text, 0, inputdata, BLOCKSIZE, text.length);
        //inputdata做SHA1运算
        digest = SHA1.encodeBytes(inputdata);
        //digest追加到outputdata
        System.arraycopy(digest, 0, outputdata, BLOCKSIZE, DIGESTSIZE); 
        //outputdata做SHA1运算后返回
        return SHA1.encodeBytes(outputdata);
	}
	
	public static void main(String[] args){
		try {
			/*把InfosecProvider添加到java安全框架里*/
			Security.addProvider(new InfosecProvider());
			// Key and message are both digests; matching Base64 lines below show the hand-built
			// result equals the provider's HMACSHA1.
			byte[] key1 = SHA1.encodeBytes("0987654321".getBytes());
			byte[] data = SHA1.encodeBytes("1234567890".getBytes());
			System.out.println("-- 比较两种HMAC算法计算结果是否相同 --");
			/*Java中的HMac算法*/
			Mac mac = Mac.getInstance("HMACSHA1","INFOSEC");
			SecretKey sk = new SecretKeySpec(key1,"HMACSHA1");
			mac.init(sk);
			mac.update(data);
			byte[] hmac = mac.doFinal();
			System.out.println(Base64.encode(hmac));
			hmac = HMACSHA1.hmacsha1(key1,data);
			System.out.println(Base64.encode(hmac));
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
