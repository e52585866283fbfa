/*
 * Builds and parses grid challenges written as "a,b;a,b". genChallenge draws a random BigInteger
 * and consumes it as mixed-radix digits to pick 1-based row and column pairs. genExtChallenge
 * repeats that until check finds no duplicate pair, then swaps the numbers for title strings in
 * column,row order. parseExtChallengeString turns such a title challenge back into positions, and
 * parseChallengeString does the same for the numeric form.
 */
package cn.com.brivotia.IDCard.common.generator;

import cn.com.brivotia.IDCard.common.util.StringUtil;

import java.math.BigInteger;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Challenge Generator
 * 
 */
public class ChallengeGenerator {

	
	/**
	 * Separates one challenge item from the next.
	 */
	private static final String SPLIT_CHALLENGE_ITEM = ";";

	/**
	 * Separates the two coordinates inside one item.
	 */
	private static final String SPLIT_CHALLENGE_ROWCOL =",";


	/**
	 * 生成number个卡号挑战字符串
	 * @param rows  全部行
	 * @param cols 全部列
	 * @param number 要求挑战出的卡号个数
	 * @return 卡号校验字符串，由key和value数字组成，如：key1,value1;key2,value2
	 */
	public String genChallenge(int rows, int cols, int number) {
		// rows*cols must fit in an int; a zero rows or cols later divides by zero.
		int count  = rows * cols;
		RadomGenerator radom = RadomGeneratorFactory.getIntance();
		BigInteger bigRows = BigInteger.valueOf(rows);
		BigInteger bigCols = BigInteger.valueOf(cols);
		BigInteger bigCount = BigInteger.valueOf(count);
		BigInteger remainder = null;
		BigInteger quotient = null;
		BigInteger[] r_q = null;     //余数和商	

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < number; i++) {
			// A new random value is drawn only when the remaining quotient is below rows*cols,
			// because below that it can no longer yield a full pair.
			if (quotient==null || quotient.compareTo(bigCount) < 0) {
				quotient=radom.generateRandomNumber();
			}

			// Example with rows=3, cols=4 and quotient 50: 50 divided by 3 leaves 2, so the row is
			// 3; then 16 divided by 4 leaves 0, so the column is 1, giving "3,1". The remaining 4
			// is below 12, so the next item draws a new number.
			r_q = quotient.divideAndRemainder(bigRows);
			quotient = r_q[0];
			// abs keeps each remainder nonnegative, so row stays within 1..rows.
			remainder = r_q[1].abs();

			int row = remainder.intValue() + 1;
			r_q = quotient.divideAndRemainder(bigCols);
			quotient = r_q[0];
			remainder = r_q[1].abs();

			int col = remainder.intValue() + 1;
			sb.append(row).append(SPLIT_CHALLENGE_ROWCOL).append(col).append(SPLIT_CHALLENGE_ITEM);  // 分隔符
		}
		// 去掉最后1个分隔符
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}

		return sb.toString();	
	}


	/**
	 * 生成number个卡号挑战字符串
	 * @param cardRowTitle  行title
	 * @param cardColTitle  列title
	 * @param number 要求挑战出的卡号个数
	 * @return 卡号校验字符串，由key和value数字组成，如：key1,value1;key2,value2
	 */
	public String genExtChallenge(String[] cardRowTitle, String[] cardColTitle, int number) {
		int rowcount = cardRowTitle.length;
		int colcount = cardColTitle.length;

		// number must not exceed rowcount*colcount, or no challenge can pass check and this loop
		// never ends.
		String strChallenge = genChallenge(rowcount, colcount, number);

		while(!check(strChallenge)) {
			strChallenge = genChallenge(rowcount, colcount, number);
		}

		String[] chas = splitString(strChallenge, SPLIT_CHALLENGE_ITEM);

		StringBuffer sb = new StringBuffer();

		for (int i=0; i<chas.length; i++) {
			String[] c_r = splitString(chas[i], SPLIT_CHALLENGE_ROWCOL);
			// Writes the column title first and the row title second, which is the order
			// parseExtChallengeString reads back.
			sb.append(cardColTitle[Integer.parseInt(c_r[1], 10) - 1]).append(SPLIT_CHALLENGE_ROWCOL).append(cardRowTitle[Integer.parseInt(c_r[0], 10) - 1]).append(SPLIT_CHALLENGE_ITEM);
		}
		// 去掉最后1个分隔符
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}

		return sb.toString();
	}

	/**
	 * 将卡号挑战串转换为卡号的坐标整形数组
	 * @param challenge 卡号挑战串，由行和列的数字组成，如：行1,列1;行2,列2
	 * @return 卡号坐标整形数组，数组长度等于挑战数l，并且每一维存放该挑战对应的列数和行数的值
	 *         例如有个挑战串"行1,列1;行2,列2", 则处理后为data[0][0]=行1; data[0][1]=列1; data[1][0]=行2; data[1][1]=列2;
	 */
	public static int[][] parseChallengeString(String challenge) {
		if (challenge == null || challenge.trim().equals("")) {
			return new int[][] {};
		}

		// Each element must split on ',' into exactly two decimal integers, otherwise the whole
		// result is empty.
		String chs[] = StringUtil.split(challenge, SPLIT_CHALLENGE_ITEM);

		int data[][] = new int[chs.length][2];

		for (int i = 0; i < chs.length; i++) {
			String[] r_c = StringUtil.split(chs[i], SPLIT_CHALLENGE_ROWCOL);

			if (r_c == null || r_c.length != 2) {
				return new int[][] {};
			}

			// An item that is not a decimal integer throws NumberFormatException instead of
			// yielding an empty result.
			int row = Integer.parseInt(r_c[0], 10);
			int col = Integer.parseInt(r_c[1], 10);

			data[i][0] = row;
			data[i][1] = col;
		}

		return data;
	}

	/**
	 * Each item must hold two comma-separated tokens, or the s2[1] access throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String[][] splitChallenge(String challenge) {
		String[] s1 = splitString(challenge, SPLIT_CHALLENGE_ITEM);
		int len = s1.length;
		String[][] chs = new String[len][2];
		for (int i=0; i<len; i++) {
			String[] s2 = splitString(s1[i], SPLIT_CHALLENGE_ROWCOL);
			chs[i][0] = s2[0];
			chs[i][1] = s2[1];
		}
		return chs;
	}


	// 返回从1开始的序号，找不到时返回0
	private static int getIndex(String[] sArr,String s) {
		int ret = -1;
		for (int i=0; i<sArr.length; i++) {
			// Matching ignores case and stops at the first hit, so duplicate titles always resolve
			// to the earlier position.
			if (sArr[i].equalsIgnoreCase(s)) {
				ret = i;
				break;
			}
		}
		return ret+1;
	}

	/**
	 * 将卡号挑战串转换为卡号的坐标整形数组
	 * @param challenge 卡号挑战串，由行和列的数字组成，如：行1,列1;行2,列2
	 * @return 卡号坐标整形数组，数组长度等于挑战数l，并且每一维存放该挑战对应的列数和行数的值
	 *         例如有个挑战串"行1,列1;行2,列2", 则处理后为data[0][0]=行1; data[0][1]=列1; data[1][0]=行2; data[1][1]=列2;
	 */
	public int[][] parseExtChallengeString(String challenge, String rowTitle, String colTitle) throws Exception {
		if (challenge == null || challenge.trim().equals("")) {
			return new int[][] {};
		}
		if (rowTitle==null || colTitle==null) {
			throw new Exception("invalid title");
		}

		// The first token of each item is matched against colTitle and the second against
		// rowTitle. With colTitle "A,B,C", rowTitle "1,2" and challenge "B,2", the result is
		// {2,2}.
		String[][] chs = splitChallenge(challenge);
		int data[][] = new int[chs.length][2];

		String[] rT = splitString(rowTitle, SPLIT_CHALLENGE_ROWCOL);
		String[] cT = splitString(colTitle, SPLIT_CHALLENGE_ROWCOL);

		for (int i = 0; i < chs.length; i++) {
			int pos = getIndex(cT,chs[i][0]);
			if (pos > 0) {
				data[i][0] = pos;
			}
			else {
				throw new Exception("invalid challenge,column index not found");
			}

			pos = getIndex(rT,chs[i][1]);
			if (pos > 0) {
				data[i][1] = pos;
			}
			else {
				throw new Exception("invalid challenge,row index not found");
			}
		}

		return data;
	}

	/**
	 *  检验挑战字符串是否合法
	 * @param challenge 卡号挑战串，由行列的数字范围组成的数字，如：行1,列1;行2,列2
	 * @return boolean  true合法  false不合法
	 */
	public boolean check(String challenge) {
		// A null or empty challenge counts as valid.
		if( challenge==null ||challenge.toString().length()==0 )
			return true;
		// 监测是否有重复的字串
		Properties pro = null;
		String[] chs = splitString(challenge, SPLIT_CHALLENGE_ITEM);
		pro = new Properties();
		for (int i = 0; i < chs.length; i++) {
			// Properties keys collapse equal items, so "1,2;1,2" ends with size 1 against 2 items
			// and is rejected. The comparison is case-sensitive.
			pro.setProperty(chs[i], "");
		}

		if (pro.size() == chs.length) {
			return true;
		}

		return false;
	}

	// 字符串分割方法，替换split
	private static String[] splitString(String src, String delim) {
		// Every character in delim acts as a delimiter and empty tokens are dropped, so ";;"
		// yields nothing, unlike String.split.
		StringTokenizer st = new StringTokenizer(src, delim);
		int len = st.countTokens();
		String[] s = new String[len];
		int i = 0;
		while (st.hasMoreTokens()) {
			s[i] = st.nextToken();
			i++;
		}
		return s;
	}
}
