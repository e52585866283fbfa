/*
 * Keeps a process-wide pool of JDBC connections configured from a Properties object: setProperties
 * must run first, then getInstance loads the driver and the constructor opens up to maxConnNum
 * connections. getConnection takes a connection from the free list after a health check, opens a
 * new one while fewer than maxConnNum are out, or blocks until freeConnection calls notifyAll.
 * Each pooled connection is a PooledConnection wrapper whose close puts it back on the free list
 * instead of closing the database link, and which swaps in a fresh link when its periodic check
 * query fails. The free list and in-use count are the shared state; getConnection, freeConnection
 * and closeBadConnection change them under the pool's lock. A maxconn of zero or less turns
 * pooling off, and plain connections are handed out instead.
 */
package cn.com.brivotia.IDCard.common.util;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executor;

public class DBConnectionPool {
	/**
	 * Volatile so that the unsynchronized null check in getInstance sees a fully constructed pool.
	 */
	private static volatile DBConnectionPool instance = null;

	/**
	 * Raised in getInstance only when the pool is created; release closes the free connections
	 * only when its decrement brings this to zero.
	 */
	private static int clients = 0;

	/**
	 * Limit on connections handed out at once and the number the constructor opens up front;
	 * default 10, replaced by the maxconn property. Zero or less makes getConnection and
	 * newConnection hand out plain, uncounted connections.
	 */
	private static int maxConnNum = 10;

	/**
	 * Read on every newConnection call for URL, user and password, so it must stay populated for
	 * the life of the pool.
	 */
	private static Properties p = null;

	/**
	 * Milliseconds getConnection waits for a returned connection before giving null; 0 waits
	 * without limit.
	 */
	private static int timeout = 0;

	/**
	 * Idle connections; the first element is handed out next and returned ones go to the end.
	 */
	private Vector freeConnections;

	/**
	 * Connections handed out and not yet returned or closed as bad; compared with maxConnNum to
	 * decide whether a new one may be opened.
	 */
	private int usedConnNum = 0;

	private int checkInterval = 5000;// 这个值是毫秒的

	private String checkSQL = "select count(*) from CARD_TYPEINFO";// 检查连接有效性的sql语名

	/**
	 * Keys looked up in the Properties given to setProperties; DRIVER names the JDBC driver class
	 * that getInstance loads.
	 */
	public static final String DRIVER = "dbdriver";

	public static final String URL = "dburl";

	public static final String USER = "dbuser";

	public static final String PASSWORD = "dbpwd";

	/**
	 * The maxconn and timeout values must be decimal integers, or setProperties throws
	 * NumberFormatException.
	 */
	public static final String MAXCONNNUMBER = "maxconn";

	public static final String WAITTIMEOUT = "timeout";

	/**
	 * Copies the numeric settings into static fields. A missing user or password is read from the
	 * console and written back into the same Properties object, so later calls, including the one
	 * getInstance makes, do not prompt again.
	 */
	public static void setProperties(Properties properties) {
		p = properties;
		if (p.containsKey(WAITTIMEOUT)) {
			timeout = Integer.parseInt(p.getProperty(WAITTIMEOUT));
		}
		if (p.containsKey(MAXCONNNUMBER)) {
			maxConnNum = Integer.parseInt(p.getProperty(MAXCONNNUMBER));
		}

		if (!p.containsKey(USER)) {
			System.out.println("Please Enter Database User Name:");
			String user = ConsoleUtil.getInput();
			p.setProperty(USER, user);
		}

		if (!p.containsKey(PASSWORD)) {
			System.out.println("Please Enter Database Password:");
			String password = ConsoleUtil.getInput();
			p.setProperty(PASSWORD, password);
		}

	}

	public static DBConnectionPool getInstance() throws Exception {
		if (instance == null) {
			synchronized (DBConnectionPool.class) {
				// The Properties check runs only while no pool exists yet.
				if (p == null) {
					throw new Exception("Set Properties first.");
				}
				if (instance == null) {
					// Loads the driver class so DriverManager can find it before the constructor
					// opens connections.
					Class.forName(p.getProperty(DRIVER)).newInstance();
					instance = new DBConnectionPool();

					// Re-applies the stored Properties; user and password are already present from
					// the first call, so only timeout and maxconn are parsed again.
					setProperties(p);
					clients++;
				}
			}
		}
		return instance;
	}

