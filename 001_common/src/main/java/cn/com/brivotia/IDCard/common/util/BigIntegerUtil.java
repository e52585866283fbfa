/*
 * Turns a BigInteger into its digit values in a given radix, and turns bytes into hex via
 * BigInteger. Both digit methods work on the absolute value. They return an empty array for null,
 * zero or an out-of-range radix, and return the shared zero array for radix 1.
 */
package cn.com.brivotia.IDCard.common.util;

import java.math.BigInteger;
import java.util.Vector;

public class BigIntegerUtil {
	/**
	 * All-zero array handed out for radix 1. Every such call returns this same instance.
	 */
	static private int[] zero=new int[80];
	
	
	/**
	 * 将大数值转换为指定进制的各位数字
	 * 
	 * @param data
	 *            大数值
	 * @param radix
	 *            进制
	 * @return 各位数字，高位在前
	 */
	public static int[] translateRadix(BigInteger data, int radix) {
		if (data == null || radix <= 0
				|| data.compareTo(new BigInteger("0")) == 0) {
			return new int[0];
		}
		data = data.abs();
		if (radix == 1) {
			return zero;
		}

		Vector vt = new Vector();
		BigInteger[] dandr = null;
		BigInteger quotient = data;
		BigInteger remainder = null;

		BigInteger radix1 = new BigInteger(new Integer(radix).toString());

		// The number is divided repeatedly and each remainder is put at the front. For example, 10
		// in radix 3 gives 3 remainder 1, then 1 remainder 0, and finally the quotient 1, so the
		// result is [1,0,1].
		while (quotient.compareTo(radix1) >= 0) {
			dandr = quotient.divideAndRemainder(radix1);
			quotient = dandr[0];
			remainder = dandr[1];

			vt.add(0, remainder);
		}

		vt.add(0, quotient);
		BigInteger[] values = new BigInteger[vt.size()];
		vt.toArray(values);
		int[] vs = new int[values.length];
		for (int i = 0; i < vs.length; i++) {
			vs[i] = Integer.valueOf(values[i].toString());
		}
		return vs;
	}
	
	
	private static String radixSope="0123456789abcdefghijklmnopqrstuvwxyz";
	public static int[] translateRadixExt(BigInteger data, int radix) {
		if (data == null || radix <= 0
				|| data.compareTo(new BigInteger("0")) == 0||radix>36) {
			return new int[0];
		}
		data = data.abs();
		if (radix == 1) {
			return zero;
		}
		// BigInteger writes lowercase digits, and indexOf maps each one back to its value. For
		// example, 255 in radix 16 is "ff", which gives [15,15].
		String dataByRadix=data.toString(radix);
		
		int[] vs = new int[dataByRadix.length()];
		for (int i = 0; i < vs.length; i++) {
			vs[i] = radixSope.indexOf(dataByRadix.charAt(i));
		}
		return vs;
	}

	/**
	 * big number. byteToHex
	 * 
	 * @param bs
	 * @return
	 */
	public static String byteToHex(byte[] bs) {
		if (bs == null || bs.length == 0) {
			return "";
		}
		// The prepended zero byte keeps the value positive even when the top bit is set. For
		// example, {-1} becomes 00 ff and yields "ff". Leading zero bytes are lost, so {0,1}
		// yields "1".
		byte[] bs1 = new byte[bs.length + 1];
		bs1[0] = 0;
		System.arraycopy(bs, 0, bs1, 1, bs.length);

		return new BigInteger(bs1).toString(16);
	}

	public static void main(String arg[]) {
		byte[] bs={-128,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1};
		
		// The bytes are read as a signed two's-complement value. Because the first byte is -128
		// the value is negative, and abs() makes it positive.
		BigInteger bigNumber=new BigInteger(bs);
		bigNumber=bigNumber.abs();
		System.out.println(bigNumber);
	}

}
