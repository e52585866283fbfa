package cn.com.brivotia.IDCard.common.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: makes key stores the way a user does, with the JDK's keytool run as a process.
 */
public final class TestKeyStores {

	public static final String STOREPASS = "storepw1";
	public static final String KEYPASS = "keypass1";
	public static final String ALIAS = "server";

	private TestKeyStores() {
	}

	/** A JKS store in dir holding one 1024-bit RSA key entry with a self-signed certificate. */
	public static File make(File dir) throws Exception {
		File ks = new File(dir, "server.jks");
		keytool("-genkeypair", "-keystore", ks.getPath(), "-storetype", "JKS", "-storepass", STOREPASS,
				"-keypass", KEYPASS, "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "1024",
				"-dname", "CN=Test Server,O=Example", "-validity", "365");
		return ks;
	}

	/** Opens a JKS store with STOREPASS. */
	public static KeyStore load(File store) throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(store)) {
			ks.load(in, STOREPASS.toCharArray());
		}
		return ks;
	}

	public static void keytool(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0) {
			throw new IllegalStateException("keytool failed: " + out);
		}
	}
}
