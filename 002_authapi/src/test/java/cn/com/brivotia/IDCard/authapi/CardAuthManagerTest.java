/*
 * Tests the card authentication API end to end against an in-process server that answers
 * GETCHALLENGE with the card number reversed. serve starts that server on a daemon thread and
 * records its socket so stop can close it. stop also clears the log writer, because
 * CardAuthManager holds its settings statically. Each test calls setAPIProperty before
 * getChallenge, and expected errors are checked by both number and message.
 */
package cn.com.brivotia.IDCard.authapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.brivotia.IDCard.common.base.ByteResponse;
import cn.com.brivotia.IDCard.common.base.Request;
import cn.com.brivotia.IDCard.common.communication.UnProtocolCommunicator;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** setAPIProperty (plain and TLS), setLogWriter, errors 101/104/201. */
public class CardAuthManagerTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Kept so stop can close it, which ends the accept loop with an exception.
	 */
	private ServerSocket server;

	@After
	public void stop() throws Exception {
		CardAuthManager.setLogWriter(null);
		if (server != null) {
			server.close();
		}
	}

	/** Answers each GETCHALLENGE with the card number reversed as the challenge. */
	private int serve(ServerSocket ss) {
		server = ss;
		Thread t = new Thread(() -> {
			try {
				// Each accepted connection is served until a receive or send fails; it is then
				// closed and the next connection accepted. A failing accept ends the thread
				// silently.
				while (true) {
					Socket s = ss.accept();
					UnProtocolCommunicator c = new UnProtocolCommunicator(s);
					try {
						while (true) {
							Request req = c.recv();
							ByteResponse res = new ByteResponse();
							res.getData().setProperty("CHALLENGE",
									new StringBuilder(req.getReqData().getProperty("CARDSN")).reverse().toString());
							c.send(res.getBytes());
						}
					} catch (Exception e) {
						c.close();
					}
				}
			} catch (Exception e) {
			}
		});
		// A daemon thread, so a thread blocked in accept cannot keep the JVM running.
		t.setDaemon(true);
		t.start();
		return ss.getLocalPort();
	}

	/**
	 * maxConn 2, readTimeout 10 s and getConnTimeout 5 s. The store fields stay empty, so the
	 * connection is plain TCP.
	 */
	private static SysProperty property(int port) {
		SysProperty p = new SysProperty();
		p.setServerIP("127.0.0.1");
		p.setPort(port);
		p.setMaxConn(2);
		p.setMinConn(0);
		p.setReadTimeout(10);
		p.setGetConnTimeout(5);
		return p;
	}

	private static void keytool(String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		// keytool is taken from the running JDK, so no PATH lookup is involved.
		cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		System.arraycopy(args, 0, cmd, 1, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		// The tool's output becomes the failure message, so a nonzero exit shows the cause.
		assertEquals(out, 0, p.waitFor());
	}

	/** One key pair serves both ends; the trust store holds its certificate. */
	private static File[] stores() throws Exception {
		File keys = new File(tmp.getRoot(), "keys.p12");
		File trust = new File(tmp.getRoot(), "trust.p12");
		// The stores are made once; the temporary folder is a class rule, so later calls reuse the
		// same files.
		if (!trust.exists()) {
			File cert = new File(tmp.getRoot(), "cert.cer");
			keytool("-genkeypair", "-alias", "auth", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
					"-dname", "CN=127.0.0.1", "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "keypass1");
			keytool("-exportcert", "-alias", "auth", "-keystore", keys.getPath(), "-storepass", "keypass1", "-file", cert.getPath());
			keytool("-importcert", "-noprompt", "-alias", "auth", "-file", cert.getPath(), "-storetype", "PKCS12",
					"-keystore", trust.getPath(), "-storepass", "trustpass1");
		}
		return new File[] { keys, trust };
	}

	/**
	 * setAPIProperty and getChallenge both run inside the try, so the expected error may come from
	 * either one; a server-side error fails the test.
	 */
	private static void assertError(int errorNum, String msg, SysProperty p) {
		try {
			CardAuthManager.setAPIProperty(p);
			CardAuthManager.getChallenge("1");
			fail("expected " + errorNum);
		} catch (AuthAPIException e) {
			assertEquals(errorNum, e.getErrorNum());
			assertEquals(msg, e.getErrorMsg());
		} catch (AuthServerException e) {
			fail(e.toString());
		}
	}

	@Test
	public void plainCallIsLogged() throws Exception {
		int port = serve(new ServerSocket(0, 10, InetAddress.getLoopbackAddress()));
		StringWriter log = new StringWriter();
		CardAuthManager.setLogWriter(new PrintWriter(log));
		CardAuthManager.setAPIProperty(property(port));
		// The card number is trimmed before sending, so " 1234 " goes out as 1234 and is answered
		// with 4321.
		assertEquals("4321", CardAuthManager.getChallenge(" 1234 "));
		assertTrue(log.toString(), log.toString().contains("type:GETCHALLENGE"));
		assertTrue(log.toString(), log.toString().contains("CARDSN:1234"));
		assertTrue(log.toString(), log.toString().contains("CHALLENGE:4321"));
	}

	@Test
	public void tlsWithTrustAndKeyStore() throws Exception {
		File[] stores = stores();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(KeyStore.getInstance(stores[0], "keypass1".toCharArray()), "keypass1".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(KeyStore.getInstance(stores[1], "trustpass1".toCharArray()));
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		SSLServerSocket ss = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(0, 10, InetAddress.getLoopbackAddress());
		// The server demands a client certificate, so the call succeeds only if clientStore is
		// loaded as the client's key store.
		ss.setNeedClientAuth(true);
		SysProperty p = property(serve(ss));
		p.setTrustStore(stores[1].getPath());
		p.setTrustStorePassWord("trustpass1");
		p.setClientStore(stores[0].getPath());
		p.setClientStorePassWord("keypass1");
		CardAuthManager.setAPIProperty(p);
		assertEquals("987", CardAuthManager.getChallenge("789"));
	}

	@Test
	public void errors() throws Exception {
		// A null property object gives error 101.
		assertError(21000101, "API属性为空", null);

		File[] stores = stores();
		// Nothing listens on port 1, yet the expected error is the store error 104, so the stores
		// are checked before any connection is tried.
		SysProperty p = property(1);
		p.setTrustStore(stores[1].getPath());
		p.setTrustStorePassWord("wrong-password");
		assertError(21000104, "SSL证书库文件或口令无效", p);
		p.setTrustStore(new File(tmp.getRoot(), "missing.p12").getPath());
		p.setTrustStorePassWord("trustpass1");
		assertError(21000104, "SSL证书库文件或口令无效", p);

		// Binding and then closing a socket gives a port with nothing listening, which produces
		// error 201.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		assertError(21010201, "无法连接到服务器", property(closed.getLocalPort()));
	}
}
