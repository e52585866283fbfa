package cn.com.brivotia.IDCard.common.util;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class FileUtil {

	/**
	 * Sorts the array in place, most recently modified first, so that a listing of rolled log
	 * files starts with the one being written. Files with the same time keep their order. A null
	 * array is left as it is.
	 */
	public static void sortByModified(File[] files) {
		if (files == null) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File f1, File f2) {
				long m1 = f1.lastModified();
				long m2 = f2.lastModified();
				return m1 < m2 ? 1 : (m1 == m2 ? 0 : -1);
			}
		});
	}

}
