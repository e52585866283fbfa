/*
 * Tells whether a millisecond timestamp falls on today's date in the default time zone, comparing
 * year first and then day of year.
 */
package cn.com.brivotia.IDCard.common.util;

import java.util.Calendar;
import java.util.Date;

public class DayUtil {
	public static boolean isToday(long d){
		Calendar ca1 = Calendar.getInstance();
		ca1.setTime(new Date(d));
		Calendar ca2 = Calendar.getInstance();
		ca2.setTime(new Date());
		int year1 = ca1.get(Calendar.YEAR);
		int year2 = ca2.get(Calendar.YEAR);
		if(year1!=year2)return false;
		int day1 = ca1.get(Calendar.DAY_OF_YEAR);
		int day2 = ca2.get(Calendar.DAY_OF_YEAR);
		if(day1!=day2)return false;
		return true;
		}
}
