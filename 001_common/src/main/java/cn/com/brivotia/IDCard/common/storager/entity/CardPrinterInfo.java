/*
 * Holds a card printer's id, name, description and Base64 public key, and derives a MAC value from
 * that key: it first checks that the key reads as an RSA key, then Base64-encodes the key's SHA-1
 * digest.
 */
package cn.com.brivotia.IDCard.common.storager.entity;

import cn.com.brivotia.IDCard.common.crypto.CryptoException;
import cn.com.brivotia.IDCard.common.crypto.CryptoHandler;
import cn.com.brivotia.IDCard.common.crypto.CryptoUtil;
import cn.com.brivotia.IDCard.common.util.Base64;

import java.security.PublicKey;

public class CardPrinterInfo {


	/**
	 * mac值，本打印机信息对应的mac值
	 */
	private String mac=" ";
	
	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	/**
	 * 打印机序号
	 */
	private int pinterId;

	/**
	 * 打印机名称
	 */
	private String printName=" ";
	
	/**
	 * 打印机的说明
	 */
	private String printDesc=" ";
	/**
	 * 打印机的BASE64编码的公钥
	 */
	private String pubKey=" ";
	public int getPinterId() {
		return pinterId;
	}

	public void setPinterId(int pinterId) {
		this.pinterId = pinterId;
	}

	public String getPrintDesc() {
		return printDesc;
	}

	public void setPrintDesc(String printDesc) {
		this.printDesc = printDesc;
	}
	public String getPrintName() {
		return printName;
	}

	public void setPrintName(String printName) {
		this.printName = printName;
	}

	public String getPubKey() {
		return pubKey;
	}

	public void setPubKey(String pubKey) {
		this.pubKey = pubKey;
	}
	public String calcMacValue() throws Exception{
	
		byte[] bPubKey=Base64.decode(pubKey);
		try{
		// The parsed key is used only to reject bad input; a null result and a CryptoException
		// both end in a plain Exception.
		PublicKey derPubKey=CryptoUtil.getPublicKey("RSA",bPubKey);
			if(derPubKey==null)throw new Exception("invalid public key");
		}catch(CryptoException e1){
			throw new Exception("invalid public key, "+e1.getMessage());
		}
		byte[] bmac = null;
		try {
			// The digest covers the decoded key bytes as given, not a re-encoding of the parsed
			// key, so identical Base64 input yields identical MAC values.
			bmac = CryptoHandler.getInstance().hash(CryptoHandler.SHA1, bPubKey);
		} catch (CryptoException e2) {
			throw new Exception ("calculate mac error, "+e2.getMessage());
		}
		// A SHA-1 digest is 20 bytes, which Base64 turns into a 28-character string.
		return Base64.encode(bmac);
	}
}
