/*
 * Computes one check digit for a decimal card number with the Luhn scheme: it doubles every second
 * digit counting from the right, adds the digit sums, and returns the digit that brings the total
 * up to a multiple of ten.
 */
package cn.com.brivotia.IDCard.common.crypto.checksum;

/**
 * 校验位计算类，保证卡号算法正确
 *
 */
public class ICBC2121CheckSumAlg implements CheckSumAlg {
	/**
	 * 卡号校验位计算方式
	 * @param data 卡号字符串
	 * @return 校验位字符串
	 */
	public String calcCheckSumDigital(String data) {
		int intSum21 = 0;
		int size = data.length() ;
		for( int i = 0; i < size; i++)
		{
			// Reads digits from the right; a non-digit character throws NumberFormatException.
			int intCardNoDigits = Integer.parseInt(data.substring(size-i-1,size-i));
			// The weight is 2 for i=0 and 1 for i=1; for "12" the 2 doubles to 4 and the 1 adds 1,
			// so the sum is 5.
			intSum21 += intCardNoDigits * ((i+1) % 2 +1) / 10 + intCardNoDigits * ((i+1) % 2 +1) % 10 ;

		}
		// For a remainder of 5 this returns "5"; a remainder of 0 needs its own branch because
		// 10-0 would give "10".
		int m = intSum21 % 10;
		if( m == 0 )
		{
			return "0";
		}
		else
		{
			return String.valueOf(10- m) ;
		}
	}
}
