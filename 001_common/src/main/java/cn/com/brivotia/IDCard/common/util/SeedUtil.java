/*
 * Converts between a BigInteger seed and a String form, but both methods return null for any
 * argument.
 */
package cn.com.brivotia.IDCard.common.util;

import java.math.BigInteger;

public class SeedUtil {

   public static String constructSeedEncap(BigInteger seed) {
	   return null;
   }

   public static BigInteger deconstructSeedFromEncap(String strEncap) {
	   return null;
   }
}
