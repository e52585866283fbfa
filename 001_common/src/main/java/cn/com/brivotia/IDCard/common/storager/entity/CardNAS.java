/*
 * Plain holder for a NAS entry: a BigInteger NID, a name, an integer GID, an IP address string, an
 * integer mode and a secret, each read and written through its own getter and setter.
 */
package cn.com.brivotia.IDCard.common.storager.entity;

import java.math.BigInteger;

public class CardNAS {
	/**
	 * Fields are package-private, so same-package code can bypass the accessors.
	 */
	BigInteger NID;
	String name;
	int GID;
	String IPAdress;
	int mode;
	/**
	 * The secret keeps this fixed default until setSecret replaces it.
	 */
	String secret = "<nas-secret>";

	public int getGID() {
		return GID;
	}

	public void setGID(int gid) {
		GID = gid;
	}

	public String getIPAdress() {
		return IPAdress;
	}

	public void setIPAdress(String adress) {
		IPAdress = adress;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigInteger getNID() {
		return NID;
	}

	public void setNID(BigInteger nid) {
		NID = nid;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

}
