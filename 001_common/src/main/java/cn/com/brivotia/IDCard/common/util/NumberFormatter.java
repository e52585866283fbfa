/*
 * Converts longs to and from zero-padded 16-digit strings; for example, 42 gives fourteen zeros
 * then 42, and unparseable text parses to 0.
 */
package cn.com.brivotia.IDCard.common.util;

import java.text.DecimalFormat;

public class NumberFormatter {

	public NumberFormatter() {
		super();
	}

	public static String format(long v){
		DecimalFormat dc=new DecimalFormat("0000000000000000");
		String s=dc.format(v);
		return s;
	}
	
	public static long parse(String s){
		DecimalFormat dc=new  DecimalFormat("0000000000000000");
		long v=0;
		try {
			Number r=dc.parse(s);
			v=r.longValue();
		} catch (Exception e) {
		}
		return v;
	}
}
