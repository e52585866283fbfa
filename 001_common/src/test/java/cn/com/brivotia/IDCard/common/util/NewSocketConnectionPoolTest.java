/*
 * Tests the named socket pool against a local ByteServer that counts accepted and ended
 * connections. pool registers properties under a name and fetches that instance, and the counters
 * show which sockets were reused, renewed or closed. ask sends one GETCHALLENGE request and closes
 * the communicator, which hands a pooled socket back to the pool.
 */
package cn.com.brivotia.IDCard.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.brivotia.IDCard.common.base.ByteRequest;
import cn.com.brivotia.IDCard.common.communication.ByteServer;
import cn.com.brivotia.IDCard.common.communication.UnProtocolCommunicator;
import cn.com.brivotia.IDCard.common.util.socketpool.SocketConnection;

import java.io.IOException;
import java.net.Socket;
import java.util.Properties;

import org.junit.Test;

/** The named socket pool. */
public class NewSocketConnectionPoolTest {

	private static NewSocketConnectionPool pool(String name, int port, int maxconn, int minconn, int getconntimeout, int intervaltime) {
		Properties p = new Properties();
		p.setProperty("ip", "127.0.0.1");
		p.setProperty("port", String.valueOf(port));
		p.setProperty("maxconn", String.valueOf(maxconn));
		p.setProperty("minconn", String.valueOf(minconn));
		p.setProperty("readtimeout", "5");
		p.setProperty("getconntimeout", String.valueOf(getconntimeout));
		p.setProperty("intervaltime", String.valueOf(intervaltime));
		p.setProperty("unusedtimeout", "0");
		NewSocketConnectionPool.setProperties(name, p, null);
		return NewSocketConnectionPool.getInstance(name);
	}

	private static String ask(Socket s) throws Exception {
		return ask(new UnProtocolCommunicator(s));
	}

	private static String ask(UnProtocolCommunicator c) throws Exception {
		ByteRequest req = new ByteRequest();
		req.setType("GETCHALLENGE");
		String type = c.sendAndReceive(req).getData().getProperty("TYPE");
		c.close();
		return type;
	}

	@Test(timeout = 60000)
	public void handsOutReusesAndGivesUpWhenAllBusy() throws Exception {
		try (ByteServer server = new ByteServer()) {
			NewSocketConnectionPool pool = pool("reuse", server.port(), 1, 0, 1, 0);
			Socket first = pool.getConnection();
			assertEquals("GETCHALLENGE", ask(first)); // ask closes: back to the pool
			Socket busy = pool.getConnection();
			assertSame(first, busy);
			long start = System.currentTimeMillis();
			try {
				// maxconn is 1 and that socket is still out, so this call waits the one-second
				// getconntimeout and then throws IOException. The 900 ms bound leaves room for
				// timer granularity.
				pool.getConnection();
				fail("all connections are out");
			} catch (IOException e) {
				assertTrue(System.currentTimeMillis() - start >= 900);
			}
			busy.close();
			assertSame(first, pool.getConnection());
			// Only one TCP connection was ever accepted, so every checkout reused it.
			assertEquals(1, server.accepted.get());
		}
	}

	@Test(timeout = 60000)
	public void renewsBrokenAndUnusedConnections() throws Exception {
		try (ByteServer server = new ByteServer()) {
			NewSocketConnectionPool pool = pool("renew", server.port(), 2, 0, 1, 0);
			Socket s = pool.getConnection();
			UnProtocolCommunicator c = new UnProtocolCommunicator(s);
			((SocketConnection) s).closeSocket(); // breaks under the communicator
			assertEquals("GETCHALLENGE", ask(c)); // reSend reconnects
			assertEquals(2, server.accepted.get());
			int port = s.getLocalPort();
			assertSame(s, pool.getConnection());
			((SocketConnection) s).closeSocket();
			// The socket is already closed, so close drops the connection instead of keeping it.
			s.close(); // closed as bad: not kept
			Socket fresh = pool.getConnection();
			// A different local port shows that a new TCP connection was opened.
			assertNotEquals(port, fresh.getLocalPort());
			assertEquals("GETCHALLENGE", ask(fresh));
			// The two ended connections are the one broken under the communicator and the one
			// dropped as bad.
			ByteServer.await(server.ended, 2);
			assertEquals(2, server.ended.get());

			// minconn 1 opens one at once; the check closes unused ones down to minconn
			pool = pool("unused", server.port(), 2, 1, 1, 1);
			// Counts carry over from the first part: accepted was 3 (two for "renew" plus the
			// fresh socket), so minconn 1 brings it to 4.
			ByteServer.await(server.accepted, 4);
			Socket a = pool.getConnection();
			Socket b = pool.getConnection();
			// a takes the pre-opened socket and b needs a new one, the fifth.
			ByteServer.await(server.accepted, 5);
			assertEquals(5, server.accepted.get());
			a.close();
			b.close();
			ByteServer.await(server.ended, 3);
			// Once the check has closed one idle socket, 2.5 more seconds of checks must close no
			// other, because minconn keeps one open.
			Thread.sleep(2500);
			assertEquals(3, server.ended.get());
			ask(pool.getConnection());
			// The kept socket is reused, so there is no new accept.
			assertEquals(5, server.accepted.get());
		}
	}
}
