/*
 * Keeps a registry of named JDBC connection pools built from Properties. createDatabasePool loads
 * the driver, reads the settings, builds maxConnNum PooledConnection wrappers and opens the first
 * minConnNum of them. It can also start a CheckExpiredConnThread, then registers the pool by name
 * for getInstance. getConnection takes wrappers from a free list guarded by synObj and waits on
 * that monitor up to a timeout; freeConnection pushes wrappers back and wakes the waiters. When
 * maxConnNum is below 1, plain DriverManager connections are opened and closed instead of pooled
 * ones.
 */
package cn.com.brivotia.IDCard.common.util;

import cn.com.brivotia.IDCard.common.util.dbpool.CheckExpiredConnThread;
import cn.com.brivotia.IDCard.common.util.dbpool.PooledConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class NewDBConnectionPool {

	public static volatile boolean canRun = true;
	
	/**
	 * Probe query that checkDatabaseStatus runs; any failure to run it marks the database as
	 * unreachable.
	 */
	private static final String sql = "select * from card_config";

	/**
	 * Property keys. createDatabasePool reads the driver, URL, user, password, timeout,
	 * connection-count and no-used keys, and a missing numeric key defaults to "0".
	 */
	public static final String DRIVER = "dbDriver";

	public static final String URL = "dburl";

	public static final String USER = "dbuser";

	public static final String PASSWORD = "dbpwd";

	public static final String MAXCONNNUMBER = "dbmaxconn";

	public static final String MINCONNNUMBER = "minconn";

	public static final String WAITTIMEOUT = "dbtimeout";

	public static final String EXECUTETIMEOUT = "executetimeout";

	public static final String CLASSES = "dbclass";

	public static final String NOUSEDSLEEPTIME = "noUsedSleepTime";

	public static final String NOUSEDTIMEOUT = "noUsedTimeout";

	public static final String STASISSLEEPTIME = "stasisSleepTime";

	public static final String STASISNUM = "stasisnum";

	public static final String STASISTIMEOUT = "stasisTimeout";

	public static final String CHECKDBSTATSLEEPTIME = "checkDBStatSleepTime";

	public static final String LINE_SEPARATOR = System
			.getProperty("line.separator");

	public static String DEFAULTPOOLNAME = "_default";

	/**
	 * Maps each pool name to its pool; registering a second pool under the same name replaces the
	 * first.
	 */
	private static Hashtable<String, NewDBConnectionPool> htPoolInstances = new Hashtable<String, NewDBConnectionPool>();

	private static Object mutilPoolLock = new Object();

	/**
	 * Guards freeConnections and is the monitor that getConnection waits on and freeConnection
	 * notifies.
	 */
	private Object synObj = new Object();

	private String poolName = "";

	private volatile boolean isStasis = false;

	private volatile boolean threadRun = true;

	private String dbDriverClass = "";

	private String dbURL = "";

	private String dbUser = "";

	private String dbPassword = "";

	/**
	 * A value below 1 puts the pool in pass-through mode: getConnection opens a new connection
	 * each time and freeConnection closes it.
	 */
	private int maxConnNum = 10;

	private int minConnNum = 1;

	private int waitConnTimeout = 0;

	private int queryTimeout = 0;

	private int noUsedTimeout = 0;

	private int noUsedSleepTime = 0;

	private int stasisNum = 0;

	private int stasisSleepTime = 0;

	private int stasisTimeout = 0;

	/**
	 * Wrappers ready to hand out; index 0 is both where getConnection takes from and where
	 * freeConnection returns to.
	 */
	private Vector freeConnections = new Vector();

	/**
	 * Every wrapper created for this pool, free or handed out, so closeConnectionInPool can reach
	 * all of them.
	 */
	private ArrayList allPooledConnections = new ArrayList();

	private NewDBConnectionPool() {
	}

	public void closeConnectionInPool() throws Exception {
		// Clears threadRun, then closes each wrapper; a failure on one wrapper is ignored so the
		// rest still get closed.
		setThreadRun(false);

		for (int i = 0; i < allPooledConnections.size(); i++) {
			PooledConnection conn = (PooledConnection) allPooledConnections
					.get(i);
			try {
				conn.closeConnection();
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Returns a pooled wrapper, a direct connection in pass-through mode, or null if no wrapper
	 * frees up before the wait budget runs out.
	 */
	public Connection getConnection() throws SQLException {

		Connection conn = null;

		// should create new connection when maxconn < 1
		if (maxConnNum < 1) {
			conn = DriverManager.getConnection(this.getDbURL(), this
					.getDbUser(), this.getDbPassword());
			return conn;
		}

		PooledConnection dbconn = null;
		long startTime = (new Date()).getTime();
		long remainTimeout = this.waitConnTimeout;

		while (true) {
			synchronized (synObj) {

				if (freeConnections.size() > 0) {
					// Taking from index 0 while freeConnection inserts at index 0 means the most
					// recently returned wrapper is reused first.
					dbconn = (PooledConnection) freeConnections.remove(0);
				} else {
					dbconn = null;
				}
			}
			if (dbconn != null) {
				boolean flag = false;
				try {
					// If preparing the wrapper fails, it is put back on the free list before the
					// exception propagates, so it stays in the pool.
					flag = dbconn.setConnStatus();
					return dbconn;
				} catch (SQLException e) {
					synchronized (synObj) {
						freeConnections.add(dbconn);
					}
					throw e;
				}
			}
			// no free connection, wait for one
			if (remainTimeout <= 0) {
				LoggerUtil.errorlog("wait for db connect time out (timeout:"
						+ this.waitConnTimeout + " systime:"
						+ System.currentTimeMillis() + "  starttime:"
						+ startTime + ")");
				// Callers must handle null; a waitConnTimeout of 0 returns null at once whenever
				// the free list is empty.
				return null;
			}
			synchronized (synObj) {
				try {
					// A wake-up from notifyAll, an interrupt or a timeout all lead back to the
					// loop, which retries the free list.
					synObj.wait(remainTimeout);
				} catch (Throwable e) {
				}
			}
			long usedTimeout = System.currentTimeMillis() - startTime;
			// The remaining wait is recomputed as waitConnTimeout*1000 minus the elapsed
			// milliseconds; for example, a timeout of 5 with 2000 ms elapsed leaves 3000 ms.
			remainTimeout = this.waitConnTimeout * 1000 - usedTimeout;
		}
	}

	/**
	 * In pass-through mode the connection was opened directly, so it is closed rather than queued.
	 * Otherwise the wrapper goes to the front of the free list and every waiting getConnection
	 * thread wakes.
	 */
	public void freeConnection(Connection conn) {
		if (maxConnNum < 1) {
			closeBadConnection(conn);
			return;
		}
		synchronized (synObj) {
			freeConnections.add(0, conn);
			synObj.notifyAll();
		}
	}

	public void closeConnection(Connection conn) throws SQLException {
		if (conn == null) {
			return;
		}
		// A pooled wrapper is closed through its own closeConnection, and any other connection is
		// closed through JDBC close.
		if (conn instanceof PooledConnection) {
			PooledConnection pc = (PooledConnection) conn;
			pc.closeConnection();
		} else {
			conn.close();
		}
	}

	/**
	 * Closes the connection and only logs errors, so callers can discard a broken connection
	 * without handling exceptions.
	 */
	public void closeBadConnection(Connection conn) {
		if(conn == null){
			LoggerUtil.errorlog("bad connection is null");
			return;
		}
		try {
			this.closeConnection(conn);
		} catch (Throwable e) {
			LoggerUtil.errorlog("close conn error", e);
		}
	}

	/**
	 * Integer.parseInt throws on a non-numeric setting, and that throw, like a missing driver
	 * class, aborts creation before the pool is registered.
	 */
	public static NewDBConnectionPool createDatabasePool(String poolName,
			Properties pro) throws Exception {

		NewDBConnectionPool pool = new NewDBConnectionPool();
		pool.dbDriverClass = pro.getProperty(NewDBConnectionPool.DRIVER, "");
		try {
			Class.forName(pool.dbDriverClass);
		} catch (ClassNotFoundException e) {
			LoggerUtil.errorlog("class forName error " + e);
			throw e;
		}
		// Sets a JVM-wide login timeout of 5 seconds for every DriverManager connection attempt,
		// not only for this pool.
		DriverManager.setLoginTimeout(5);
		pool.dbURL = pro.getProperty(NewDBConnectionPool.URL);
		pool.dbUser = pro.getProperty(NewDBConnectionPool.USER);
		pool.dbPassword = pro.getProperty(NewDBConnectionPool.PASSWORD);
		pool.waitConnTimeout = Integer.parseInt(pro.getProperty(
				NewDBConnectionPool.WAITTIMEOUT, "0"));
		pool.queryTimeout = Integer.parseInt(pro.getProperty(
				NewDBConnectionPool.EXECUTETIMEOUT, "0"));
		pool.minConnNum = Integer.parseInt(pro.getProperty(
				NewDBConnectionPool.MINCONNNUMBER, "0"));
		pool.maxConnNum = Integer.parseInt(pro.getProperty(
				NewDBConnectionPool.MAXCONNNUMBER, "0"));
		pool.noUsedTimeout = Integer.parseInt(pro.getProperty(
				NewDBConnectionPool.NOUSEDTIMEOUT, "0"));
		pool.noUsedSleepTime = Integer.parseInt(pro.getProperty(
				NewDBConnectionPool.NOUSEDSLEEPTIME, "0"));

		// Wrappers are created unconnected; with maxConnNum 0 none are created and the pool runs
		// in pass-through mode.
		for (int j = 0; j < pool.getMaxConnNum(); j++) {
			PooledConnection conn = new PooledConnection(pool, j);
			pool.freeConnections.add(conn);
			pool.allPooledConnections.add(conn);
		}

		try {
			// Only the first minConnNum wrappers connect eagerly; the first failure stops the
			// rest, but it is only logged and the pool is still created.
			for (int j = 0; j < pool.getMinConnNum(); j++) {
				PooledConnection conn = (PooledConnection) (pool.freeConnections.get(j));
				conn.connDB();
			}
		} catch (Exception e) {
			LoggerUtil.errorlog("conn DB error", e);
		}

		// The expiry checker thread starts only when noUsedSleepTime is positive.
		if (pool.noUsedSleepTime > 0) {
			CheckExpiredConnThread cect = new CheckExpiredConnThread(pool);
			new Thread(cect).start();
			LoggerUtil.systemlog("Check noUsed conn thread is started.");
		}

		pool.setPoolName(poolName);
		// The pool is registered last, so getInstance cannot see it half built.
		htPoolInstances.put(poolName, pool);

		return pool;
	}

	/**
	 * Returns null for a name that was never registered or that closeConn has cleared.
	 */
	public static NewDBConnectionPool getInstance(String poolName)
			throws Exception {
		return (NewDBConnectionPool) htPoolInstances.get(poolName);
	}

	public static NewDBConnectionPool getInstance() throws Exception {
		return getInstance(NewDBConnectionPool.DEFAULTPOOLNAME);
	}

	/**
	 * Probes over a separate DriverManager connection rather than a pooled one, and closes the
	 * result set, statement and connection in that order whatever the outcome.
	 */
	public boolean checkDatabaseStatus() {
		Connection con = null;
		PreparedStatement stat = null;
		ResultSet rs = null;
		
		try {
			 con = DriverManager.getConnection(this.getDbURL(), this.getDbUser(),this.getDbPassword());
			 stat = con.prepareStatement(sql);
			 rs = stat.executeQuery();
		} catch (Throwable e) {
			LoggerUtil.debuglog("server " + this.getPoolName() + " is dead");
			return false;
		}
		finally{
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Throwable e) {
			}

			try {
				if (stat != null) {
					stat.close();
				}
			} catch (Throwable e) {
			}

			try {
				if (con != null) {
					con.close();
				}
			} catch (Throwable e) {
			}
			con = null;
		}
		return true;
	}

	public boolean isStasis() {
		return isStasis;
	}

	public void setStasis(boolean isStasis) {
		this.isStasis = isStasis;
	}

	public int getMaxConnNum() {
		return maxConnNum;
	}

	public void setMaxConnNum(int maxConnNum) {
		this.maxConnNum = maxConnNum;
	}

	public int getMinConnNum() {
		return minConnNum;
	}

	public void setMinConnNum(int minConnNum) {
		this.minConnNum = minConnNum;
	}

	public Vector getFreeConnections() {
		return freeConnections;
	}

	public void setFreeConnections(Vector freeConnections) {
		this.freeConnections = freeConnections;
	}

	public ArrayList getAllPooledConnections() {
		return allPooledConnections;
	}
	
	public int getAllPooledConnnectionSize(){
		return allPooledConnections.size();
	}

	public void setAllPooledConnections(ArrayList allPooledConnections) {
		this.allPooledConnections = allPooledConnections;
	}

	public int getStasisTimeout() {
		return stasisTimeout;
	}

	public void setStasisTimeout(int stasisTimeout) {
		this.stasisTimeout = stasisTimeout;
	}

	public int getNoUsedTimeout() {
		return noUsedTimeout;
	}

	public void setNoUsedTimeout(int noUsedTimeout) {
		this.noUsedTimeout = noUsedTimeout;
	}

	public int getNoUsedSleepTime() {
		return noUsedSleepTime;
	}

	public void setNoUsedSleepTime(int noUsedSleepTime) {
		this.noUsedSleepTime = noUsedSleepTime;
	}

	public int getStasisNum() {
		return stasisNum;
	}

	public void setStasisNum(int stasisNum) {
		this.stasisNum = stasisNum;
	}

	public int getStasisSleepTime() {
		return stasisSleepTime;
	}

	public void setStasisSleepTime(int stasisSleepTime) {
		this.stasisSleepTime = stasisSleepTime;
	}

	public String getStrCalss() {
		return this.dbDriverClass;
	}

	public int getQueryTimeout() {
		return queryTimeout;
	}

	public void setQueryTimeout(int queryTimeout) {
		this.queryTimeout = queryTimeout;
	}

	public int getWaitConnTimeout() {
		return waitConnTimeout;
	}

	public void setWaitConnTimeout(int waitConnTimeout) {
		this.waitConnTimeout = waitConnTimeout;
	}

	public static boolean getCanRun() {
		return canRun;
	}

	public static void setCanRun(boolean canRun) {
		NewDBConnectionPool.canRun = canRun;
	}

	/**
	 * Closes the default pool's wrappers and then empties the whole registry, so any later
	 * getInstance returns null until pools are created again.
	 */
	public static void closeConn() throws Exception {
		NewDBConnectionPool pool = NewDBConnectionPool
				.getInstance(NewDBConnectionPool.DEFAULTPOOLNAME);
		pool.closeConnectionInPool();
		NewDBConnectionPool.htPoolInstances.clear();
	}

	public boolean getThreadRun() {
		return threadRun;
	}

	public void setThreadRun(boolean threadRun) {
		this.threadRun = threadRun;
	}

	@Override
	public String toString() {
		// Reports maxConnNum as the connection count, however many wrappers are currently free.
		return "PoolName: " + poolName + " NumOfConns:" + getMaxConnNum();
	}

	public int getFreeConnSize() {
		return freeConnections.size();
	}

	public String getDbDriverClass() {
		return dbDriverClass;
	}

	public void setDbDriverClass(String dbDriverClass) {
		this.dbDriverClass = dbDriverClass;
	}

	public String getDbURL() {
		return dbURL;
	}

	public void setDbURL(String dbURL) {
		this.dbURL = dbURL;
	}

	public String getDbUser() {
		return dbUser;
	}

	public void setDbUser(String dbUser) {
		this.dbUser = dbUser;
	}

	public String getDbPassword() {
		return dbPassword;
	}

	public void setDbPassword(String dbPassword) {
		this.dbPassword = dbPassword;
	}

	public String getPoolName() {
		return poolName;
	}

	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}

}
