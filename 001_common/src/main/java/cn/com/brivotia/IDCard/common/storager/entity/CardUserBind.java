/*
 * Links one user, identified by userID, appID and userName, to a card serial number, and carries a
 * free-form string map plus four extra string values alongside. A serial of zero means no card is
 * bound: hasBind tests the serial against zero, and getCardSNStr renders zero as an empty string.
 */
package cn.com.brivotia.IDCard.common.storager.entity;

import java.math.BigInteger;
import java.util.HashMap;

public class CardUserBind {

	private String userID;
	private int appID;

	private BigInteger cardSN = BigInteger.ZERO;
	private long generateTime;
	private int status = 0;
	private String userName;

	private HashMap<String, String> data = new HashMap<String, String>();
	private String SHOULDER_SHA;
	private String SHOULDER_SHB;
	private String SHOULDER_SZA;
	private String SHOULDER_SZB;

	public String getSHOULDER_SHA() {
		// Null or whitespace-only values come back as an empty string, but any other value is
		// returned untrimmed, so " x " stays " x "; the other three getters return the raw field,
		// null included.
		return SHOULDER_SHA == null || "".equals(SHOULDER_SHA.trim())?"":SHOULDER_SHA;
	}

	public void setSHOULDER_SHA(String shoulderShA) {
		SHOULDER_SHA = shoulderShA;
	}

	public String getSHOULDER_SHB() {
		return SHOULDER_SHB;
	}

	public void setSHOULDER_SHB(String shoulderShB) {
		SHOULDER_SHB = shoulderShB;
	}

	public String getSHOULDER_SZA() {
		return SHOULDER_SZA;
	}

	public void setSHOULDER_SZA(String shoulderSzA) {
		SHOULDER_SZA = shoulderSzA;
	}

	public String getSHOULDER_SZB() {
		return SHOULDER_SZB;
	}

	public void setSHOULDER_SZB(String shoulderSzB) {
		SHOULDER_SZB = shoulderSzB;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public int getAppID() {
		return appID;
	}

	public void setAppID(int appID) {
		this.appID = appID;
	}

	public BigInteger getCardSN() {
		return cardSN;
	}

	/**
	 * Accepts null: getCardSNStr then returns an empty string, while hasBind calls equals on the
	 * null field and throws NullPointerException.
	 */
	public void setCardSN(BigInteger cardSN) {
		this.cardSN = cardSN;
	}

	public long getGenerateTime() {
		return generateTime;
	}

	public void setGenerateTime(long generateTime) {
		this.generateTime = generateTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setAttribute(String key, String value) {
		// Backed by a HashMap, so a repeated key replaces its earlier value, and null keys and
		// null values are accepted.
		data.put(key, value);
	}

	public String getAttribute(String key) {
		return data.get(key);
	}

	public boolean hasBind() {
		return !cardSN.equals(BigInteger.ZERO);
	}

	@Override
	public String toString() {
		// No space comes before "cardsn:", so userID "u1" with serial 5 prints as
		// "userID:u1cardsn:5".
		return new StringBuilder().append("username:").append(
				this.getUserName()).append(" userID:").append(this.getUserID())
				.append("cardsn:").append(this.getCardSN()).toString();
	}

	public String getCardSNStr() {
		if(this.cardSN==null||cardSN.equals(BigInteger.ZERO)){
			return "";
		}else{
			return this.cardSN.toString();
		}
	}

}