	/**
	 * Each failed connection is printed and skipped, so the pool can start with fewer than
	 * maxConnNum; getConnection later opens replacements on demand while usedConnNum stays under
	 * the limit. DriverManager logging goes to jdbc.log in the working directory.
	 */
	private DBConnectionPool() {
		freeConnections = new Vector();
		try {
			FileOutputStream fow = new FileOutputStream(".//jdbc.log");
			DriverManager.setLogWriter(new PrintWriter(fow));
		} catch (Exception e1) {
			e1.printStackTrace();

		}

		for (int i = 0; i < maxConnNum; ++i) {
			try {
				Connection conn = newConnection();
				freeConnections.add(conn);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Hands out the first free connection after its health check, or else opens a new one while
	 * under maxConnNum, or else waits. Returns null once a set timeout expires; an earlier wakeup
	 * retries by calling itself, which keeps the clock.
	 */
	public synchronized Connection getConnection() throws SQLException {
		return getConnection(new Date().getTime());
	}

	/**
	 * startTime is passed unchanged through the recursive retries, so the timeout covers the whole
	 * wait, not each retry.
	 */
	private synchronized Connection getConnection(long startTime) throws SQLException {
		Connection dbconn = null;
		// Pooling off: each call opens a plain connection, and usedConnNum is not touched.
		if (maxConnNum <= 0) {
			try {
				dbconn = newConnection();
			} catch (SQLException ex) {

				throw ex;
			}
		} else {
			if (freeConnections.size() > 0) {
				PooledConnection pooledConn = (PooledConnection) freeConnections.firstElement();
				// The check runs before removal, so if it throws, the connection stays at the head
				// of the free list and the exception reaches the caller.
				pooledConn.checkConnection();
				dbconn = pooledConn;
				freeConnections.removeElementAt(0);
				usedConnNum++;
			} else if (usedConnNum < maxConnNum) {
				try {
					dbconn = newConnection();
				} catch (SQLException ex) {
					throw ex;
				}
				usedConnNum++;
			} else {
				// pool exhausted: wait for a connection to be returned
				try {
					if (timeout == 0) {
						// wait releases the pool's lock so freeConnection can run, and its
						// notifyAll wakes this thread.
						wait();
					} else {
						// Waits only for the time remaining: timeout 3000, start 1000, now 2000
						// gives wait(2000). The max with 1 keeps the argument positive, because
						// wait(0) would wait without limit.
						wait(Math.max(1, timeout - (new Date().getTime() - startTime)));
					}
				} catch (InterruptedException e) {
				}

				// An interrupt is swallowed and handled like any other wakeup. Woken at 4100 with
				// start 1000 and timeout 3000, 3100 > 3000 returns null; otherwise the call
				// retries, for instance when another waiter took the returned connection first.
				if (timeout != 0 && (new Date().getTime() - startTime) > timeout) {
					LoggerUtil.errorlog("get connection timeout, return null");
					return null;
				} else {
					dbconn = getConnection(startTime);
				}
			}
		}
		return dbconn;

	}

	/**
	 * With pooling on, the link is wrapped so that the caller's close returns it to the free list.
	 */
	public Connection newConnection() throws SQLException {
		try {
			Connection con = null;
			if (maxConnNum <= 0) {
				con = DriverManager.getConnection(p.getProperty(URL), p.getProperty(USER), p.getProperty(PASSWORD));
			} else {
				con = new PooledConnection(DriverManager.getConnection(p.getProperty(URL), p.getProperty(USER),
						p.getProperty(PASSWORD)));
			}
			return con;
		} catch (SQLException e) {
			throw e;
		}
	}

	/**
	 * Gives an unwrapped link even when pooling is on; checkConnection uses it to replace the link
	 * inside a wrapper.
	 */
	public Connection newNoPooledConnection() throws SQLException
	{
	    try
	    {
	        Connection con = DriverManager.getConnection(p.getProperty(URL), p.getProperty(USER), p
	                        .getProperty(PASSWORD));
	        return con;
	    }
	    catch (SQLException e)
	    {
	        throw e;
	    }
	}
	
	/**
	 * Closes the link and gives up its slot without putting it back on the free list. The finally
	 * decrements usedConnNum whether closing succeeds, throws or returns; a null argument leaves
	 * the count alone.
	 */
	public synchronized void closeBadConnection(Connection conn1) {

		if (conn1 == null) {
			return;
		}
		try {
			closeConnection(conn1);
			return;
		} catch (Exception e) {
			LoggerUtil.errorlog("close connection error", e);
		} finally {
			usedConnNum--;
		}

	}

	/**
	 * PooledConnection.close calls this. notifyAll wakes every thread waiting in getConnection;
	 * each one rechecks the free list.
	 */
	public synchronized void freeConnection(Connection conn) {
		freeConnections.addElement(conn);
		usedConnNum--;
		notifyAll();
	}

	/**
	 * Only idle connections are closed; ones currently handed out are not in freeConnections and
	 * stay open.
	 */
	public void release() {
		if (--clients != 0) {
			return;
		}

		Enumeration allConnections = freeConnections.elements();
		while (allConnections.hasMoreElements()) {
			Connection con = (Connection) allConnections.nextElement();
			try {
				// A failed close is ignored so the remaining connections still get closed.
				closeConnection(con);
			} catch (SQLException e) {
			}
		}
		freeConnections.removeAllElements();
	}

	/**
	 * Closes the database link itself; for a wrapper this goes through closeConnection, because
	 * its close would only return it to the free list.
	 */
	public void closeConnection(Connection conn) throws SQLException {
		if (conn == null) {
			return;
		}

		if (conn instanceof PooledConnection) {
			PooledConnection pc = (PooledConnection) conn;
			pc.closeConnection();
		} else {
			conn.close();
		}
	}

	/**
	 * Wraps a physical connection so that close() returns it to the pool. Many methods throw
	 * "Connection closed" when isClosed is true and otherwise delegate. Savepoints, holdability
	 * and several overloads throw "method not support". The pool keeps the same wrapper object
	 * even when checkConnection swaps the link inside it.
	 */
	class PooledConnection implements Connection {
		/**
		 * Replaced by checkConnection and set to null by closeBadConnection.
		 */
		private Connection conn;

		/**
		 * Set from the link's state in the constructor and to true by closeConnection; close sets
		 * it back to false.
		 */
		private boolean closed;

		/**
		 * Milliseconds of the last check that passed or led to a replacement; also set at
		 * construction.
		 */
		long lastCheckConnectionTime = 0;

		/**
		 * Statement for checkSQL, prepared on first use and reused by later checks.
		 */
		PreparedStatement pstmpt = null;

		/**
		 * Closes the check statement, every cached PreparedStatement and the link, each in its own
		 * try so that one failure does not skip the rest. The fields are reset in finally blocks.
		 * Pool counters and the free list are not touched.
		 */
		public void closeBadConnection() {
			try {
				if (pstmpt != null) {
					pstmpt.close();
				}
			} catch (Exception e) {
			} finally {
				pstmpt = null;
			}

			try {
				Object[] states = this.ht.values().toArray();
				for (int i = 0; i < states.length; i++) {
					try {
						if (states[i] instanceof PreparedStatement) {
							PreparedStatement ps = (PreparedStatement) states[i];
							ps.close();
						}
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
			} finally {
				this.ht.clear();
			}

			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			} finally {
				conn = null;
			}
		}

		/**
		 * Skipped within checkInterval of the last check: last at 10000, now 13000 gives 3000 <
		 * 5000, so no query runs. Any Throwable from the query tears down the link and opens a
		 * plain one. If that open throws, the exception propagates and lastCheckConnectionTime
		 * keeps its old value.
		 */
		public void checkConnection() throws SQLException {
			long currentTime = System.currentTimeMillis();
			if (currentTime - lastCheckConnectionTime < checkInterval) {
				return;
			}

			try {
				if (pstmpt == null) {
					pstmpt = conn.prepareStatement(checkSQL);
				}
				ResultSet rs = pstmpt.executeQuery();
				rs.close();
			} catch (Throwable e) {
				// the connection failed the check: replace it with a fresh one
				closeBadConnection();
				conn = newNoPooledConnection();
			}
			lastCheckConnectionTime = currentTime;
		}

		public PooledConnection(Connection conn) throws SQLException {
			this.conn = conn;
			// Starting the clock at creation means a new wrapper is not queried until
			// checkInterval has passed.
			this.lastCheckConnectionTime = System.currentTimeMillis();
			closed = conn.isClosed();
			if (closed) {
				System.out.println("get a closed connection...");
			}
		}

		public String nativeSQL(String sql) throws SQLException {
			if (this.isClosed()) {
				throw new SQLException("Connection closed");
			}
			return conn.nativeSQL(sql);
		}

		public String getCatalog() throws SQLException {
			if (this.isClosed()) {
				throw new SQLException("Connection closed");
			}
			return conn.getCatalog();
		}

		public void setCatalog(String catalog) throws SQLException {
			if (this.isClosed()) {
				throw new SQLException("Connection closed");
			}
			conn.setCatalog(catalog);
		}

		/**
		 * resultSetType and resultSetConcurrency are ignored; the call goes through the statement
		 * cache with caching on.
		 */
		public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
				throws SQLException {
			return this.prepareStatement(sql, 1);
		}

		public Map getTypeMap() throws SQLException {
			if (this.isClosed()) {
				throw new SQLException("Connection closed");
			}
			return conn.getTypeMap();
		}

		public boolean getAutoCommit() throws SQLException {
			if (this.isClosed()) {
				throw new SQLException("Connection closed");
			}
			return conn.getAutoCommit();
		}

		public int getTransactionIsolation() throws SQLException {
			if (this.isClosed()) {
				throw new SQLException("Connection closed");
			}
			return conn.getTransactionIsolation();
		}

		public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
			if (this.isClosed()) {
				throw new SQLException("Connection closed");
			}
			return conn.createStatement(resultSetType, resultSetConcurrency);
		}

		public void setTypeMap(Map map) throws SQLException {
			if (this.isClosed()) {
				throw new SQLException("Connection closed");
			}
			conn.setTypeMap(map);
		}

		public Statement createStatement() throws SQLException {
			if (this.isClosed()) {
				throw new SQLException("Connection closed");
			}
			return conn.createStatement();
		}

		/**
		 * The link stays open for the next borrower; a caller that keeps using this object after
		 * close shares it with that borrower.
		 */
		public void close() throws SQLException {
			freeConnection(this);
			closed = false;
		}

		public void closeConnection() throws SQLException {
			conn.close();
			closed = true;
		}

		public PreparedStatement prepareStatement(String sql) throws SQLException {
			if (this.isClosed()) {
				throw new SQLException("Connection closed");
			}
			return conn.prepareStatement(sql);

		}

		public void setReadOnly(boolean readOnly) throws SQLException {
			if (this.isClosed()) {
				throw new SQLException("Connection closed");
			}
			conn.setReadOnly(readOnly);
		}

		public CallableStatement prepareCall(String sql) throws SQLException {
			if (this.isClosed()) {
				throw new SQLException("Connection closed");
			}
			return conn.prepareCall(sql);
		}

		public DatabaseMetaData getMetaData() throws SQLException {
			if (this.isClosed()) {
				throw new SQLException("Connection closed");
			}
			return conn.getMetaData();
		}

		public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
				throws SQLException {
			if (this.isClosed()) {
				throw new SQLException("Connection closed");
			}
			return conn.prepareCall(sql, resultSetType, resultSetConcurrency);

		}

		public SQLWarning getWarnings() throws SQLException {
			if (this.isClosed()) {
				throw new SQLException("Connection closed");
			}
			return conn.getWarnings();
		}

		public boolean isReadOnly() throws SQLException {
			if (this.isClosed()) {
				throw new SQLException("Connection closed");
			}
			return conn.isReadOnly();
		}

		/**
		 * Reports closed only when both the flag and the link say so; a wrapper returned by
		 * close() reads as open.
		 */
		public boolean isClosed() throws SQLException {
			if (closed == true && conn.isClosed() == true) {
				return true;
			} else {
				return false;
			}
		}

		public void clearWarnings() throws SQLException {
			if (this.isClosed()) {
				throw new SQLException("Connection closed");
			}
			conn.clearWarnings();
		}

		public void commit() throws SQLException {
			if (this.isClosed()) {
				throw new SQLException("Connection closed");
			}
			conn.commit();
		}

		public void setTransactionIsolation(int level) throws SQLException {
			if (this.isClosed()) {
				throw new SQLException("Connection closed");
			}
			conn.setTransactionIsolation(level);
		}

		public void setAutoCommit(boolean autoCommit) throws SQLException {
			if (this.isClosed()) {
				throw new SQLException("Connection closed");
			}
			conn.setAutoCommit(autoCommit);
		}

		public void rollback() throws SQLException {
			if (this.isClosed()) {
				throw new SQLException("Connection closed");
			}
			conn.rollback();
		}

		/**
		 * The key-returning overloads are refused rather than delegated.
		 */
		public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
			throw new SQLException("method not support");

		}

		public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
			throw new SQLException("method not support");
		}

		// cache of prepared statements keyed by their sql
		private Hashtable ht = new Hashtable();

		/**
		 * A nonzero useStatementCache returns the same PreparedStatement object for the same sql
		 * string for the life of this wrapper, so callers share it; one that a caller closed is
		 * replaced. Zero bypasses the cache.
		 */
		public PreparedStatement prepareStatement(String sql, int useStatementCache) throws SQLException {
			if (this.isClosed()) {
				throw new SQLException("Connection closed");
			}
			if (useStatementCache != 0) {
				Object o = ht.get(sql);
				if (o == null || ((PreparedStatement) o).isClosed()) {
					PreparedStatement ps = conn.prepareStatement(sql);
					ht.put(sql, ps);
					return ps;
				} else {
					return (PreparedStatement) o;
				}
			} else {
				// Uncached statements are not tracked, so closeBadConnection does not close them.
				return conn.prepareStatement(sql);
			}
		}

		public java.sql.CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
				int resultSetHoldability) throws SQLException {
			throw new SQLException("method not support");

		}

		public java.sql.PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
				int resultSetHoldability) throws SQLException {
			throw new SQLException("method not support");

		}

