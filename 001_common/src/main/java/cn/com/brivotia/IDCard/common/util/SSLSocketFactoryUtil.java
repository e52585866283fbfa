package cn.com.brivotia.IDCard.common.util;

import java.io.File;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Builds a client SSL socket factory from store files named in properties, with the JDK's TLS.
 */
public class SSLSocketFactoryUtil {

	/**
	 * javax.net.ssl.trustStore checks the server; javax.net.ssl.keyStore, when named, gives the
	 * client's own key (its key password is the store password). The store type (JKS or PKCS12)
	 * is read from the file. A store not named leaves the JDK's default for that side. A file
	 * that cannot be read or a wrong password throws.
	 */
	public SSLSocketFactory getSSLSocketFactory(Properties p) throws Exception {
		TrustManager[] tms = null;
		KeyManager[] kms = null;
		String trustStore = p.getProperty("javax.net.ssl.trustStore");
		if (trustStore != null) {
			String trustPassword = p.getProperty("javax.net.ssl.trustStorePassword", "");
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(KeyStore.getInstance(new File(trustStore), trustPassword.toCharArray()));
			tms = tmf.getTrustManagers();
		}
		String keyStore = p.getProperty("javax.net.ssl.keyStore");
		if (keyStore != null) {
			String keyPassword = p.getProperty("javax.net.ssl.keyStorePassword", "");
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(KeyStore.getInstance(new File(keyStore), keyPassword.toCharArray()), keyPassword.toCharArray());
			kms = kmf.getKeyManagers();
		}
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kms, tms, null);
		return ctx.getSocketFactory();
	}
}
