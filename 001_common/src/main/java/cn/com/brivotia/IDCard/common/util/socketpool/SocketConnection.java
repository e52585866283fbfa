package cn.com.brivotia.IDCard.common.util.socketpool;

import cn.com.brivotia.IDCard.common.util.NewSocketConnectionPool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.ssl.SSLSocketFactory;

/**
 * A pooled client socket. All I/O goes to an inner socket, which reCreateConn replaces with a new
 * one to the same server, so callers read getOutputStream and getInputStream again afterwards.
 * close gives the connection back to its pool; after closeSocket (closed as bad) close only frees
 * its place in the pool.
 */
public class SocketConnection extends Socket {
	protected Socket s = null;

	private NewSocketConnectionPool pool = null;

	private SSLSocketFactory ssf = null;

	private String host = null;

	private int port = 0;

	private int readTimeout = 0;

	private volatile boolean isBad = false;

	private long enddTime = 0L;

	protected SocketConnection(Socket s) {
		this.s = s;
	}

	/**
	 * Opens the inner socket at once. pool may be null when a subclass gives itself back
	 * another way.
	 */
	public SocketConnection(NewSocketConnectionPool pool, SSLSocketFactory ssf, String host, int port, int readTimeout) throws IOException {
		this.pool = pool;
		this.ssf = ssf;
		this.host = host;
		this.port = port;
		this.readTimeout = readTimeout;
		this.s = createSocket(ssf, host, port, readTimeout);
	}

	/**
	 * A null factory opens plain TCP. readTimeout is in seconds; 0 means no read timeout.
	 */
	public static Socket createSocket(SSLSocketFactory ssf, String host, int port, int readTimeout) throws IOException {
		Socket socket = null;
		if (ssf != null) {
			socket = ssf.createSocket(host, port);
		} else {
			socket = new Socket(host, port);
		}
		socket.setSoTimeout(readTimeout * 1000);
		// Linger 0 resets the connection on close and drops unsent data instead of waiting for
		// it to drain.
		socket.setSoLinger(true, 0);
		socket.setTcpNoDelay(true);
		return socket;
	}

	/**
	 * Closes the inner socket, ignoring errors, and opens a new one to the same server.
	 */
	public synchronized void reCreateConn() throws IOException {
		this.isBad = true;
		try {
			this.s.close();
		} catch (Exception e) {
		}
		this.s = createSocket(this.ssf, this.host, this.port, this.readTimeout);
		this.isBad = false;
	}

	/**
	 * Really closes the inner socket, ignoring errors, and marks the connection bad so that close
	 * does not give it back to the pool.
	 */
	public synchronized void closeSocket() {
		this.isBad = true;
		try {
			this.s.close();
		} catch (Exception e) {
		}
	}

	@Override
	public void close() {
		if (this.isBad) {
			this.pool.closeBadConnection();
		} else {
			this.enddTime = System.currentTimeMillis();
			this.pool.freeConnection(this);
		}
	}

	/**
	 * When close last gave this connection back to the pool, in milliseconds.
	 */
	public long getEnddTime() {
		return this.enddTime;
	}

	@Override
	public InetAddress getInetAddress() {
		return this.s.getInetAddress();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return this.s.getInputStream();
	}

	@Override
	public boolean getKeepAlive() throws SocketException {
		return this.s.getKeepAlive();
	}

	@Override
	public InetAddress getLocalAddress() {
		return this.s.getLocalAddress();
	}

	@Override
	public int getLocalPort() {
		return this.s.getLocalPort();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return this.s.getOutputStream();
	}

	@Override
	public int getPort() {
		return this.s.getPort();
	}

	@Override
	public int getReceiveBufferSize() throws SocketException {
		return this.s.getReceiveBufferSize();
	}

	@Override
	public int getSendBufferSize() throws SocketException {
		return this.s.getSendBufferSize();
	}

	@Override
	public int getSoLinger() throws SocketException {
		return this.s.getSoLinger();
	}

	@Override
	public int getSoTimeout() throws SocketException {
		return this.s.getSoTimeout();
	}

	@Override
	public boolean getTcpNoDelay() throws SocketException {
		return this.s.getTcpNoDelay();
	}

	@Override
	public void setKeepAlive(boolean on) throws SocketException {
		this.s.setKeepAlive(on);
	}

	@Override
	public void setReceiveBufferSize(int size) throws SocketException {
		this.s.setReceiveBufferSize(size);
	}

	@Override
	public void setSendBufferSize(int size) throws SocketException {
		this.s.setSendBufferSize(size);
	}

	@Override
	public void setSoLinger(boolean on, int linger) throws SocketException {
		this.s.setSoLinger(on, linger);
	}

	@Override
	public void setSoTimeout(int timeout) throws SocketException {
		this.s.setSoTimeout(timeout);
	}

	@Override
	public void setTcpNoDelay(boolean on) throws SocketException {
		this.s.setTcpNoDelay(on);
	}

	@Override
	public void shutdownInput() throws IOException {
		this.s.shutdownInput();
	}

	@Override
	public void shutdownOutput() throws IOException {
		this.s.shutdownOutput();
	}
}
