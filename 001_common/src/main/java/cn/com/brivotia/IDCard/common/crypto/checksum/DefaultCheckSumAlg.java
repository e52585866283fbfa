package cn.com.brivotia.IDCard.common.crypto.checksum;

/**
 * Not support checksum
 * 
 */
public class DefaultCheckSumAlg implements CheckSumAlg {
	private static String NULL = "";

	/**
	 * 卡号校验位计算方式
	 * 
	 * @param data
	 *            卡号字符串
	 * @return 校验位字符串
	 */
	@Override
	public String calcCheckSumDigital(String data) {
		// Always empty whatever data is, even null.
		return NULL;
	}
}
