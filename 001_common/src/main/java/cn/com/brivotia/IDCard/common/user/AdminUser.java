package cn.com.brivotia.IDCard.common.user;

/**
 * 系统管理员实体类
 */
public class AdminUser {
	/** 系统管理员索引ID */
	private int ID = 0;

	/** 管理员角色ID */
	private String roleID = "";

	/** 中文名称 */
	private String cName = "";

	/** 英文名称 */
	private String name = "";

	/** 管理员密码 */
	private String passwd = "";

	/** 密码是否已经修改 */
	private boolean isUpdatePasswd = true;

	/**
	 * 返回系统管理员是否修改过密码字段
	 * 
	 * @return isUpdatePasswd系统管理员是否已经修改过密码
	 */
	public boolean isUpdatePasswd() {
		return isUpdatePasswd;
	}

	/**
	 * 设置系统管理员是否已经修改过密码
	 * 
	 * @param isUpdatePasswd系统管理员是否已经修改过密码
	 */
	public void setUpdatePasswd(boolean isUpdatePasswd) {
		this.isUpdatePasswd = isUpdatePasswd;
	}

	/**
	 * 获取管理员登录名
	 * 
	 * @return name系统管理员登录名
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * 设置管理员登录名
	 * 
	 * @param name系统管理员登录名
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 获取管理员登录密码
	 * 
	 * @return passwd管理员登录密码
	 */
	public String getPasswd() {
		return this.passwd;
	}

	/**
	 * 设置管理员登录密码
	 * 
	 * @param passwd管理员登录密码
	 */
	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	/**
	 * 获取管理员的描述（说明）信息
	 * 
	 * @return cName管理员的描述（说明）信息
	 */
	public String getCName() {
		return this.cName;
	}

	/**
	 * 设置管理员的描述（说明）信息
	 * 
	 * @param name系统管理员的描述（说明）信息
	 */
	public void setCName(String name) {
		this.cName = name;
	}

	/**
	 * 获取数据库中系统管理员记录ID
	 * 
	 * @return ID系统管理员记录ID
	 */
	public int getID() {
		return this.ID;
	}

	/**
	 * 设置数据库中系统管理员记录ID
	 * 
	 * @param id系统管理员记录ID
	 */
	public void setID(int id) {
		this.ID = id;
	}

	/**
	 * 获取系统管理员角色ID
	 * 
	 * @return roleID系统管理员角色ID
	 */
	public String getRoleID() {
		return this.roleID;
	}

	/**
	 * 设置管理员角色ID
	 * 
	 * @param roleID系统管理员角色ID
	 */
	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}

	/**
	 * 角色权限检查，始终允许
	 * 
	 * @param module功能模块
	 * @param name角色名称
	 * @return boolean 检查结果
	 */
	public boolean checkPermission(String module, String name) {
		return true;
    }

	/**
	 * 获取当前角色的描述说明
	 * 
	 * @return descRole当前角色的描述说明
	 */
	public String getRoleIDDesc() {
		String role = this.getRoleID();
		
		try {
			if (role == null || "".equals(role) || Integer.parseInt(role) > 4 || Integer.parseInt(role) <= 0) {
	        	role="0";
	        }
		} catch (Exception e) {
			role="0";
		}
        
        String[] desc = { 
                "\u65e0\u89d2\u8272",
                "\u7cfb\u7edf\u7ba1\u7406\u5458", 
                "\u7ec8\u7aef\u7ba1\u7406\u5458",
                "\u6570\u636e\u7ba1\u7406\u5458",
                "\u5ba1\u8ba1\u7ba1\u7406\u5458" };

        return desc[Integer.parseInt(role)];
    }
}
