/*
 * Wraps the storage singleton from DefaultStorager.getDefaultInstance() with static operations on
 * administrator records. Save, delete and update return null on success or an error message
 * string, and never throw. The list lookups drop exceptions and return null instead. The
 * single-record lookups rethrow failures as RuntimeException. The password check compares the
 * Base64 form of typed text with the stored value, which is the same form ConsoleUtil writes when
 * it resets the admin password.
 */
package cn.com.brivotia.IDCard.common.user;

import cn.com.brivotia.IDCard.common.storager.DefaultStorager;
import cn.com.brivotia.IDCard.common.util.page.PageBean;
import cn.com.brivotia.IDCard.common.util.Base64;

import java.io.IOException;

/**
 * 系统管理员管理类
 */
public class AdminUserManage {

	/**
	 * Built-in account that delAdmin refuses to remove. The comparison ignores case, so "ADMIN" is
	 * protected too.
	 */
	private static final String DEFAULT_USR = "admin";

	/**
	 * 添加用户，判断要添加用户是否存在， 不存在则添加
	 * 
	 * @param user
	 *            添加的用户对象
	 * @return errmsg 操作是否成功
	 */
	public static String saveAdmin(AdminUser user) {
		String errmsg = null;
		AdminUser u = null;
		// The existence check runs first. If it fails, its exception message is returned and
		// nothing is saved.
		try {
			u = DefaultStorager.getDefaultInstance().getSysAdmin(user);
		} catch (Exception e) {
			errmsg = e.getMessage();
			return errmsg;
		}
		// An existing record with the same identity blocks the insert with a fixed English
		// message.
		if (u != null) {
			return "can't add,because the user is exists.";
		}

		try {
			DefaultStorager.getDefaultInstance().saveSysAdmin(user);
		} catch (Exception e) {
			errmsg = e.getMessage();
		}
		return errmsg;
	}

	/**
	 * 删除指定用户
	 * 
	 * @param user
	 *            要删除的用户
	 * @return errmsg 操作是否成功
	 */
	public static String delAdmin(AdminUser user) {
		String errmsg = null;
		// The name is checked before storage is touched, so the default account is never passed to
		// delSysAdmin.
		if (user.getName().equalsIgnoreCase(AdminUserManage.DEFAULT_USR)) {
			
			// The same fixed text is stored and returned, so callers see a non-null message for
			// this case.
			errmsg = "\u4e0d\u80fd\u5220\u9664\u7cfb\u7edf\u9ed8\u8ba4\u7528\u6237";
			return "\u4e0d\u80fd\u5220\u9664\u7cfb\u7edf\u9ed8\u8ba4\u7528\u6237";
		}
		try {
			DefaultStorager.getDefaultInstance().delSysAdmin(user);
		} catch (Exception e) {
			errmsg = e.getMessage();
		}
		return errmsg;
	}

	/**
	 * 更新指定用户
	 * 
	 * @param user
	 *            要更新的用户
	 * @return errmsg 操作是否成功
	 */
	public static String updateAdminPasswd(AdminUser user) {
		String errmsg = null;

		try {
			// The whole user object goes to storage. Any exception becomes the returned message,
			// and null means the call did not throw.
			DefaultStorager.getDefaultInstance().updateSysAdmin(user);
		} catch (Exception e) {
			errmsg = e.getMessage();
		}

		return errmsg;
	}

	/**
	 * 返回所有系统管理员信息
	 * 
	 * @return users 系统管理员数组
	 */
	public static AdminUser[] getAdmin() {
		AdminUser[] users = null;

		try {
			// Exceptions are discarded here, so a storage failure reaches the caller only as a
			// null array.
			users = DefaultStorager.getDefaultInstance().getSysAdmin();
		} catch (Exception e) {
		}
		return users;
	}

	/**
	 * 根据分页信息获取系统管理员信息
	 * 
	 * @param pageBean
	 *            分页信息
	 * @return users 系统管理员信息数组
	 */
	public static AdminUser[] getAdminByPage(PageBean pageBean) {
		AdminUser[] users = null;

		try {
			// As in getAdmin(), a paging or storage failure is hidden and shows up as null.
			users = DefaultStorager.getDefaultInstance().getSysAdminByPage(pageBean);
		} catch (Exception e) {
		}

		return users;
	}

	/**
	 * 获取指定的系统管理员信息
	 * 
	 * @return user 包含指定系统管理员信息的AdminUser对象
	 */
	public static AdminUser getAdmin(AdminUser user) {
		AdminUser u = null;
		try {
			u = DefaultStorager.getDefaultInstance().getSysAdmin(user);
		} catch (Exception e) {
			// Unlike the array lookups, a failure here propagates as an unchecked exception to the
			// caller.
			throw new RuntimeException(e);
		}
		return u;
	}

	/**
	 * 获取指定的系统管理员信息
	 * 
	 * @param user系统管理员名称
	 * @return u包含指定系统管理员信息的AdminUser对象
	 */
	public static AdminUser getAdmin(String user) {
		AdminUser u = null;
		try {
			u = DefaultStorager.getDefaultInstance().getSysAdmin(user);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return u;
	}

	/**
	 * 获取指定的系统管理员信息
	 * 
	 * @param ID
	 *            系统管理员ID
	 * @return u包含指定系统管理员信息的AdminUser对象
	 */
	public static AdminUser getAdmin(int ID) {
		AdminUser u = null;
		try {
			u = DefaultStorager.getDefaultInstance().getSysAdmin(ID);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return u;
	}

	/**
	 * 根据制定的密码校验指定用户
	 * 
	 * @param user系统管理员名称
	 * @param passwd管理员登录密码
	 * @return boolean指定用户的密码是否和用户本身相同
	 */
	public static boolean verifypasswd(AdminUser user, String passwd) {
		// Null, empty or whitespace-only input is rejected before any encoding or comparison.
		if (passwd == null || "".equals(passwd.trim())) {
			return false;
		}
		try {
			// Stored passwords hold the Base64 of the plain text, for example
			// Base64.encode("admin") after a console recovery. If encoding throws, the raw text is
			// compared instead.
			passwd = Base64.encode(passwd);
		} catch (IOException e) {
		}

		return passwd.equals(user.getPasswd());
	}

	/**
	 * 判断指定的用户是否修改过密码
	 * 
	 * @param user
	 *            系统管理员对象
	 * @return boolean标明指定的系统管理员是否修改过密码
	 */
	public static boolean isUpdatePasswd(AdminUser user) {
		// A null user counts as not having changed its password.
		if (user == null) {
			return false;
		}

		return user.isUpdatePasswd();
	}

}
