package cn.com.brivotia.IDCard.common.util;

import cn.com.brivotia.IDCard.common.util.socketpool.SocketConnection;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.net.ssl.SSLSocketFactory;

/**
 * Named pools of client sockets to one server each. The keys ip, port and maxconn mean what they
 * mean to SocketConnectionPoolBAK; all times are in seconds.
 */
public class NewSocketConnectionPool {

	public static final String MIN_CONN_NUMBER = "minconn";

	public static final String READ_TIMEOUT = "readtimeout";

	public static final String GET_CONN_TIMEOUT = "getconntimeout";

	public static final String INTERVAL_TIME = "intervaltime";

	public static final String UNUSED_TIMEOUT = "unusedtimeout";

	private static Hashtable<String, NewSocketConnectionPool> htPoolInstances = new Hashtable<String, NewSocketConnectionPool>();

	private Object synObj = new Object();

	private String host = null;

	private int port = 0;

	private int maxConnNum = 0;

	private int minConnNum = 0;

	private int readTimeout = 0;

	private int getConnTimeout = 0;

	private int intervalTime = 0;

	private int unUsedTimeout = 0;

	private SSLSocketFactory ssf = null;

	private int usedConnections = 0;

	private Vector<SocketConnection> freeConnections = new Vector<SocketConnection>();

	private volatile boolean released = false;

	private NewSocketConnectionPool() {
	}

	/**
	 * Makes the pool called name, replacing and releasing an earlier one of that name. A null
	 * factory means plain TCP. minconn connections are opened at once; a failure to connect stops
	 * that without error, and getConnection tries again. A missing number counts as 0.
	 */
	public static void setProperties(String name, Properties p, SSLSocketFactory ssf) {
		NewSocketConnectionPool pool = new NewSocketConnectionPool();
		pool.host = p.getProperty(SocketConnectionPoolBAK.SERVER_IP);
		pool.port = Integer.parseInt(p.getProperty(SocketConnectionPoolBAK.SERVER_PORT, "0"));
		pool.maxConnNum = Integer.parseInt(p.getProperty(SocketConnectionPoolBAK.MAX_CONN_NUMBER, "0"));
		pool.minConnNum = Integer.parseInt(p.getProperty(MIN_CONN_NUMBER, "0"));
		pool.readTimeout = Integer.parseInt(p.getProperty(READ_TIMEOUT, "0"));
		pool.getConnTimeout = Integer.parseInt(p.getProperty(GET_CONN_TIMEOUT, "0"));
		pool.intervalTime = Integer.parseInt(p.getProperty(INTERVAL_TIME, "0"));
		pool.unUsedTimeout = Integer.parseInt(p.getProperty(UNUSED_TIMEOUT, "0"));
		pool.ssf = ssf;

		try {
			for (int j = 0; j < pool.minConnNum && j < pool.maxConnNum; j++) {
				pool.freeConnections.add(new SocketConnection(pool, ssf, pool.host, pool.port, pool.readTimeout));
			}
		} catch (IOException e) {
		}

		if (pool.intervalTime > 0) {
			Thread t = new Thread(pool::checkUnUsedConn, "socket pool " + name);
			t.setDaemon(true);
			t.start();
		}

		NewSocketConnectionPool old = htPoolInstances.put(name, pool);
		if (old != null) {
			old.release();
		}
	}

	public static NewSocketConnectionPool getInstance(String name) {
		return htPoolInstances.get(name);
	}

	/**
	 * With maxconn below 1 every call opens a new socket that close really closes. Otherwise a free
	 * connection is reused, most recently freed first, or a new one is opened while fewer than
	 * maxconn are out; when all are out this waits up to getconntimeout (0: without limit) and
	 * then throws IOException.
	 */
	public Socket getConnection() throws IOException {
		if (this.maxConnNum < 1) {
			return SocketConnection.createSocket(this.ssf, this.host, this.port, this.readTimeout);
		}
		long startTime = System.currentTimeMillis();
		synchronized (synObj) {
			while (this.usedConnections >= this.maxConnNum) {
				long remain = this.getConnTimeout * 1000L - (System.currentTimeMillis() - startTime);
				if (this.getConnTimeout > 0 && remain <= 0) {
					throw new IOException("wait socket pool time out");
				}
				try {
					synObj.wait(this.getConnTimeout > 0 ? remain : 0);
				} catch (InterruptedException e) {
					throw new InterruptedIOException("wait socket pool interrupted");
				}
			}
			this.usedConnections++;
			if (this.freeConnections.size() > 0) {
				return this.freeConnections.remove(0);
			}
		}
		// A new connection is opened outside the lock, so a slow connect does not hold up the
		// others; if it fails, its place is freed again.
		try {
			return new SocketConnection(this, this.ssf, this.host, this.port, this.readTimeout);
		} catch (IOException e) {
			closeBadConnection();
			throw e;
		}
	}

	/**
	 * Takes back a connection that is still good. A released pool closes it instead.
	 */
	public void freeConnection(SocketConnection conn) {
		synchronized (synObj) {
			if (this.released) {
				conn.closeSocket();
			} else {
				this.freeConnections.add(0, conn);
			}
			this.usedConnections--;
			synObj.notifyAll();
		}
	}

	/**
	 * Frees the place of a connection that was closed as bad; the connection is not kept.
	 */
	public void closeBadConnection() {
		synchronized (synObj) {
			this.usedConnections--;
			synObj.notifyAll();
		}
	}

	/**
	 * Every intervaltime closes the free connections left unused longer than unusedtimeout,
	 * oldest first, while more than minconn are open. Stops once the pool is released.
	 */
	private void checkUnUsedConn() {
		while (!this.released) {
			try {
				Thread.sleep(this.intervalTime * 1000L);
			} catch (InterruptedException e) {
			}
			long now = System.currentTimeMillis();
			synchronized (synObj) {
				for (int i = this.freeConnections.size() - 1; i >= 0
						&& this.usedConnections + this.freeConnections.size() > this.minConnNum; i--) {
					SocketConnection conn = this.freeConnections.get(i);
					if (now - conn.getEnddTime() > this.unUsedTimeout * 1000L) {
						this.freeConnections.remove(i);
						conn.closeSocket();
					}
				}
			}
		}
	}

	/**
	 * Closes the free connections and stops the check; connections still out are closed when
	 * they come back.
	 */
	private void release() {
		synchronized (synObj) {
			this.released = true;
			for (int i = 0; i < this.freeConnections.size(); i++) {
				this.freeConnections.get(i).closeSocket();
			}
			this.freeConnections.clear();
		}
	}
}
