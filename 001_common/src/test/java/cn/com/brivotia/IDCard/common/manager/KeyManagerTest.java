/*
 * Runs KeyManager against the DbTestBase database, with key store settings taken from
 * shippedConfig. The server and server-key tables are emptied and the in-memory keys dropped
 * before and after each test. Tests set a CryptoConfig, initialize the generator server, load its
 * crypto data and generate symmetric keys, the first with id 20000. Authentication servers get
 * copies wrapped under their RSA public key, which unwrap opens with the private key from their
 * own keytool store.
 */
package cn.com.brivotia.IDCard.common.manager;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.interfaces.RSAPublicKey;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cn.com.brivotia.IDCard.common.config.CommonConfig;
import cn.com.brivotia.IDCard.common.crypto.CryptoConfig;
import cn.com.brivotia.IDCard.common.crypto.CryptoException;
import cn.com.brivotia.IDCard.common.crypto.CryptoHandler;
import cn.com.brivotia.IDCard.common.crypto.CryptoUtil;
import cn.com.brivotia.IDCard.common.crypto.TestKeyStores;
import cn.com.brivotia.IDCard.common.storager.DbTestBase;
import cn.com.brivotia.IDCard.common.storager.entity.CardServer;
import cn.com.brivotia.IDCard.common.storager.entity.CardServerKey;
import cn.com.brivotia.IDCard.common.util.Base64;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;

/**
 * KeyManager on the MariaDB of db/mariadb.sh with the settings beside the schema
 * (db/config.xml): soft mode with the JKS key store it names, hard mode through the crypto card
 * stand-in. Authentication servers' key stores are made with keytool.
 */
public class KeyManagerTest extends DbTestBase {

	/**
	 * A class rule; authServerStore makes one named folder per call, so each name is used once per
	 * class.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static CommonConfig settings;

	@BeforeClass
	public static void loadSettings() throws Exception {
		LoggerUtil.setLogPath("target/log/");
		// Loaded once and shared by every test; useCryptoConfig copies its key store settings.
		settings = shippedConfig();
	}

	/** initializeGenServer needs tables without servers and keys; leave none behind either. */
	@Before
	@After
	public void emptyServerTables() throws Exception {
		// setKeys(null) drops KeyManager's in-memory keys, which the restart steps below also rely
		// on.
		clean("CARD_SERVER", "CARD_SERVERKEY");
		KeyManager.setKeys(null);
	}

	private static CryptoConfig useCryptoConfig(String mode) throws Exception {
		// The mode string picks the CryptoConfig instance; the server id set below is GENSERVERID.
		CryptoConfig cfg = CryptoConfig.getIntance(mode);
		cfg.setKeyStoreFileName(settings.getKeyStore());
		cfg.setKeyStoreStorePass(settings.getStorePass());
		cfg.setKeyStoreKeyPass(settings.getKeyPass());
		cfg.setServerId(String.valueOf(KeyManager.GENSERVERID));
		KeyManager.setCryptoConfig(cfg);
		return cfg;
	}

	/** An authentication server's key store and its Base64 public key, exported as ServerKeyTool does. */
	private static File[] authServerStore(String name) throws Exception {
		File dir = tmp.newFolder(name);
		File store = TestKeyStores.make(dir);
		File pub = new File(dir, "pub.b64");
		// Writes the Base64 public key into pub.b64; the returned array holds the store, then that
		// file.
		KeyManager.exportPubKeyFromKeyStore(store.getPath(), TestKeyStores.STOREPASS, pub.getPath());
		return new File[] { store, pub };
	}

	/** What the authentication server reads: its wrapped copy of a key, opened with its private key. */
	private static byte[] unwrap(File store, String serverId, int keyId) throws Exception {
		KeyStore ks = TestKeyStores.load(store);
		PrivateKey pri = (PrivateKey) ks.getKey(TestKeyStores.ALIAS, TestKeyStores.KEYPASS.toCharArray());
		// The stored row for this server and key id; its key crypt field is the Base64 of the key
		// encrypted under the server's public key.
		CardServerKey row = s.getCardServerKey(serverId, keyId);
		return CryptoUtil.decryptWithRSAPrivate(pri, Base64.decode(row.getKeyCrypt()));
	}

