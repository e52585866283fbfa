package cn.com.brivotia.IDCard.common.util;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * STAND-IN for the maker's driver of the "fish man" crypto card, a device that is not available
 * here. It keeps one 1024-bit RSA key pair per slot in memory (lost when the JVM ends) and does
 * the card's two operations in software with the JDK's RSA: generate a key pair in a slot, and
 * decrypt with the private key of a slot (RSA, PKCS#1 v1.5 padding).
 * The public key is returned in the card's form that CryptoUtil.getPublicKey(byte[]) reads:
 * 4 bytes holding the key length in bits (big-endian), then the 128-byte modulus; the public
 * exponent is always 65537.
 */
public class FishManUtil {

	private static final int KEY_BITS = 1024;

	private static final Map<Integer, KeyPair> slots = new HashMap<Integer, KeyPair>();

	/**
	 * Generates a new RSA key pair in the slot, replacing any pair the slot held.
	 * @return the public key in the card's form
	 */
	public static byte[] genRSAKeypair(int slot) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(new RSAKeyGenParameterSpec(KEY_BITS, RSAKeyGenParameterSpec.F4));
		KeyPair kp = kpg.generateKeyPair();
		synchronized (slots) {
			slots.put(slot, kp);
		}
		byte[] n = ((RSAPublicKey) kp.getPublic()).getModulus().toByteArray();
		byte[] out = new byte[4 + KEY_BITS / 8];
		out[0] = (byte) (KEY_BITS >>> 24);
		out[1] = (byte) (KEY_BITS >>> 16);
		out[2] = (byte) (KEY_BITS >>> 8);
		out[3] = (byte) KEY_BITS;
		// the modulus right-aligned in 128 bytes (toByteArray may add a leading sign byte)
		int len = Math.min(n.length, KEY_BITS / 8);
		System.arraycopy(n, n.length - len, out, out.length - len, len);
		return out;
	}

	/**
	 * Decrypts data with the private key held in the slot (RSA, PKCS#1 padding).
	 */
	public static byte[] decryptRAS(int slot, byte[] data) throws Exception {
		KeyPair kp;
		synchronized (slots) {
			kp = slots.get(slot);
		}
		if (kp == null) {
			throw new Exception("no RSA key pair in card slot " + slot);
		}
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.DECRYPT_MODE, kp.getPrivate());
		return c.doFinal(data);
	}
}
