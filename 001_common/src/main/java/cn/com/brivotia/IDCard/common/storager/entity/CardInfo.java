/*
 * Holds the core definition of one token: serial number, password matrix size and print titles,
 * generation and revoke times, status, type, matrix password, key id, feature code, seed and base
 * time. Unlike CardDetailInfo it has no usage or failure counters, and its status getter returns
 * the stored value with no lock handling. getClone builds a second CardInfo through the setters,
 * copying each of its 14 fields.
 */
package cn.com.brivotia.IDCard.common.storager.entity;

import java.math.BigInteger;

public class CardInfo implements Cloneable {
	
	/**
	 * 令牌ID用于唯一确定一个令牌
	 */
	private BigInteger cardSN;
	
	/**
	 * 矩阵行数
	 */
	private int pwdRowCount;
	
	/**
	 * 矩阵列数
	 */
	private int pwdColCount;
	
	/**
	 * 打印卡时的行标题
	 */
	private String rowTitle = " ";
	
	/**
	 * 打印卡时的列标题
	 */
	private String colTitle = " ";
	
	/**
	 * 令牌生成时的时间
	 */
	private long generateTime;
	
	/**
	 * 卡状态
	 */
	private int cardStatus;
	
	/**
	 * 令牌被吊销的时间
	 */
	private long revokeTime;
	
	/**
	 * 令牌类型
	 */
	private int cardType;
	
	/**
	 * 令牌矩阵的口令
	 */
	private String cardPwd = " ";
	
	/**
	 * 密钥ID
	 */
	private int keyId;
	
	/**
	 * 令牌矩阵口令特征码
	 */
	private String verifyCode = " ";
	
	/**
	 * 挑战码模式使用的种子
	 */
	private String seed = " ";
	
	/**
	 * 基准时间
	 */
	private long baseTime = 0;
	
	public int getKeyId() {
		return keyId;
	}

	public void setKeyId(int keyId) {
		this.keyId = keyId;
	}

	public String getCardPwd() {
		return cardPwd;
	}

	public void setCardPwd(String cardPwd) {
		this.cardPwd = cardPwd;
	}

	public BigInteger getCardSN() {
		return cardSN;
	}

	public void setCardSN(BigInteger cardSN) {
		this.cardSN = cardSN;
	}

	public int getCardStatus() {
		// Returns the stored status as is; no lock-time check is applied in this class.
		return cardStatus;
	}

	public void setCardStatus(int cardStatus) {
		this.cardStatus = cardStatus;
	}

	public int getCardType() {
		return cardType;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public String getColTitle() {
		return colTitle;
	}

	public void setColTitle(String colTitle) {
		this.colTitle = colTitle;
	}

	public long getGenerateTime() {
		return generateTime;
	}

	public void setGenerateTime(long generateTime) {
		this.generateTime = generateTime;
	}

	public int getPwdColCount() {
		return pwdColCount;
	}

	public void setPwdColCount(int pwdColCount) {
		this.pwdColCount = pwdColCount;
	}

	public int getPwdRowCount() {
		return pwdRowCount;
	}

	public void setPwdRowCount(int pwdRowCount) {
		this.pwdRowCount = pwdRowCount;
	}

	public long getRevokeTime() {
		return revokeTime;
	}

	public void setRevokeTime(long revokeTime) {
		this.revokeTime = revokeTime;
	}

	public String getRowTitle() {
		return rowTitle;
	}

	public void setRowTitle(String rowTitle) {
		this.rowTitle = rowTitle;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	
	/**
	 * 复制一个字段相同的新对象
	 */
	public CardInfo getClone(){
		// Builds the copy with setters rather than Object.clone. cardSN and the String fields are
		// immutable types whose references are shared, so setting a field on either object later
		// never changes the other.
		CardInfo ci=new CardInfo();
		ci.setCardSN(cardSN);
		ci.setPwdRowCount(pwdRowCount);
		ci.setPwdColCount(pwdColCount);
		ci.setRowTitle(rowTitle);
		ci.setColTitle(colTitle);
		ci.setGenerateTime(generateTime);
		ci.setCardStatus(cardStatus);
		ci.setRevokeTime(revokeTime);
		ci.setCardType(cardType);
		ci.setCardPwd(cardPwd);
		ci.setKeyId(keyId);
		ci.setVerifyCode(verifyCode);
		ci.setSeed(seed);
		ci.setBaseTime(baseTime);
		return ci;
		
	}


	public long getBaseTime() {
		return baseTime;
	}

	public void setBaseTime(long baseTime) {
		this.baseTime = baseTime;
	}

	public String getSeed() {
		return seed;
	}

	public void setSeed(String seed) {
		this.seed = seed;
	}
	

}
