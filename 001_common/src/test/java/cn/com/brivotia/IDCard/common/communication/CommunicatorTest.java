/*
 * Exercises the message codecs end to end. The byte forms make a round trip over loopback sockets
 * through UnProtocolCommunicator and ByteServer. The encrypted forms go under a shared SymKey
 * through a pooled connection that is cut before use. The XML forms are rebuilt from their own
 * string output. Each kind of malformed input must raise its own exception type. One cached thread
 * pool runs the one-shot server sides, and logging is pointed at a temporary directory before any
 * test runs.
 */
package cn.com.brivotia.IDCard.common.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.brivotia.IDCard.common.base.ByteRequest;
import cn.com.brivotia.IDCard.common.base.ByteResponse;
import cn.com.brivotia.IDCard.common.base.EncByteRequest;
import cn.com.brivotia.IDCard.common.base.EncByteResponse;
import cn.com.brivotia.IDCard.common.base.Request;
import cn.com.brivotia.IDCard.common.base.Response;
import cn.com.brivotia.IDCard.common.crypto.SymKey;
import cn.com.brivotia.IDCard.common.exceptions.InvalidMessageException;
import cn.com.brivotia.IDCard.common.exceptions.InvalidRequestException;
import cn.com.brivotia.IDCard.common.exceptions.InvalidResponseException;
import cn.com.brivotia.IDCard.common.exceptions.ProtocolException;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;
import cn.com.brivotia.IDCard.common.util.NewSocketConnectionPool;
import cn.com.brivotia.IDCard.common.util.socketpool.SocketConnection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The byte forms, the communicators over 127.0.0.1, the XML parsers. */
public class CommunicatorTest {
	/**
	 * Cached, so every submitted server side gets its own thread and can block in accept while the
	 * test thread acts as the client.
	 */
	private static final ExecutorService pool = Executors.newCachedThreadPool();

	@BeforeClass
	public static void logToTemp() throws Exception {
		// a failed decryption is logged by the soft crypto; keep the file out of the module
		LoggerUtil.setLogPath(Files.createTempDirectory("commlog").toString() + "/");
	}

	@AfterClass
	public static void stop() {
		// Interrupts any server callable still running. Their ServerSockets were already closed by
		// try-with-resources, so a pending accept has failed by then.
		pool.shutdownNow();
	}

	/**
	 * Reads kv as alternating key and value, so request("T", "A", "1", "B", "2") yields A=1 and
	 * B=2. An odd-length kv throws ArrayIndexOutOfBoundsException on the last key, and no pairs
	 * gives empty request data.
	 */
	private static ByteRequest request(String type, String... kv) {
		ByteRequest req = new ByteRequest();
		req.setType(type);
		Properties p = new Properties();
		for (int i = 0; i < kv.length; i += 2) {
			p.setProperty(kv[i], kv[i + 1]);
		}
		req.setReqData(p);
		return req;
	}

	@Test
	public void plainRoundTripOverSocket() throws Exception {
		// ByteServer echoes the request data plus TYPE, so the response shows what crossed the
		// wire. The Chinese remark checks that multibyte text survives encoding in both
		// directions.
		try (ByteServer server = new ByteServer()) {
			UnProtocolCommunicator c = new UnProtocolCommunicator(new Socket(InetAddress.getLoopbackAddress(), server.port()));
			Response res = c.sendAndReceive(request("GETCHALLENGE", "CARDSN", "1001", "REMARK", "中文备注"));
			c.close();
			// ByteServer never sets an error, so a nonzero number here would come from decoding.
			assertEquals(0, res.getErrNo());
			assertEquals("GETCHALLENGE", res.getData().getProperty("TYPE"));
			assertEquals("1001", res.getData().getProperty("CARDSN"));
			assertEquals("中文备注", res.getData().getProperty("REMARK"));
		}
	}

