/*
 * Holds one URL's access rule: the services and media types of which a caller must hold at least
 * one each. AccessRules fills instances from a rules file, and the two permission checks compare
 * these lists against lists of granted names through checkRights.
 */
package cn.com.brivotia.IDCard.common.accesscontrol;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 描述服务器上一个servlet的访问访问权限
 * 
 * 
 */
public class AccessRule {
	/**
	 * servlet的映射url
	 */
	public String url;

	/**
	 * 请求参数
	 */
	public String parameter;

	/**
	 * 允许访问的服务
	 */
	public ArrayList allowServices = new ArrayList();
	/**
	 * 允许访问的媒体
	 */
	public ArrayList allowMedias = new ArrayList();

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public ArrayList getAllowServices() {
		return allowServices;
	}

	public void setAllowServices(ArrayList allowServices) {
		this.allowServices = allowServices;
	}

	public ArrayList getAllowMedias() {
		return allowMedias;
	}

	public void setAllowMedias(ArrayList allowMedias) {
		this.allowMedias = allowMedias;
	}

	/**
	 * Duplicates are kept but do not change what checkRights returns.
	 */
	public void addAllowSerivce(String name) {
		allowServices.add(name);
	}

	public void addAllowMedia(String name) {
		allowMedias.add(name);
	}

	/**
	 * Grants access when any required entry is "*" or appears in facts, compared case-sensitively;
	 * for example, required [A, B] with facts [B] returns true at B. facts must be non-null once
	 * required has entries.
	 */
	public boolean checkRights(List required, List facts) {
		// 如果要求的为空，那么默认为允许
		if (required == null || required.size() == 0) {
			return true;
		} else {
			for (Object r : required) {
				String strRequired = (String) r;
				if (strRequired.equals("*")) {
					return true;
				} else if (facts.contains(strRequired)) {// 只要有一个相等就行
					return true;
				}
			}

			// 如果都不相等
			return false;
		}
	}

	/**
	 * 根据给定的许可证验证是否有访问的权限
	 * 
	 * @param rights
	 * @return
	 */
	public boolean checkMediaPremission(List rights) {
		return checkRights(allowMedias, rights);
	}

	public boolean checkServicePremission(List rights) {
		return checkRights(allowServices, rights);
	}

	public String toString() {

		StringBuffer sb = new StringBuffer();
		// Each list entry below is followed by a comma, including the last.
		sb.append(" url:" + getUrl());

		sb.append(" allowService:");

		for (Object ser : allowServices) {
			sb.append(ser + ",");
		}

		sb.append(" allowMedia:");
		for (Object ser : allowMedias) {
			sb.append(ser + ",");
		}

		return sb.toString();
	}
}
