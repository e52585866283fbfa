/*
 * Static helpers for comma-style splitting and joining, byte-array equality, case-insensitive
 * lookup and lenient integer parsing, along with fixed file paths and keystore passwords.
 */
package cn.com.brivotia.IDCard.common.util;

import java.util.StringTokenizer;
import java.util.Vector;

public class StringUtil {
    public final static String INDICATE = "/etc/netpass.ini";
    public final static String KEYSTOREFILENAME = "store/soft.jks";
    public final static String KEYSTOREPASS = "11111111";
    public final static String KEYSTOREKEYPASS = "11111111";

    /**
     * StringTokenizer treats delim as a set of single characters, not a substring. Tokens are
     * trimmed and blank ones dropped, so "a, ,b;c" with ",;" gives [a, b, c]. Null or blank input
     * gives an empty array.
     */
    public static String[] split(String s, String delim) {
        String[] ret = new String[0];
        if (s == null || s.trim().equals("")) {
            return ret;
        }
        Vector v = new Vector();
        StringTokenizer st = new StringTokenizer(s, delim);
        while (st.hasMoreTokens()) {
            String s1 = st.nextToken();
            if (s1 != null && !s1.trim().equals("")) {
                v.add(s1.trim());
            }
        }
        ret = new String[v.size()];
        for (int i = 0; i < v.size(); i++) {
            ret[i] = (String) v.get(i);
        }
        return ret;
    }

    public static String replaceAll(String data, String src, String desc) {
        // Replaces every literal occurrence; src is not treated as a regular expression.
        return data.replace(src, desc);
    }

    public static String[] split(String s) {
        return split(s, ",");
    }

    /**
     * No comma is added while the result is still empty, so leading empty elements vanish: ["",
     * "a", "b"] gives "a,b".
     */
    public static String addSplit(String[] s) {
        if (s == null || s.length == 0) {
            return "";
        }
        String temp = "";
        for (int i = 0; i < s.length; i++) {
            if ("".equals(temp)) {
                temp = String.valueOf(temp) + s[i];
            } else {
                temp = String.valueOf(temp) + "," + s[i];
            }
        }
        return temp;
    }

    /**
     * Both arrays must be non-null. Arrays are equal only with the same length and the same byte
     * at each index.
     */
    public static boolean checkByte(byte[] a, byte[] b) {
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null array or a null str gives false. Elements must be non-null, because each one is
     * called on.
     */
    public static boolean contain(String[] temps, String str) {
        if (temps == null || str == null) {
            return false;
        }
        for (int i = 0; i < temps.length; i++) {
            if (temps[i].equalsIgnoreCase(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The value is trimmed before parsing, and any failure gives the default: " 42 " gives 42, and
     * "4x" gives defaultValue.
     */
    public static int parseStringWithDefault(String sValue, int defaultValue) {
        if (sValue == null) {
            return defaultValue;
        }
        int v = defaultValue;
        try {
            v = Integer.parseInt(sValue.trim());
        } catch (Throwable th) {
        }
        return v;
    }
}
