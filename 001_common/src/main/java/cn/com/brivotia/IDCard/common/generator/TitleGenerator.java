/*
 * Picks number distinct entries from scope at random and joins them with commas, optionally in
 * scope order. Each random value is split into indices by BigIntegerUtil.translateRadix, and draws
 * repeat until enough unique indices are collected. sortTitleElement sorts strings numerically by
 * left-padding them to equal length.
 */
package cn.com.brivotia.IDCard.common.generator;

import cn.com.brivotia.IDCard.common.util.BigIntegerUtil;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * 挑战Title产生器，根据要求的Title的个数，随机选取可供产生那个Title的数字中的N个数字输出，以供挑战
 *
 */
public class TitleGenerator {
	private static final String SEPARATOR = ",";


    public String genTitle(int number,String[] scope, boolean isSort) {
		// Returns "" when scope is null or empty, or when more titles are asked for than exist.
		// number 0 also gives "".
		if (scope==null || scope.length==0 || scope.length<number) {
			return "";
		}


		// Asking for every title in sorted order needs no randomness, so scope is joined as it is.
		if (number == scope.length && isSort) {
			StringBuffer sb = new StringBuffer();
			for (int i=0; i<scope.length; i++) {
				if (i==0) {
					sb.append(scope[i]);
				}
				else {
					sb.append(SEPARATOR + scope[i]);
				}
			}
			return sb.toString();
		}

		int pos = 0;
		int data[] = new int[number];

		// 初始化Radom Generator
		RadomGenerator rg = RadomGeneratorFactory.getIntance();

		// Each translated index is used directly as a scope position, so it must lie within
		// 0..scope.length-1. Indexing starts at 1, so values[0] is never used.
		while (pos < number) {
			// 取得一个随机数
			BigInteger radom = rg.generateRandomNumber();

			// 转化为敏感度相同的整数数组，数据涵盖所有可能的Title数
			int values[] = BigIntegerUtil.translateRadix(radom, scope.length);

			// 取得值与之前的值不同的数字，作为序号，直接放入整型数组中
            for (int i = 1; i < values.length && pos < number; i++) {

				boolean isExist = false;

				// Linear scan over the accepted indices, which rejects repeats.
				for (int j=0; j<pos; j++) {
					if (data[j] == values[i]) {
						isExist = true;
						break;
					}
				}

				if (!isExist) {   //Title不重复则放入数据，否则放弃
					data[pos++] = values[i];
				}
			}
		}
		// Sorting the indices, not the strings, puts the titles in scope order.
		if (isSort) {
			// 排序
			java.util.Arrays.sort(data);
		}

		StringBuffer sb = new StringBuffer();
		for (int i=0; i<data.length; i++) {
			if (i==0) {
				sb.append(scope[data[i]]);
			}
			else {
				sb.append(SEPARATOR + scope[data[i]]);
			}
		}

		return sb.toString();
	}



    //对传入的String数组进行排序
    public String[] sortTitleElement(String[] data) {

		// 将title转为String[]，用于排序
		String[] forSort = new String[data.length];
		// Works on a copy, so the caller's array keeps its order.
		System.arraycopy(data, 0, forSort, 0, data.length);

		// 接下来数字排序
		int maxSize = 0;
		for (int i=0; i<forSort.length; i++) {
			if (maxSize < forSort[i].length()) {
				maxSize = forSort[i].length();
			}
		}

		// When every entry has at most one character, a plain lexical sort already orders them.
		if (maxSize == 1) {
			java.util.Arrays.sort(forSort);
			return forSort;
		}

		for (int i=0; i<forSort.length; i++) {
			// Left-padding with spaces makes shorter numbers sort first: " 9" comes before "10"
			// because a space sorts below any digit.
			while (forSort[i].length() < maxSize) {
				forSort[i] = " " + forSort[i];
			}
		}

		java.util.Arrays.sort(forSort);

		for (int i=0; i<forSort.length; i++) {
			// Removes the padding, and with it any whitespace the entries already had.
			forSort[i] = forSort[i].trim();
		}

		return forSort;
	}


	/**
	 * The split yields three empty strings and 1 to 5. The longest entry has one character, so the
	 * plain sort puts the empty strings first.
	 */
	public static void main(String[] args) {
		TitleGenerator ti = new TitleGenerator();
		String[] tmp = ",,,1,2,3,4,5".split(SEPARATOR);
		String[] data = ti.sortTitleElement(tmp);
		for (int i=0; i<data.length; i++) {
			System.out.println("[" + data[i] + "]");
		}
	}

}
