/*
 * Hands out card-number check-digit algorithms. getInstance builds a new ICBC2121CheckSumAlg on
 * each call, while getIntance looks a name up in a static table whose only shown entry is
 * "ICBC2121".
 */
package cn.com.brivotia.IDCard.common.crypto.checksum;

import java.util.Hashtable;

/**
 * 校验位算法工厂类
 *
 */
@SuppressWarnings("unchecked")
public class CheckSumAlgFactory  {
	/**
	 * Filled once when the class loads, so getIntance returns the same shared instance on every
	 * lookup.
	 */
	private static Hashtable htCheckSumAlg = new Hashtable();
	static {
		htCheckSumAlg.put("ICBC2121", new ICBC2121CheckSumAlg());
	}

	/**
	 * 返回默认校验位算法类实例(ICBC2121)
	 * @return CheckSumAlg 默认卡号校验位算法类实例
	 */
	public static CheckSumAlg getInstance() {
		return new ICBC2121CheckSumAlg();
	}

	public static CheckSumAlg getIntance(String algName) throws Exception {
		// An unregistered name throws "not support"; a null name makes Hashtable throw
		// NullPointerException.
		Object oChecksumAlg = htCheckSumAlg.get(algName);
		if (oChecksumAlg != null)
			return (CheckSumAlg) oChecksumAlg;
		else
			throw new Exception("not support");
	}
}