	@Test
	public void encryptedRoundTripUnderSymKey() throws Exception {
		final SymKey key = new SymKey();
		key.setKeyValue("0123456789abcdef".getBytes());
		try (ServerSocket ss = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
			Future<String> seen = pool.submit(new Callable<String>() {
				public String call() throws Exception {
					// Loops because the first accepted connection is the pooled socket the client
					// closes before sending. Reading its length throws IOException, and the loop
					// then accepts the resent request.
					while (true) {
						UnProtocolCommunicator raw = new UnProtocolCommunicator(ss.accept());
						byte[] enc;
						try {
							enc = raw.recvByteData(raw.recvLength());
						} catch (IOException e) {
							continue; // the connection broken below
						}
						// Decrypts and parses with the shared key; the same bytes under another
						// key raise ProtocolException, as malformedMessagesAreRefused checks.
						EncByteRequest req = new EncByteRequest(enc, key);
						ByteResponse plain = new ByteResponse();
						plain.getData().setProperty("RESULT", "TRUE");
						// The response body is encrypted with the key before wrapping, and
						// getBytes(key) then produces the wire form that is sent.
						EncByteResponse res = new EncByteResponse(key.encrypt(plain.getBytes()), key);
						raw.send(res.getBytes(key));
						raw.close();
						// Hands the decrypted type and password to the test thread, which checks
						// them against what it sent.
						return req.getType() + " " + req.getReqData().getProperty("PASSWORD");
					}
				}
			});
			Properties p = new Properties();
			p.setProperty("ip", "127.0.0.1");
			p.setProperty("port", String.valueOf(ss.getLocalPort()));
			// A pool named "enc" aimed at this one-shot server, with one connection and a read
			// timeout of 5.
			p.setProperty("maxconn", "1");
			p.setProperty("readtimeout", "5");
			NewSocketConnectionPool.setProperties("enc", p, null);
			// Opening the connection here makes the server accept it, and that is the socket
			// closed below.
			Socket s = NewSocketConnectionPool.getInstance("enc").getConnection();
			EncryptCommunicator c = new EncryptCommunicator(s, key);
			// broken under the communicator: the request goes again, once encrypted, on a new socket
			((SocketConnection) s).closeSocket();
			Response res = c.sendAndReceive(request("VERIFYPASSWORD", "PASSWORD", "123456"));
			c.close();
			assertEquals("TRUE", res.getData().getProperty("RESULT"));
			// Waits at most 10 seconds for the server to report a readable request, so a lost
			// request fails the test instead of hanging it.
			assertEquals("VERIFYPASSWORD 123456", seen.get(10, TimeUnit.SECONDS));
		}
	}

	@Test
	public void xmlFormsParse() throws Exception {
		Request sent = new Request();
		sent.setType("GETCARDINFO");
		// The empty-type request only supplies Properties. ADDRESS mixes &, quotes and angle
		// brackets, so toString must escape them and parsing must restore them exactly.
		sent.setReqData(request("", "CARDSN", "42", "APPID", "7", "ADDRESS", "Lane 3 & 4 \"<East>\"").getReqData());
		Request req = new Request(sent.toString());
		assertEquals("GETCARDINFO", req.getType());
		// Never set by the test, so "2.1" is what Request supplies itself.
		assertEquals("2.1", req.getVersion());
		assertEquals("42", req.getReqData().getProperty("CARDSN"));
		assertEquals("7", req.getReqData().getProperty("APPID"));
		assertEquals("Lane 3 & 4 \"<East>\"", req.getReqData().getProperty("ADDRESS"));

		// Shared header prefix; the two responses below differ only in error number, message and
		// outcome.
		String head = "<?xml version=\"1.0\" encoding=\"GB2312\"?><response><source><header><type>RETURN</type>";
		Response ok = new Response(head + "<errornumber>0</errornumber></header><body>"
				+ "<entry name=\"CHALLENGE\" value=\"1;2\"/></body></source></response>");
		assertEquals("1;2", ok.getData().getProperty("CHALLENGE"));
		Response err = new Response(head + "<errornumber>5</errornumber><message>失败</message></header>"
				+ "<body><entry name=\"CHALLENGE\" value=\"1;2\"/></body></source></response>");
		assertEquals(5, err.getErrNo());
		assertEquals("失败", err.getErrMsg());
		// With error number 5 the body entry is not read into the data, although the XML carries
		// it.
		assertNull(err.getData().getProperty("CHALLENGE"));
	}

