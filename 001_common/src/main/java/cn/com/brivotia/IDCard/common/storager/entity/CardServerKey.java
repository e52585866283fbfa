/*
 * Holds one key kept for a card server and linked to it by serverId: the keyCrypt text, its
 * algorithm and length, a mac value and a remark. The accessors copy values without checks.
 */
package cn.com.brivotia.IDCard.common.storager.entity;

public class CardServerKey {
	private int keyId;
	/**
	 * Matches a CardServer's serverId; nothing here enforces that link.
	 */
	private String serverId;
	private String keyCrypt;
	private String keyAlg;
	private int keyLen;
	private String mac;
	private String remark;

	public int getKeyId() {
		return keyId;
	}

	public void setKeyId(int keyId) {
		this.keyId = keyId;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getKeyCrypt() {
		return keyCrypt;
	}

	public void setKeyCrypt(String keyCrypt) {
		this.keyCrypt = keyCrypt;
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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
