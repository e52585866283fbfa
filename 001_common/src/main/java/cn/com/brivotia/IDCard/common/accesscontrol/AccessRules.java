/*
 * Loads URL access rules from a properties file into a map keyed by URL, with one AccessRule per
 * key. Each value has the form services/media, each part a comma-separated list. loadAccessRules
 * parses these values, and SecurityManager looks rules up by exact URL through getAcceRule.
 */
package cn.com.brivotia.IDCard.common.accesscontrol;

import cn.com.brivotia.IDCard.common.resource.IDCardDefine;

import java.io.FileInputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * 记录应用程序的授权访问规则，本程序只是从文件加载这些规则。
 * 
 * 
 */
public class AccessRules {
	/**
	 * 整个服务器设置的访问权限
	 */
	Hashtable<String, AccessRule> htAccessRules = new Hashtable<String, AccessRule>();

	public void addAccessRule(AccessRule ar) {
		// A second rule with the same URL replaces the first.
		htAccessRules.put(ar.getUrl(), ar);
	}

	public AccessRule getAcceRule(String url) {

		return htAccessRules.get(url);
	}

	public static AccessRules loadAccessRules(String fileName) throws Exception {
		AccessRules ac = new AccessRules();
		Properties pro = new Properties();
		FileInputStream in = new FileInputStream(fileName);
		try {
			pro.load(in);
		} finally {
			in.close();
		}

		// Keys come in hash order, not file order.
		Enumeration urls = pro.keys();
		while (urls.hasMoreElements()) {
			String url = (String) urls.nextElement();
			if (url == null || url.trim().length() == 0) {
				continue;
			} else {
				String rule = pro.getProperty(url);
				if (rule == null || rule.trim().length() <= 0) {
					continue;
				}

				// 规则格式: 服务列表/媒体列表
				String[] ss = rule.split("/");
				// A value with no slash is skipped, and so is "A/", because split drops the
				// trailing empty part. Text after a second slash is ignored. "/TOKEN" keeps an
				// empty service list, which checkRights treats as allowing any service.
				if (ss.length < 2) {
					continue;
				}
				AccessRule ar = new AccessRule();
				ar.setUrl(url);

				String serviceList = ss[0];
				String mediaList = ss[1];
				if (serviceList != null) {
					String[] svs = serviceList.split(",");
					for (int i = 0; i < svs.length; i++) {
						if (svs[i] != null && svs[i].trim().length() > 0) {
							ar.addAllowSerivce(svs[i].trim());
						}
					}
				}
				if (mediaList != null) {
					String[] svs = mediaList.split(",");
					for (int i = 0; i < svs.length; i++) {
						if (svs[i] != null && svs[i].trim().length() > 0) {
							ar.addAllowMedia(svs[i].trim());
						}
					}
				}
				ac.addAccessRule(ar);
			}

		}
		return ac;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();

		Collection<AccessRule> crr = htAccessRules.values();
		for (AccessRule accessRule : crr) {
			sb.append(accessRule);
			sb.append(IDCardDefine.LINESEPARATOR);
		}
		return sb.toString();
	}

	public static void main(String[] args) {
		// 测试loadAccessRules
		try {
			// The path is resolved against the working directory.
			AccessRules ac = AccessRules.loadAccessRules("./accessrules.ini");
			System.out.println(ac);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
