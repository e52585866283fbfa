/*
 * Decides whether two distinguished names hold the same comma-separated items, ignoring item order
 * and letter case.
 */
package cn.com.brivotia.IDCard.common.util;

/**
 * 证书代名主题工具类
 */
public class CertDNUtil {
	/**
	 * 证书代名主题匹配函数
	 * 
	 * @param dn1
	 *            证书代名主题1
	 * @param dn2
	 *            证书代名主题2
	 * @return boolean 代名主题是否匹配，每个字段都一样
	 */
	public static boolean compareDN(String dn1, String dn2) {
		boolean result = true;
		String[] item1 = StringUtil.split(dn1, ",");// dn1' item
		String[] item2 = StringUtil.split(dn2, ",");// dn2' item
		if (item1.length == item2.length) {
			// Each item of dn2 can be consumed once. This stops "CN=a,CN=a" from matching
			// "CN=a,O=b" through a single "CN=a".
			boolean[] used = new boolean[item2.length];
			int i;
			for (i = 0; i < item1.length; i++) {
				boolean b = false;
				String dnItem = item1[i];// dn1的每一个字段
				for (int j = 0; j < item2.length; j++) {
					if (!used[j] && item2[j].equalsIgnoreCase(dnItem)) {
						// 相等时，退出当前比较，比较dn1的下一个字段
						b = true;
						used[j] = true;
						break;
					}
				}

				// The first item of dn1 without an unused partner in dn2 ends the comparison as a
				// mismatch.
				if (!b) {
					result = false;
					break;
				}
			}
		}
		else
		{
			result = false;
		}

		return result;
	}
}
