/*
 * Holds one administrator: login name, display name, password value, certificate subject, type and
 * numeric status. The accessors copy values in and out with no checks, and an unset status reads
 * as zero.
 */
package cn.com.brivotia.IDCard.common.storager.entity;

public class CardSysManage {
	private String adminName;
	private String adminCName;
	/**
	 * Held exactly as given; this class neither hashes nor compares it.
	 */
	private String passWord;
	/**
	 * Plain text; nothing here parses it or matches it against a certificate.
	 */
	private String adminCertSubject;
	private String adminType;
	private int status;

	public String getAdminName() {
		return adminName;
	}

	public void setAdminName(String adminName) {
		this.adminName = adminName;
	}

	public String getAdminCName() {
		return adminCName;
	}

	public void setAdminCName(String adminCName) {
		this.adminCName = adminCName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getAdminCertSubject() {
		return adminCertSubject;
	}

	public void setAdminCertSubject(String adminCertSubject) {
		this.adminCertSubject = adminCertSubject;
	}

	public String getAdminType() {
		return adminType;
	}

	public void setAdminType(String adminType) {
		this.adminType = adminType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
