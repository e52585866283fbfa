/*
 * Holds the fixed version string of the common module, read through an instance method.
 */
package cn.com.brivotia.IDCard.common.util;

public class CommonUtil {

	public String getVersion() {
		return "Infosec NetPass Common 5.2.030.4 Build 200901150925";
	}
}
