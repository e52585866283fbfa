/*
 * Holds one card server: its identifier, a public key with its algorithm and length, a mac value,
 * a numeric status and a remark. The accessors only copy values in and out, so strings may be null
 * and numbers default to zero.
 */
package cn.com.brivotia.IDCard.common.storager.entity;

public class CardServer {
	private String serverId;
	/**
	 * Stored as text; its encoding is left to whoever fills the record.
	 */
	private String pubKey;
	private String keyAlg;
	private int keyLen;
	private String mac;
	private int status;
	private String remark;

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getPubKey() {
		return pubKey;
	}

	public void setPubKey(String pubKey) {
		this.pubKey = pubKey;
	}

	public String getKeyAlg() {
		return keyAlg;
	}

	public void setKeyAlg(String keyAlg) {
		this.keyAlg = keyAlg;
	}

	public int getKeyLen() {
		return keyLen;
	}

	public void setKeyLen(int keyLen) {
		this.keyLen = keyLen;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
