/*
 * Links an administrator name to a module name and a permission string, each defaulting to a
 * single space.
 */
package cn.com.brivotia.IDCard.common.storager.entity;

public class CardSysManagePriv {

	/**
	 * 管理员名称
	 */
	private String adminName=" ";
	public String getAdminName() {
		return adminName;
	}
	public void setAdminName(String adminName) {
		this.adminName = adminName;
	}

	/**
	 * 管理员权限的某个操作权限
	 */
	private String moduleName=" ";
	public String getModuleName() {
		return moduleName;
	}
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}
	/**
	 * Permission string for this administrator and module; this class stores it without checking
	 * its format.
	 */
	private String allowPeration=" ";
	/**
	 * @return 获取 allowPeration。
	 */

	public String getAllowPeration() {
		return allowPeration;
	}
	/**
	 * @param allowPeration 设置 allowPeration 为指定值。
	 */

	public void setAllowPeration(String allowPeration) {
		this.allowPeration = allowPeration;
	}
	

	
}
