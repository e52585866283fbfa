/*
 * Holds two settings, a prefix length defaulting to 0 and the application administrator name, each
 * with a plain getter and setter.
 */
package cn.com.brivotia.IDCard.common.storager.entity;

public class CardConfig {
	private int prefixLength = 0;
	/**
	 * admin's name of application 
	 */
	private String appAdminName = "";
	
	public int getPrefixLength() {
		return prefixLength;
	}
	public void setPrefixLength(int prefixLength) {
		this.prefixLength = prefixLength;
	}
	public String getAppAdminName() {
		return appAdminName;
	}
	public void setAppAdminName(String appAdminName) {
		this.appAdminName = appAdminName;
	}
}
