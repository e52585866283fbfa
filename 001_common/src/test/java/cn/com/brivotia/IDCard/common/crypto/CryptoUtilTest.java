/*
 * Builds one keytool JKS store for the class in a temporary folder, and loads its private key and
 * certificate chain once. The tests then check CryptoUtil's conversions: certificate and key
 * decoding from bytes, RSA encryption through rebuilt keys, chain extraction from a PKCS#7
 * signature made by CryptoHandler, and the public key read from a keytool certification request.
 */
package cn.com.brivotia.IDCard.common.crypto;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * CryptoUtil on a key store, a certificate and a certification request made with keytool.
 */
public class CryptoUtilTest {

	/**
	 * A class rule, so the folder outlives every test and the static store made in makeStore.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File store;
	private static PrivateKey pri;
	private static Certificate[] chain;

	@BeforeClass
	public static void makeStore() throws Exception {
		// TestKeyStores runs keytool as a process, so this setup needs the JDK's bin/keytool.
		store = TestKeyStores.make(tmp.getRoot());
		KeyStore ks = TestKeyStores.load(store);
		pri = (PrivateKey) ks.getKey(TestKeyStores.ALIAS, TestKeyStores.KEYPASS.toCharArray());
		chain = ks.getCertificateChain(TestKeyStores.ALIAS);
	}

	@Test
	public void keysAndCertificateFromBytes() throws Exception {
		// The chain's first entry is the self-signed certificate with the subject given to
		// keytool.
		X509Certificate cert = CryptoUtil.getX509Certificate(chain[0].getEncoded());
		assertTrue(cert.getSubjectDN().getName().contains("CN=Test Server"));
		PublicKey pub = cert.getPublicKey();

		byte[] pkcs1 = CryptoUtil.getPublicKey(pub);
		// Encodes the key with CryptoUtil and rebuilds it, and the rebuilt key must have the
		// identical X.509 encoding.
		assertArrayEquals(pub.getEncoded(), CryptoUtil.getPublicKey("RSA", pkcs1).getEncoded());
		RSAPublicKey rsa = (RSAPublicKey) pub;
		// BigInteger.toByteArray can add a leading zero sign byte to the modulus, and the rebuilt
		// key must still match.
		assertArrayEquals(pub.getEncoded(), CryptoUtil.getPublicKey(rsa.getModulus().toByteArray(),
				rsa.getPublicExponent().toByteArray()).getEncoded());
		// The private key makes a round trip through its key-info bytes; encrypting with the
		// public key and decrypting with the rebuilt key proves the pair still matches.
		PrivateKey pri2 = CryptoUtil.getPrivateKey("RSA", CryptoUtil.getPrivateKeyInfo(pri));
		assertArrayEquals("abc".getBytes(), CryptoUtil.decryptWithRSAPrivate(pri2,
				CryptoUtil.encryptWithPubKey(pub, "abc".getBytes())));

		try {
			CryptoUtil.getX509Certificate(new byte[] { 1, 2, 3 });
			fail();
		} catch (CryptoException e) {
			// Three arbitrary bytes are not a certificate: error number 23.
			assertEquals(23, e.getErrNo());
		}
	}

	@Test
	public void pkcs7SignedDataCarriesTheCertificateChain() throws Exception {
		byte[] p7 = CryptoHandler.getInstance().p7sign(CryptoUtil.getPrivateKeyInfo(pri), chain, "data".getBytes());
		Certificate[] got = CryptoUtil.getCertChain(p7);
		// The self-signed chain has one certificate, and getCertChain returns exactly that one.
		assertEquals(1, got.length);
		assertArrayEquals(chain[0].getEncoded(), got[0].getEncoded());

		// A ContentInfo of type data rather than signed data; getCertChain must refuse it with a
		// message containing "wrong header".
		byte[] notSigned = new ContentInfo(PKCSObjectIdentifiers.data, new DEROctetString(new byte[] { 1 })).getDEREncoded();
		try {
			CryptoUtil.getCertChain(notSigned);
			fail();
		} catch (CryptoException e) {
			assertTrue(e.getMessage().contains("wrong header"));
		}
	}

	@Test
	public void publicKeyFromCertificationRequest() throws Exception {
		File req = new File(tmp.getRoot(), "server.csr");
		TestKeyStores.keytool("-certreq", "-keystore", store.getPath(), "-storepass", TestKeyStores.STOREPASS,
				"-keypass", TestKeyStores.KEYPASS, "-alias", TestKeyStores.ALIAS, "-file", req.getPath());
		// Strips the PEM armour lines and all whitespace, leaving the Base64 of the DER request
		// for the JDK decoder.
		String pem = new String(Files.readAllBytes(req.toPath())).replaceAll("-----[A-Z ]+-----|\\s", "");
		byte[] p10 = java.util.Base64.getDecoder().decode(pem);
		// Both sides go through CryptoUtil.getPublicKey's byte form, so the request's key must
		// equal the certificate's byte for byte.
		assertArrayEquals(CryptoUtil.getPublicKey(chain[0].getPublicKey()), CryptoUtil.getPublicKeyFromPKCS10(p10));
	}
}
