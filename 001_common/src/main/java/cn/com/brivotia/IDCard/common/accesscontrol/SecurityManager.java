/*
 * Answers permission questions against the licence held by LicenceStore and an optional set of URL
 * access rules. The service, module and media checks look names up in the licence lists.
 * checkUrlPermission finds the URL's rule and requires both its service and media conditions to
 * pass.
 */
package cn.com.brivotia.IDCard.common.accesscontrol;

public class SecurityManager {

	/**
	 * Captured once when this class initializes, so loadLicence must run before first use; a later
	 * load does not update this reference.
	 */
	static LicenceStore licence = LicenceStore.getInstance();

	static AccessRules accessRules = null;

	public static boolean checkService(String service) {

		// SYSTEMMANAGEMENT passes regardless of the licence and is matched ignoring case; other
		// names must match exactly.
		if (service.equalsIgnoreCase(LicenceStore.SERVICE_SYSMANAGE)) {
			return true;
		}
		return licence.getServiceList().contains(service);
	}

	public static boolean checkModule(String service) {
		return licence.getMediaTypeList().contains(service);
	}

	public static boolean checkMediaType(String media) {
		return licence.getMediaTypeList().contains(media);
	}

	/**
	 * 根据给定的许可证验证是否有访问的权限
	 * 
	 * @param url
	 * @return
	 */
	public static boolean checkUrlPermission(String url) {

		// Until setAccessRules supplies rules, every URL is allowed.
		if (accessRules != null) {

			AccessRule ar = accessRules.getAcceRule(url);
			if (ar == null) {
				return true; //如果没有找到规则，那么允许该访问
			} else {
				// 检查AccessRule
				boolean allowedService = ar
						.checkServicePremission(licence.getServiceList());
				// For a rule AUTHSERVICE/TOKEN and a licence without TOKEN, only the media check
				// fails, and access is denied.
				boolean allowedMedia = ar
						.checkMediaPremission(licence.getMediaTypeList());
				if (allowedMedia && allowedService) {
					return true;
				} else {
					return false;
				}

			}

		} else {
			return true;
		}
	}

	public static AccessRules getAccessRules() {
		return accessRules;
	}

	public static void setAccessRules(AccessRules accessRules) {
		SecurityManager.accessRules = accessRules;
	}

}
