/*
 * Checks the appender that joins a socket appender and a file appender. While a server accepts on
 * the port, entries go over the network and the local file stays empty; once nothing listens
 * there, the same kind of entry goes to the file. Additivity is off, so entries reach only these
 * appenders.
 */
package cn.com.brivotia.IDCard.common.util.logger;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** NetAndLocaleAppender sends to a listening log server, else writes its local file. */
public class NetAndLocaleAppenderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static NetAndLocaleAppender appender(int port, File local) throws Exception {
		NetAndLocaleAppender a = new NetAndLocaleAppender(
				new MySocketAppender("127.0.0.1", port, new PatternLayout("%m%n")),
				new FileAppender(new PatternLayout("%m%n"), local.getPath()));
		a.activateOptions();
		return a;
	}

	@Test
	public void networkWhenAServerListensElseLocalFile() throws Exception {
		File local = new File(tmp.getRoot(), "local.log");
		Logger log = Logger.getLogger("netandlocale-test");
		log.setAdditivity(false);
		int port;
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = server.getLocalPort();
			NetAndLocaleAppender a = appender(port, local);
			log.addAppender(a);
			// The appender connects during activateOptions, and the listen backlog holds that
			// connection until accept takes it.
			try (Socket s = server.accept()) {
				log.info("to the log server");
				assertEquals("to the log server",
						new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
			}
			log.removeAllAppenders();
			a.close();
		}
		// The file exists but is empty: the file appender created it while all output went to the
		// server.
		assertEquals("", new String(Files.readAllBytes(local.toPath())));

		// The server socket is now closed, so the same port refuses and the appender falls back to
		// the file.
		NetAndLocaleAppender a = appender(port, local);
		log.addAppender(a);
		log.info("no server, local file");
		log.removeAllAppenders();
		a.close();
		assertEquals("no server, local file\n", new String(Files.readAllBytes(local.toPath())));
	}
}