	@Test
	public void malformedMessagesAreRefused() throws Exception {
		byte[] reqBytes = request("GETCHALLENGE", "CARDSN", "1").getBytes();
		// Zeroing the second byte corrupts the head tag, which the parser must reject with
		// ProtocolException.
		reqBytes[1] = 0;
		try {
			new ByteRequest(reqBytes);
			fail("bad head tag");
		} catch (ProtocolException e) {
		}
		try {
			// 256 characters is one more than a one-byte length can hold (0 to 255), so encoding
			// must fail with IOException.
			request("GETCHALLENGE", "REMARK", "x".repeat(256)).getBytes();
			fail("an item longer than its one-byte length");
		} catch (IOException e) {
		}
		ByteResponse longMessage = new ByteResponse();
		longMessage.setErrMsg("x".repeat(256));
		try {
			longMessage.getBytes();
			fail("a message longer than its one-byte length");
		} catch (IOException e) {
		}
		byte[] resBytes = new ByteResponse().getBytes();
		// Puts 0xf0 in the first byte of a valid empty response; ByteResponse must refuse it with
		// ProtocolException.
		resBytes[0] = (byte) 0xf0;
		try {
			new ByteResponse(resBytes);
			fail("request tag in a response");
		} catch (ProtocolException e) {
		}
		SymKey key = new SymKey();
		key.setKeyValue("0123456789abcdef".getBytes());
		SymKey other = new SymKey();
		other.setKeyValue("fedcba9876543210".getBytes());
		try {
			// Encrypted under one key and opened under another, the decrypted bytes do not parse,
			// giving ProtocolException.
			new EncByteRequest(key.encrypt(request("GETCHALLENGE").getBytes()), other);
			fail("wrong key");
		} catch (ProtocolException e) {
		}
		try {
			// Unclosed XML fails at the parser level with InvalidMessageException, before any
			// request structure is checked.
			new Request("<request>");
			fail("not well formed");
		} catch (InvalidMessageException e) {
		}
		try {
			// Well-formed XML but no header element, so the structure check raises
			// InvalidRequestException.
			new Request("<request><source><body/></source></request>");
			fail("no header");
		} catch (InvalidRequestException e) {
		}
		try {
			// A header is present but empty; a missing type is refused the same way as a missing
			// header.
			new Request("<request><source><header/><body/></source></request>");
			fail("header without type");
		} catch (InvalidRequestException e) {
		}
		try {
			// A well-formed response whose type is GETCHALLENGE instead of RETURN must raise
			// InvalidResponseException.
			new Response("<response><source><header><type>GETCHALLENGE</type><errornumber>0</errornumber>"
					+ "</header><body/></source></response>");
			fail("not a RETURN");
		} catch (InvalidResponseException e) {
		}
		// Four zero bytes announce an empty answer, which is refused as a ProtocolException. The
		// second answer announces 10 bytes but delivers 3 and closes, so the short read ends in an
		// IOException.
		assertTrue("zero length answer", answerRefused(new byte[4]) instanceof ProtocolException);
		assertTrue("answer cut short", answerRefused(new byte[] { 0, 0, 0, 10, 1, 2, 3 }) instanceof IOException);
	}

	/** What a request meets from a server that reads it, sends these bytes and closes. */
	private static Exception answerRefused(final byte[] answer) throws Exception {
		// Backlog 1 and a single accept: this server handles exactly one client.
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			pool.submit(new Callable<Void>() {
				public Void call() throws Exception {
					Socket s = ss.accept();
					UnProtocolCommunicator raw = new UnProtocolCommunicator(s);
					// Reads the whole framed request first so the client's send has finished
					// before the crafted answer arrives.
					raw.recvByteData(raw.recvLength());
					s.getOutputStream().write(answer);
					s.close();
					return null;
				}
			});
			UnProtocolCommunicator c = new UnProtocolCommunicator(new Socket(InetAddress.getLoopbackAddress(), ss.getLocalPort()));
			try {
				// Returns null if the exchange succeeds, which makes the caller's instanceof
				// assertions fail.
				c.sendAndReceive(request("GETCHALLENGE"));
				return null;
			} catch (Exception e) {
				return e;
			} finally {
				c.close();
			}
		}
	}
}
