package cn.com.brivotia.IDCard.common.communication;

import cn.com.brivotia.IDCard.common.base.ByteResponse;
import cn.com.brivotia.IDCard.common.base.Request;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test server on 127.0.0.1: answers every request on a connection with a ByteResponse holding the
 * request's data plus TYPE, until the client goes; counts connections opened and ended.
 */
public class ByteServer implements Closeable {
	private final ServerSocket ss = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	public final AtomicInteger accepted = new AtomicInteger();
	public final AtomicInteger ended = new AtomicInteger();

	public ByteServer() throws IOException {
		daemon(() -> {
			try {
				while (true) {
					Socket s = ss.accept();
					accepted.incrementAndGet();
					daemon(() -> serve(s));
				}
			} catch (IOException e) {
			}
		});
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	private void serve(Socket s) {
		UnProtocolCommunicator c = new UnProtocolCommunicator(s);
		try {
			while (true) {
				Request req = c.recv();
				Properties p = new Properties();
				p.putAll(req.getReqData());
				p.setProperty("TYPE", req.getType());
				ByteResponse res = new ByteResponse();
				res.setData(p);
				c.send(res.getBytes());
			}
		} catch (Exception e) {
			ended.incrementAndGet();
			c.close();
		}
	}

	public int port() {
		return ss.getLocalPort();
	}

	/** Waits up to 10 s for counter to reach n. */
	public static void await(AtomicInteger counter, int n) throws InterruptedException {
		for (int i = 0; i < 200 && counter.get() < n; i++) {
			Thread.sleep(50);
		}
	}

	public void close() throws IOException {
		ss.close();
	}
}
