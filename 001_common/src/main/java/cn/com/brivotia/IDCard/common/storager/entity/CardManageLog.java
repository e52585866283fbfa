/*
 * Holds one management-log entry: log serial, operator, client host, operation, token serial,
 * time, parameter, result, user id and application id, plus a check value in macValue. toString
 * joins eight of these fields, each preceded by one space, and calcCheckOut stores
 * LogInfoCheckoutUtil.calcCheckOut of that string in macValue. checkCheckOut later passes a
 * freshly built string and the stored macValue to LogInfoCheckoutUtil.checkCheckout. Callers
 * therefore set the fields first and call calcCheckOut last; changing any of the eight fields
 * afterwards changes the string being checked, while userID, appID and macValue are left out of
 * it.
 */
package cn.com.brivotia.IDCard.common.storager.entity;

import cn.com.brivotia.IDCard.common.util.LogInfoCheckoutUtil;

import java.math.BigInteger;

public class CardManageLog {
	
	/**
	 * String fields default to a single space and cardSN to BigInteger.ZERO, so toString prints no
	 * null for an entry whose fields were never set.
	 */
	private long manageLogSn = 0;				//日志序列号
	private String adminName = " ";				//操作员
	private String clientHost = " ";			//操作员使用的客户端IP
	private String opType = " ";				//执行的操作
	private BigInteger cardSN = BigInteger.ZERO;//操作相应的令牌SN
	private long opTime = 0;					//操作时间
	private String parameter = " ";				//执行该操作的参数
	private String returnCode = " ";			//执行操作的结果
	private String userID = " ";
	private int appID = 0;
	
	public String getAdminName() {
		return adminName;
	}
	public void setAdminName(String adminName) {
		this.adminName = adminName;
	}
	
	public BigInteger getCardSN() {
		return cardSN;
	}
	public void setCardSN(BigInteger cardSN) {
		this.cardSN = cardSN;
	}
	public String getClientHost() {
		return clientHost;
	}
	public void setClientHost(String clientHost) {
		this.clientHost = clientHost;
	}
	public long getManageLogSn() {
		return manageLogSn;
	}
	public void setManageLogSn(long manageLogSn) {
		this.manageLogSn = manageLogSn;
	}
	public long getOpTime() {
		return opTime;
	}
	public void setOpTime(long opTime) {
		this.opTime = opTime;
	}
	public String getOpType() {
		return opType;
	}
	public void setOpType(String opType) {
		this.opType = opType;
	}
	public String getParameter() {
		return parameter;
	}
	public void setParameter(String parameter) {
		this.parameter = parameter;
	}
	public String getReturnCode() {
		return returnCode;
	}
	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}
	
	/**
	 * Public in addition to having a getter and setter; it holds the value calcCheckOut computed
	 * and starts as a single space.
	 */
	public String macValue = " ";
	/**
	 * Rebuilds the string from the current field values, so the result reflects any change made to
	 * the eight covered fields since calcCheckOut ran.
	 */
	public boolean checkCheckOut(){
		String value = toString();
		String checkOutValue = macValue;
		return LogInfoCheckoutUtil.checkCheckout(value, checkOutValue);
	}

	public String getMacValue() {
		return macValue;
	}
	public void setMacValue(String macValue) {
		this.macValue = macValue;
	}

	/**
	 * The field order is fixed: sn, admin, host, opType, cardSN, opTime, parameter, returnCode.
	 * For example, manageLogSn 7 and adminName "root" start the string as " 7 root", and each
	 * untouched String field then adds a space plus its own single-space default. Reordering or
	 * adding fields here changes the string, so a macValue computed under the old layout is
	 * checked against different text.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append(new StringBuilder().append(" ").append(getManageLogSn()).toString());
		sb.append(new StringBuilder().append(" ").append(getAdminName()).toString());
		sb.append(new StringBuilder().append(" ").append(getClientHost()).toString());
		sb.append(new StringBuilder().append(" ").append(getOpType()).toString());
		sb.append(new StringBuilder().append(" ").append(getCardSN()).toString());
		sb.append(new StringBuilder().append(" ").append(getOpTime()).toString());
		sb.append(new StringBuilder().append(" ").append(getParameter()).toString());
		sb.append(new StringBuilder().append(" ").append(getReturnCode()).toString());
		return sb.toString();
	}
	
	/**
	 * Must run after the last setter of the eight covered fields; it overwrites any earlier
	 * macValue.
	 */
	public void calcCheckOut(){
		String value = toString();
		this.macValue = LogInfoCheckoutUtil.calcCheckOut(value);
	}
	/**
	 * getter method
	 * 
	 * @see cn.com.brivotia.IDCard.common.storager.entity.CardManageLog#userID
	 * @return the userID
	 */
	
	public String getUserID() {
	    return userID;
	}
	/**
	 * setter method
	 * @see cn.com.brivotia.IDCard.common.storager.entity.CardManageLog#userID
	 * @param userID the userID to set
	 */
	
	public void setUserID(String userID) {
	    this.userID = userID;
	}
	/**
	 * getter method
	 * 
	 * @see cn.com.brivotia.IDCard.common.storager.entity.CardManageLog#appID
	 * @return the appID
	 */
	
	public int getAppID() {
	    return appID;
	}
	/**
	 * setter method
	 * @see cn.com.brivotia.IDCard.common.storager.entity.CardManageLog#appID
	 * @param appID the appID to set
	 */
	
	public void setAppID(int appID) {
	    this.appID = appID;
	}
	
}
