package cn.com.brivotia.IDCard.common.crypto.checksum;

/**
 * 卡号计算法则
 *
 */
public  interface CheckSumAlg {
	/**
	 * DefaultCheckSumAlg returns an empty string, so not every implementation has this length.
	 */
	int CheckSumDigitalNum = 1;  // 校验位长度

	/**
	 * 卡号校验位计算方式
	 * @param data 卡号字符串
	 * @return 校验码，一位数
	 */
	public String calcCheckSumDigital(String data);

}
