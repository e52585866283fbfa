/*
 * Holds an application administrator's name, display name, certificate subject, stored password
 * and a text list of card types the administrator may manage, with every String field starting as
 * a single space. verifyEncPass accepts a value equal to the stored password, or equal to
 * InfosecEnc.Encode of the stored password through verifypassword. checkCardTypePermission trims
 * the requested type and looks for it as a whole token inside cardTypeList with containsCardType.
 */
package cn.com.brivotia.IDCard.common.storager.entity;

import cn.com.brivotia.IDCard.common.util.InfosecEnc;

public class CardAppAdmin {
	private String adminName = " ";
	private String adminCName = " ";
	private String adminCertSubject = " ";
	private String passWord = " ";
	private String cardTypeList = " ";

	public String getAdminCertSubject() {
		return adminCertSubject;
	}

	public void setAdminCertSubject(String adminCertSubject) {
		this.adminCertSubject = adminCertSubject;
	}

	public String getAdminCName() {
		return adminCName;
	}

	public void setAdminCName(String adminCName) {
		this.adminCName = adminCName;
	}

	public String getAdminName() {
		return adminName;
	}

	public void setAdminName(String adminName) {
		this.adminName = adminName;
	}

	public String getCardTypeList() {
		return cardTypeList;
	}

	public void setCardTypeList(String cardTypeList) {
		this.cardTypeList = cardTypeList;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	/**
	 * Encodes only the argument and returns the result; passWord is left unchanged.
	 */
	public String encPassword(String passWord) {
		return InfosecEnc.Encode(passWord);
	}

	/**
	 * A null stored password is rejected at once. Otherwise a direct string match with the stored
	 * value is accepted first, and only then is the encoded stored password compared with pass.
	 */
	public boolean verifyEncPass(String pass) {
		if (this.passWord == null)
			return false;
		if (this.passWord.equals(pass))
			return true;
		if (verifypassword(pass))
			return true;
		else
			return false;
	}

	public boolean verifypassword(String pass) {
		// Encodes the stored passWord, not the argument, and compares the result with pass.
		String hashpass = InfosecEnc.Encode(passWord);
		if (!hashpass.equals(pass))
			return false;
		return true;
	}

	/**
	 * 验证操作员是否具有某种类型的令牌的管理权
	 */
	public boolean checkCardTypePermission(String cardtype) {
		if (cardtype == null || cardtype.trim().length() == 0) {
			return false;
		} else {
			// The list is tested for blankness after trimming, but the search below runs on the
			// untrimmed list.
			if (this.cardTypeList == null || cardTypeList.trim().length() == 0) {
				return false;
			}

			if (containsCardType(cardtype.trim())) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Matches type only as a whole token, where neither neighbour is a letter or digit. For
	 * cardTypeList "1,12,3", type "2" is first found at index 3 inside "12", but the preceding '1'
	 * fails startOk, and searching again from index 4 finds nothing, so the result is false. Type
	 * "12" is found at index 2 between two commas, so the result is true.
	 */
	private boolean containsCardType(String type) {
		int idx = this.cardTypeList.indexOf(type);
		while (idx >= 0) {
			int end = idx + type.length();
			boolean startOk = idx == 0 || !Character.isLetterOrDigit(this.cardTypeList.charAt(idx - 1));
			boolean endOk = end == this.cardTypeList.length() || !Character.isLetterOrDigit(this.cardTypeList.charAt(end));
			if (startOk && endOk) {
				return true;
			}
			// Restarting one past the last hit lets overlapping and later occurrences be tested
			// after a rejected one.
			idx = this.cardTypeList.indexOf(type, idx + 1);
		}
		return false;
	}
	
}
