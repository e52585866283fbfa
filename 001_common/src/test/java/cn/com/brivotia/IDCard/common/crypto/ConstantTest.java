package cn.com.brivotia.IDCard.common.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.brivotia.jce.provider.InfosecProvider;

import java.net.URL;
import java.net.URLClassLoader;
import java.security.Security;

import org.junit.Test;

/**
 * Card data made without CryptoHandler (mobile, scratch, matrix generation) needs Constant's
 * hash; Constant must find the INFOSEC provider by itself. The card classes are loaded afresh,
 * with the provider removed, as in a run that never touched CryptoHandler.
 */
public class ConstantTest {

	@Test
	public void mobilePasswordsWithoutCryptoHandler() throws Exception {
		URL classes = Constant.class.getProtectionDomain().getCodeSource().getLocation();
		ClassLoader fresh = new URLClassLoader(new URL[] { classes }, getClass().getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.startsWith("cn.com.brivotia.IDCard.common."))
					return super.loadClass(name, resolve);
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					return c != null ? c : findClass(name);
				}
			}
		};
		Security.removeProvider("INFOSEC");
		try {
			Class<?> cardType = fresh.loadClass("cn.com.brivotia.IDCard.common.base.CardType");
			Object mobile = cardType.getMethod("getInstance", String.class).invoke(null, "MOBILE");
			cardType.getMethod("setPwdSize", int.class).invoke(mobile, 6);
			Object seed = cardType.getMethod("generateSeed").invoke(mobile);
			String[] passwords = (String[]) cardType.getMethod("generatePassword", seed.getClass()).invoke(mobile, seed);
			assertEquals(50, passwords.length);
			assertTrue(passwords[49].matches("[0-9]{6}"));
		} finally {
			if (Security.getProvider("INFOSEC") == null)
				Security.addProvider(new InfosecProvider());
		}
	}
}