	@Test
	public void softModeServerAndSymmetricKeys() throws Exception {
		useCryptoConfig("SOFT");
		KeyManager.initializeGenServer();
		// initializeGenServer must create the key store file named in the shipped settings.
		assertTrue(new File(settings.getKeyStore()).isFile());
		KeyManager.loadServerCryptoData();
		byte[] first = KeyManager.getSymKey(20000).getKeyValue();
		// 16 bytes, a 128-bit symmetric key.
		assertEquals(16, first.length);

		File[] auth = authServerStore("auth");
		KeyManager.addNewAuthServer("30001", "auth", new String(Files.readAllBytes(auth[1].toPath())));
		// Adding the authentication server wraps the existing key 20000 for it, so its private key
		// recovers the same bytes.
		assertArrayEquals(first, unwrap(auth[0], "30001", 20000));

		KeyManager.generateNewSymKey();
		// Key ids increase by one: 20000, then 20001.
		assertEquals(20001, KeyManager.getLastSymKeyID());
		byte[] second = KeyManager.getSymKey(20001).getKeyValue();
		assertFalse(java.util.Arrays.equals(first, second));
		assertArrayEquals(second, unwrap(auth[0], "30001", 20001));

		// a restarted server reads both keys back through its key store
		KeyManager.setKeys(null);
		KeyManager.loadServerCryptoData();
		assertArrayEquals(first, KeyManager.getSymKey(20000).getKeyValue());
		assertArrayEquals(second, KeyManager.getSymKey(20001).getKeyValue());

		// Replacing the server's public key must rewrap both keys, so the renewed store's private
		// key opens 20000 and 20001.
		File[] renewed = authServerStore("auth-renewed");
		KeyManager.updateAuthServer("30001", "renewed", new String(Files.readAllBytes(renewed[1].toPath())));
		assertArrayEquals(first, unwrap(renewed[0], "30001", 20000));
		assertArrayEquals(second, unwrap(renewed[0], "30001", 20001));
	}

	@Test
	public void hardModeKeepsTheServerKeyOnTheCryptoCard() throws Exception {
		useCryptoConfig("HARD");
		// In hard mode the server's RSA key is created first and only its Base64 public key is
		// returned, here with a 1024-bit modulus.
		String pub = KeyManager.initializeNewServerRSAKey();
		assertEquals(1024, ((RSAPublicKey) CryptoUtil.getPublicKey("RSA", Base64.decode(pub))).getModulus().bitLength());
		// Runs after the RSA key exists; in soft mode initializeGenServer is called with no
		// earlier key step.
		KeyManager.initializeGenServer();
		KeyManager.loadServerCryptoData();
		byte[] first = KeyManager.getSymKey(20000).getKeyValue();
		KeyManager.generateNewSymKey();
		byte[] second = KeyManager.getSymKey(20001).getKeyValue();

		// Reloading after dropping the cache must give back the same two keys, so they were
		// stored, not only held in memory.
		KeyManager.setKeys(null);
		KeyManager.loadServerCryptoData();
		assertArrayEquals(first, KeyManager.getSymKey(20000).getKeyValue());
		assertArrayEquals(second, KeyManager.getSymKey(20001).getKeyValue());
	}

	@Test
	public void refusals() throws Exception {
		CryptoConfig cfg = useCryptoConfig("SOFT");
		KeyManager.initializeGenServer();
		KeyManager.loadServerCryptoData();
		try {
			// A second initialization is refused with a message containing "has be exists".
			KeyManager.initializeGenServer();
			fail("initialized twice");
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("has be exists"));
		}
		try {
			// Id 29999 was never generated, so lookup fails with CryptoException.
			KeyManager.getSymKey(29999);
			fail("unknown key id");
		} catch (CryptoException e) {
			assertTrue(e.getMessage().startsWith("not found card server key"));
		}

		// The forged row copies the generator's public key but stores the SHA-1 of unrelated bytes
		// as its MAC. generateNewSymKey must refuse to wrap a key for it.
		CardServer genServer = s.getCardServer()[0];
		CardServer forged = new CardServer();
		forged.setServerId("30002");
		forged.setKeyAlg("RSA");
		forged.setKeyLen(1024);
		forged.setPubKey(genServer.getPubKey());
		forged.setMac(Base64.encode(CryptoHandler.getInstance().hash(CryptoHandler.SHA1, "other key".getBytes())));
		forged.setStatus(0);
		forged.setRemark(" ");
		s.saveCardServer(forged);
		try {
			KeyManager.generateNewSymKey();
			fail("public key with a wrong MAC used");
		} catch (Exception e) {
			assertEquals("invalid server's public key mac value", e.getMessage());
		}

		// Changes the password on the shared config object, so the next load fails with the key
		// store's IOException about an incorrect password.
		cfg.setKeyStoreStorePass("wrongpass");
		try {
			KeyManager.loadServerCryptoData();
			fail("key store opened with a wrong password");
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("password was incorrect"));
		}
	}
}
