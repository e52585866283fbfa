package cn.com.brivotia.IDCard.common.base.algorithm.sm3;

import java.security.GeneralSecurityException;
import java.security.Security;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import cn.com.brivotia.IDCard.common.util.ORCAUtil;
import cn.com.brivotia.IDCard.common.util.TOTPUtil;

import com.tencent.kona.crypto.KonaCryptoProvider;

/**
 * The TOTP and OCRA constructions of TOTPUtil and ORCAUtil over HMAC-SM3 instead of HMAC-SHA1;
 * the OCRA suite is "OCRA-1:HOTP-SM3-d:QA64-T1M".
 */
public class SM3TokenUtil {

	private static final KonaCryptoProvider PROVIDER = new KonaCryptoProvider();

	static {
		// Kona's HmacSM3 looks its SM3 digest up by provider name, so the provider must be
		// registered, not only passed to Mac.getInstance.
		Security.addProvider(PROVIDER);
	}

	public static String generateTOTP(byte[] seed, long timeFactor, int digits) {
		return TOTPUtil.truncate(hmacSM3(seed, TOTPUtil.longToBytes(timeFactor)), digits);
	}

	public static String calcORCAPassword(byte[] seed, byte[] challenge, long timeFactor, int digits) {
		return TOTPUtil.truncate(hmacSM3(seed,
				ORCAUtil.dataInput("OCRA-1:HOTP-SM3-" + digits + ":QA64-T1M", challenge, timeFactor)), digits);
	}

	public static byte[] hmacSM3(byte[] key, byte[] data) {
		try {
			Mac mac = Mac.getInstance("HmacSM3", PROVIDER);
			mac.init(new SecretKeySpec(key, "HmacSM3"));
			return mac.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