		public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
				throws SQLException {
			throw new SQLException("method not support");

		}

		public void releaseSavepoint(Savepoint savepoint) throws SQLException {
			throw new SQLException("method not support");

		}

		public void rollback(Savepoint savepoint) throws SQLException {

			throw new SQLException("method not support");
		}

		public Savepoint setSavepoint() throws SQLException {

			throw new SQLException("method not support");

		}

		public Savepoint setSavepoint(String name) throws SQLException {
			throw new SQLException("method not support");
		}

		public int getHoldability() throws SQLException {
			throw new SQLException("method not support");
		}

		public void setHoldability(int holdability) throws SQLException {
			throw new SQLException("method not support");
		}

		/**
		 * From here on, calls delegate without the closed check.
		 */
		public Clob createClob() throws SQLException {
			return conn.createClob();
		}

		public Blob createBlob() throws SQLException {
			return conn.createBlob();
		}

		public NClob createNClob() throws SQLException {
			return conn.createNClob();
		}

		public SQLXML createSQLXML() throws SQLException {
			return conn.createSQLXML();
		}

		public boolean isValid(int timeout) throws SQLException {
			return conn.isValid(timeout);
		}

		public void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException {
			conn.setClientInfo(name, value);
		}

		public void setClientInfo(Properties properties) throws java.sql.SQLClientInfoException {
			conn.setClientInfo(properties);
		}

		public String getClientInfo(String name) throws SQLException {
			return conn.getClientInfo(name);
		}

		public Properties getClientInfo() throws SQLException {
			return conn.getClientInfo();
		}

		public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
			return conn.createArrayOf(typeName, elements);
		}

		public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
			return conn.createStruct(typeName, attributes);
		}

		public void setSchema(String schema) throws SQLException {
			conn.setSchema(schema);
		}

		public String getSchema() throws SQLException {
			return conn.getSchema();
		}

		public void abort(Executor executor) throws SQLException {
			conn.abort(executor);
		}

		public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
			conn.setNetworkTimeout(executor, milliseconds);
		}

		public int getNetworkTimeout() throws SQLException {
			return conn.getNetworkTimeout();
		}

		public <T> T unwrap(Class<T> iface) throws SQLException {
			return conn.unwrap(iface);
		}

		public boolean isWrapperFor(Class<?> iface) throws SQLException {
			return conn.isWrapperFor(iface);
		}

	}
}
