package cn.com.brivotia.IDCard.common.util;

/**
 * Column labels as in a spreadsheet.
 */
public class CharacterUtil {

	/**
	 * 1 gives "A", 26 "Z", 27 "AA".
	 */
	public static String getStringfromIndex(int index) {
		StringBuffer sb = new StringBuffer();
		while (index > 0) {
			index--;
			sb.insert(0, (char) ('A' + index % 26));
			index /= 26;
		}
		return sb.toString();
	}
}
