/*
 * Records one administrator action on a card and protects it with a check value. toString joins
 * the logged fields into one string, and calcCheckOut stores LogInfoCheckoutUtil's value for that
 * string in macValue. checkCheckOut rebuilds the string and asks the same utility to compare it
 * with macValue. calcCheckOut must run after every logged field is set, because any later setter
 * call changes the string.
 */
package cn.com.brivotia.IDCard.common.storager.entity;

import cn.com.brivotia.IDCard.common.util.LogInfoCheckoutUtil;

import java.math.BigInteger;

public class CardSysManageLog{

	/**
	 * The log serial number and macValue are left out of toString, so changing them does not
	 * affect the check.
	 */
	private long sysManageLogSn=0;
	public long getSysManageLogSn() {
		return sysManageLogSn;
	}

	public void setSysManageLogSn(long sysManageLogSn) {
		this.sysManageLogSn = sysManageLogSn;
	}

	/**
	 * 管理员名称
	 */
	private String adminName=" ";

	/**
	 * 客户端地址
	 */
	private String clientHost=" ";

	/**
	 * 操作类型
	 */
	private String opType=" ";

	/**
	 * 卡序列号
	 */
	private BigInteger cardSN=BigInteger.ZERO;

	/**
	 * 操作时间
	 */
	private long opTime=0;

	/**
	 * 参数
	 */
	private String parameter=" ";

	/**
	 * 错误码
	 */
	private String returnCode=" ";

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

	public String macValue=" ";
	
	public boolean checkCheckOut(){
		String value=toString();
		String checkOutValue=macValue;
		return LogInfoCheckoutUtil.checkCheckout(value,checkOutValue);
	}
	public String getMacValue() {
		return macValue;
	}

	public void setMacValue(String macValue) {
		this.macValue = macValue;
	}

	
	@Override
	public String toString(){
		// Each field is preceded by one space; with the single-space defaults, an entry for admin
		// a, host h, type t, card 5 and time 0 gives " a h t 5 0" followed by four spaces.
		StringBuffer sb=new StringBuffer();
		sb.append(" ").append(getAdminName());
		sb.append(" ").append(getClientHost());
		sb.append(" ").append(getOpType());
		sb.append(" ").append(getCardSN());
		sb.append(" ").append(getOpTime());
		sb.append(" ").append(getParameter());
		sb.append(" ").append(getReturnCode());
		return sb.toString();
	}

	public void calcCheckOut(){
		String value=toString();
		macValue=LogInfoCheckoutUtil.calcCheckOut(value);
	}
}
