/*
 * Runs the key tools end to end through their main methods against one key store, then compares
 * the files they write with values taken from the store's own certificate. makeStore fills the
 * static store path and certificate once, before any test, so every test shares them and uses its
 * own output file names in the same folder. A wrong password is detected by the missing output
 * file: the tests expect main to return normally rather than throw.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cn.com.brivotia.IDCard.common.crypto.CryptoHandler;
import cn.com.brivotia.IDCard.common.crypto.CryptoUtil;
import cn.com.brivotia.IDCard.common.crypto.TestKeyStores;
import cn.com.brivotia.IDCard.common.util.Base64;
import cn.com.brivotia.IDCard.common.util.PublicKeyUtil;
import cn.com.brivotia.IDCard.common.util.ServerKeyTool;

/**
 * The command-line tools TeswtDecrypt, util.ServerKeyTool and util.PublicKeyUtil, run through
 * their main methods on a key store made with keytool.
 */
public class ToolsTest {

	/**
	 * A class rule makes one folder for the whole class and deletes it after the last test, which
	 * lets store and cert be static.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static String store;
	private static Certificate cert;

	@BeforeClass
	public static void makeStore() throws Exception {
		// The path is kept as a string because the tools take their inputs as command-line
		// arguments.
		store = TestKeyStores.make(tmp.getRoot()).getPath();
		KeyStore ks = TestKeyStores.load(new File(store));
		// Every expected output below is derived from this certificate, so the tests never
		// hard-code key bytes.
		cert = ks.getCertificate(TestKeyStores.ALIAS);
	}

	private static String path(String name) {
		return new File(tmp.getRoot(), name).getPath();
	}

	@Test
	public void teswtDecryptWritesACardFileInPlainText() throws Exception {
		// These lines must come back byte for byte after decryption.
		List<String> cards = Arrays.asList("1000001,A1B2C3D4E5", "1000002,F6G7H8J9K0");
		CryptoHandler ch = CryptoHandler.getInstance();
		// A fresh 128-bit AES key is made on each run, so the encrypted file changes every time
		// and only the decrypted text is compared.
		byte[] key = ch.genSecretKey(CryptoHandler.AES, 128);
		// Input layout: two header lines kept as they are, the AES key wrapped under the store's
		// RSA public key, a SHA1 hash of that key, then one AES-encrypted line per card, each in
		// Base64.
		try (PrintWriter w = new PrintWriter(path("cards.enc"))) {
			w.println("BATCH-0001");
			w.println("MATRIX1,2");
			w.println(Base64.encode(ch.encryptWithRSAPubkey(CryptoUtil.getPublicKey(cert.getPublicKey()), key)));
			w.println(Base64.encode(ch.hash(CryptoHandler.SHA1, key)));
			for (String c : cards) {
				w.println(Base64.encode(ch.encrypt(CryptoHandler.AES, key, c.getBytes())));
			}
		}
		// Arguments in order: store, store password, key password, encrypted input, plain output.
		TeswtDecrypt.main(new String[] { store, TestKeyStores.STOREPASS, TestKeyStores.KEYPASS, path("cards.enc"), path("cards.txt") });
		assertEquals(Arrays.asList("BATCH-0001", "MATRIX1,2", cards.get(0), cards.get(1)),
				Files.readAllLines(new File(path("cards.txt")).toPath()));
	}

	@Test
	public void teswtDecryptPrintsUsageAndStopsOnWrongStorePassword() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// The output goes to a buffer so the usage text can be read; finally restores the real
		// stream even if main throws.
		System.setOut(new PrintStream(out, true));
		try {
			// Two arguments instead of five give the usage text.
			TeswtDecrypt.main(new String[] { store, TestKeyStores.STOREPASS });
		} finally {
			System.setOut(old);
		}
		assertTrue(out.toString().startsWith("Usage: DecryptTool <storeName> <storepass> <keypass>"));

		// With a wrong store password no output file may appear, and main must not throw.
		TeswtDecrypt.main(new String[] { store, "wrongpass", TestKeyStores.KEYPASS, path("none.enc"), path("none.txt") });
		assertFalse(new File(path("none.txt")).exists());
	}

	@Test
	public void serverKeyToolExportsCertificateOrBase64PublicKey() throws Exception {
		// With three arguments the certificate is written in its encoded form.
		ServerKeyTool.main(new String[] { store, TestKeyStores.STOREPASS, path("server.cer") });
		assertArrayEquals(cert.getEncoded(), Files.readAllBytes(new File(path("server.cer")).toPath()));

		// A fourth argument (here "x") switches the output to Base64 of the public key in the form
		// CryptoUtil.getPublicKey gives.
		ServerKeyTool.main(new String[] { store, TestKeyStores.STOREPASS, path("server.b64"), "x" });
		byte[] pkcs1 = CryptoUtil.getPublicKey(cert.getPublicKey());
		assertEquals(Base64.encode(pkcs1), new String(Files.readAllBytes(new File(path("server.b64")).toPath())));

		ServerKeyTool.main(new String[] { store, "wrongpass", path("wrong.cer") });
		assertFalse(new File(path("wrong.cer")).exists());
	}

	@Test
	public void publicKeyUtilWritesTheRawPublicKey() throws Exception {
		// The same key form as ServerKeyTool's fourth-argument output, but as raw bytes without
		// Base64.
		PublicKeyUtil.main(new String[] { store, TestKeyStores.STOREPASS, path("server.pub") });
		assertArrayEquals(CryptoUtil.getPublicKey(cert.getPublicKey()), Files.readAllBytes(new File(path("server.pub")).toPath()));
	}
}
