/*
 * Wraps one pool slot's database link behind the JDBC Connection interface. setConnStatus readies
 * a slot for a borrower: it opens or probes the link via connDB and stamps usedTime. Most
 * delegating methods then refuse to run without an open link, and close() stamps enddTime and
 * hands the slot back while the physical link stays open. The watcher threads read those
 * timestamps: isStasis spots over-long holds and closeNoUsedConn drops links idle too long.
 * Prepared statements can be cached per SQL in ht, which is emptied whenever the link is dropped.
 */
package cn.com.brivotia.IDCard.common.util.dbpool;

import cn.com.brivotia.IDCard.common.util.LoggerUtil;
import cn.com.brivotia.IDCard.common.util.NewDBConnectionPool;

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
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

public class PooledConnection
  implements Connection
{
  /**
   * Set to "PooledConn-" plus the slot index given at construction.
   */
  private String name = "";
  /**
   * The physical link, or null when none is open; volatile so the unsynchronized delegating
   * methods see a link replaced under the lock.
   */
  private volatile Connection conn = null;
  /**
   * Millisecond time of the latest checkout, set by setConnStatus.
   */
  private long usedTime = 0L;
  /**
   * Millisecond time the slot was last returned through close(). It is 0 while checked out or
   * never returned, which the idle and stasis checks treat as having no return time.
   */
  private long enddTime = 0L;
  private boolean isUsed = false;
  private NewDBConnectionPool pool = null;
  
  public PooledConnection(NewDBConnectionPool pool, int index)
  {
    this.pool = pool;
    name = ("PooledConn-" + index);
  }
  
  /**
   * connDB opens or probes the link, and any failure surfaces as an SQLException keeping only the
   * message, with the timestamps and isUsed left unchanged. On success it returns true and marks
   * the slot in use with a fresh usedTime and a cleared enddTime.
   */
  public synchronized boolean setConnStatus()
    throws SQLException
  {
    try
    {
      connDB();
    }
    catch (Exception e)
    {
      throw new SQLException(e.getMessage());
    }
    usedTime = System.currentTimeMillis();
    enddTime = 0L;
    isUsed = true;
    return true;
  }
  
  /**
   * Time of the last successful probe or rebuild. checkInterval, shared by all slots, limits
   * probing to once per 300000 ms per slot: a link probed at t=0 skips probes until t=300000.
   */
  volatile long lastCheckConnectionTime = 0L;
  static long checkInterval = 300000L;
  /**
   * Probe statement, prepared once per link with a 5 second query timeout.
   */
  PreparedStatement pstmpt = null;
  /**
   * Rows are discarded; only whether the query runs matters.
   */
  private static final String checkSQL = "select * from CARD_CONFIG";
  
  /**
   * Runs from connDB under the instance lock. On any probe failure it closes the probe and the
   * link, empties ht because its statements belong to the dead link, and opens a new link. If that
   * also fails, the SQLException propagates and the slot is left with no link, so the next connDB
   * tries to create one.
   */
  public void checkConnection() throws SQLException
  {
    long currentTime = System.currentTimeMillis();
    
    if (currentTime - lastCheckConnectionTime < checkInterval) {
      return;
    }
    try
    {
      if (this.pstmpt == null)
      {
        this.pstmpt = this.conn.prepareStatement(checkSQL);
        this.pstmpt.setQueryTimeout(5);
      }
      ResultSet rs = this.pstmpt.executeQuery();
      rs.close();
    }
    catch (Throwable e)
    {
      LoggerUtil.systemlog("check exception conn is invalid, because ", e);
      if (this.pstmpt != null)
      {
        try
        {
          this.pstmpt.close();
        }
        catch (Exception e1) {}
      }
      if (this.conn != null)
      {
        try
        {
          this.conn.close();
        }
        catch (Exception e1) {}
      }
      this.pstmpt = null;
      this.conn = null;
      this.ht.clear();
      createDBConnection();
    }
    this.lastCheckConnectionTime = currentTime;
  }
  
  /**
   * Does nothing if a link exists. Otherwise it opens one with the pool's URL, user and password,
   * logging and rethrowing any failure as SQLException, in which case conn stays null.
   */
  public void createDBConnection()
    throws SQLException
  {
    if (this.conn == null)
    {
      Connection newConn = null;
      try
      {
        newConn = DriverManager.getConnection(this.pool.getDbURL(), this.pool.getDbUser(), this.pool.getDbPassword());
        
        this.conn = newConn;
      }
      catch (Throwable e)
      {
        LoggerUtil.errorlog("create new conn error ", e);
        throw new SQLException("can't create new conn, error " + e.getMessage());
      }
    }
  }
  
  /**
   * Opens a new link when none exists; otherwise runs the rate-limited health probe.
   */
  public synchronized void connDB()
    throws SQLException
  {
    if (this.conn == null) {
      createDBConnection();
    } else
      checkConnection();
  }
  
  /**
   * Drops the physical link and resets the slot to its never-used state, so the next connDB builds
   * a fresh link. Errors from close are swallowed, including the one a null link causes.
   */
  public synchronized void closeConnection()
  {
    try
    {
      this.conn.close();
    }
    catch (Exception localException) {}
    this.ht.clear();
    this.pstmpt = null;
    this.conn = null;
    setUsed(false);
    setUsedTime(0L);
    setEnddTime(0L);
  }
  
  /**
   * Flags a hold that outlasted the pool's stasis timeout, compared in milliseconds: either the
   * current hold, or a finished hold returned within the last timeout window. With a timeout of
   * 60000, a slot used at 0 and returned at 90000 gives true at 120000 (the hold lasted 90000). At
   * 160000 it gives false, because the return is older than the window. Slots without an open link
   * are never stasis.
   */
  public synchronized boolean isStasis()
    throws SQLException
  {
    if ((this.conn == null) || (this.conn.isClosed())) {
      return false;
    }
    long stasisTimeout = this.pool.getStasisTimeout();
    if ((this.isUsed) && (System.currentTimeMillis() - this.usedTime > stasisTimeout))
    {
      return true;
    }
    if ((!this.isUsed) && (this.enddTime > 0L))
    {
      if (System.currentTimeMillis() - this.enddTime > this.pool.getStasisTimeout()) {
        return false;
      }
      if (this.enddTime - this.usedTime > stasisTimeout) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Closes only a returned, open link that has been idle longer than the pool's no-use timeout,
   * which is in seconds. With 600, a link returned more than 600000 ms ago is closed and true is
   * returned. A slot that was never returned (enddTime 0) is kept.
   */
  public synchronized boolean closeNoUsedConn()
    throws SQLException
  {
    if ((this.conn == null) || (this.conn.isClosed()) || (this.isUsed)) {
      return false;
    }
    long noUsedTimeout = this.pool.getNoUsedTimeout();
    if ((this.enddTime != 0L) && (System.currentTimeMillis() - this.enddTime > noUsedTimeout * 1000L))
    {
      closeConnection();
      return true;
    }
    return false;
  }
  
  /**
   * Like most delegating methods below, this refuses with "Connection closed" when there is no
   * link or the link is closed, and otherwise forwards to the physical link.
   */
  public String nativeSQL(String sql)
    throws SQLException
  {
    if (isClosed()) {
      throw new SQLException("Connection closed");
    }
    return this.conn.nativeSQL(sql);
  }
  
  public String getCatalog()
    throws SQLException
  {
    if (isClosed()) {
      throw new SQLException("Connection closed");
    }
    return this.conn.getCatalog();
  }
  
  public void setCatalog(String catalog)
    throws SQLException
  {
    if (isClosed()) {
      throw new SQLException("Connection closed");
    }
    this.conn.setCatalog(catalog);
  }
  
  /**
   * Ignores the type and concurrency and goes through the statement cache, since the 1 enables
   * caching.
   */
  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
    throws SQLException
  {
    return prepareStatement(sql, 1);
  }
  
  public Map getTypeMap()
    throws SQLException
  {
    if (isClosed()) {
      throw new SQLException("Connection closed");
    }
    return this.conn.getTypeMap();
  }
  
  public boolean getAutoCommit()
    throws SQLException
  {
    if (isClosed()) {
      throw new SQLException("Connection closed");
    }
    return this.conn.getAutoCommit();
  }
  
  public int getTransactionIsolation()
    throws SQLException
  {
    if (isClosed()) {
      throw new SQLException("Connection closed");
    }
    return this.conn.getTransactionIsolation();
  }
  
  public Statement createStatement(int resultSetType, int resultSetConcurrency)
    throws SQLException
  {
    if (isClosed()) {
      throw new SQLException("Connection closed");
    }
    return this.conn.createStatement(resultSetType, resultSetConcurrency);
  }
  
  public void setTypeMap(Map map)
    throws SQLException
  {
    if (isClosed()) {
      throw new SQLException("Connection closed");
    }
    this.conn.setTypeMap(map);
  }
  
  public Statement createStatement()
    throws SQLException
  {
    if (isClosed()) {
      throw new SQLException("Connection closed");
    }
    return this.conn.createStatement();
  }
  
  /**
   * Returning the wrapper does not close the physical link. It records the return time, marks the
   * slot free and hands it to the pool, so the same link serves the next borrower.
   */
  public synchronized void close()
    throws SQLException
  {
    enddTime = System.currentTimeMillis();
    isUsed = false;
    this.pool.freeConnection(this);
  }
  
  public PreparedStatement prepareStatement(String sql)
    throws SQLException
  {
    if (isClosed()) {
      throw new SQLException("Connection closed");
    }
    return this.conn.prepareStatement(sql);
  }
  
  public void setReadOnly(boolean readOnly)
    throws SQLException
  {
    if (isClosed()) {
      throw new SQLException("Connection closed");
    }
    this.conn.setReadOnly(readOnly);
  }
  
  public CallableStatement prepareCall(String sql)
    throws SQLException
  {
    if (isClosed()) {
      throw new SQLException("Connection closed");
    }
    return this.conn.prepareCall(sql);
  }
  
  public DatabaseMetaData getMetaData()
    throws SQLException
  {
    if (isClosed()) {
      throw new SQLException("Connection closed");
    }
    return this.conn.getMetaData();
  }
  
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
    throws SQLException
  {
    if (isClosed()) {
      throw new SQLException("Connection closed");
    }
    return this.conn.prepareCall(sql, resultSetType, resultSetConcurrency);
  }
  
  public SQLWarning getWarnings()
    throws SQLException
  {
    if (isClosed()) {
      throw new SQLException("Connection closed");
    }
    return this.conn.getWarnings();
  }
  
  public boolean isReadOnly()
    throws SQLException
  {
    if (isClosed()) {
      throw new SQLException("Connection closed");
    }
    return this.conn.isReadOnly();
  }
  
  /**
   * Reports true when no link exists, which lets the delegating methods reject use after
   * closeConnection.
   */
  public boolean isClosed()
    throws SQLException
  {
    if (this.conn == null) {
      return true;
    }
    return this.conn.isClosed();
  }
  
  public void clearWarnings()
    throws SQLException
  {
    if (isClosed()) {
      throw new SQLException("Connection closed");
    }
    this.conn.clearWarnings();
  }
  
  public void commit()
    throws SQLException
  {
    if (isClosed()) {
      throw new SQLException("Connection closed");
    }
    this.conn.commit();
  }
  
  public void setTransactionIsolation(int level)
    throws SQLException
  {
    if (isClosed()) {
      throw new SQLException("Connection closed");
    }
    this.conn.setTransactionIsolation(level);
  }
  
  /**
   * A slot dropped by the pool's closeBadConnection has no link whose mode needs restoring (its
   * next link starts in auto-commit), so the storagers' finally blocks go on to close(), which
   * hands the slot back to the pool.
   */
  public void setAutoCommit(boolean autoCommit)
    throws SQLException
  {
    if (this.conn == null) {
      return;
    }
    if (isClosed()) {
      throw new SQLException("Connection closed");
    }
    this.conn.setAutoCommit(autoCommit);
  }
  
  public void rollback()
    throws SQLException
  {
    if (isClosed()) {
      throw new SQLException("Connection closed");
    }
    this.conn.rollback();
  }
  
  /**
   * This and the other optional Connection features below throw instead of delegating.
   */
  public PreparedStatement prepareStatement(String sql, String[] columnNames)
    throws SQLException
  {
    throw new SQLException("method not support");
  }
  
  public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
    throws SQLException
  {
    throw new SQLException("method not support");
  }
  
  /**
   * Statement cache for the current link, keyed by SQL text; cleared whenever the link is closed
   * or replaced, since statements can't outlive their link.
   */
  private Hashtable ht = new Hashtable();
  
  /**
   * Any nonzero useStatementCache returns one shared statement per SQL string, which callers must
   * not use concurrently; one that a caller closed is replaced. Zero returns a fresh, uncached
   * statement.
   */
  public PreparedStatement prepareStatement(String sql, int useStatementCache)
    throws SQLException
  {
    if (isClosed()) {
      throw new SQLException("Connection closed");
    }
    if (useStatementCache != 0)
    {
      Object cached = this.ht.get(sql);
      if (cached == null || ((PreparedStatement)cached).isClosed())
      {
        PreparedStatement ps = this.conn.prepareStatement(sql);
        // Only cached statements get the pool's query timeout, and only when it is positive; the
        // uncached path below leaves the driver default.
        if (this.pool.getQueryTimeout() > 0) {
          ps.setQueryTimeout(this.pool.getQueryTimeout());
        }
        this.ht.put(sql, ps);
        return ps;
      }
      return (PreparedStatement)cached;
    }
    return this.conn.prepareStatement(sql);
  }
  
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
    throws SQLException
  {
    throw new SQLException("method not support");
  }
  
  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
    throws SQLException
  {
    throw new SQLException("method not support");
  }
  
  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
    throws SQLException
  {
    throw new SQLException("method not support");
  }
  
  public int getHoldability()
    throws SQLException
  {
    throw new SQLException("method not support");
  }
  
  public void setHoldability(int holdability)
    throws SQLException
  {
    throw new SQLException("method not support");
  }
  
  public void releaseSavepoint(Savepoint savepoint)
    throws SQLException
  {
    throw new SQLException("method not support");
  }
  
  public void rollback(Savepoint savepoint)
    throws SQLException
  {
    throw new SQLException("method not support");
  }
  
  public Savepoint setSavepoint()
    throws SQLException
  {
    throw new SQLException("method not support");
  }
  
  public Savepoint setSavepoint(String name)
    throws SQLException
  {
    throw new SQLException("method not support");
  }

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		throw new SQLException("method not support");
	}

	public Blob createBlob() throws SQLException {
		throw new SQLException("method not support");
	}

	public Clob createClob() throws SQLException {
		throw new SQLException("method not support");
	}

	public NClob createNClob() throws SQLException {
		throw new SQLException("method not support");
	}

	public SQLXML createSQLXML() throws SQLException {
		throw new SQLException("method not support");
	}

	public Properties getClientInfo() throws SQLException {
		throw new SQLException("method not support");
	}

	public String getClientInfo(String name) throws SQLException {
		throw new SQLException("method not support");
	}

	/**
	 * isValid throws too, so liveness has to go through isClosed or the checkConnection probe.
	 */
	public boolean isValid(int timeout) throws SQLException {
		throw new SQLException("method not support");
	}

	/**
	 * Uses SQLClientInfoException because the interface allows only that checked type here.
	 */
	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		throw new SQLClientInfoException("method not support", null);
	}

	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		throw new SQLClientInfoException("method not support", null);

	}

	public Struct createStruct(String typeName, Object[] attributes)
			throws SQLException {
		throw new SQLException("method not support");

	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		throw new SQLException("method not support");
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new SQLException("method not support");
	}

	public void setSchema(String schema) throws SQLException {
		throw new SQLException("method not support");
	}

	public String getSchema() throws SQLException {
		throw new SQLException("method not support");
	}

	public void abort(Executor executor) throws SQLException {
		throw new SQLException("method not support");
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		throw new SQLException("method not support");
	}

	public int getNetworkTimeout() throws SQLException {
		throw new SQLException("method not support");
	}

  public long getUsedTime()
  {
    return this.usedTime;
  }
  
  /**
   * These plain setters are unsynchronized; closeConnection calls them while holding the instance
   * lock.
   */
  public void setUsedTime(long usedTime)
  {
    this.usedTime = usedTime;
  }
  
  public Connection getConn()
  {
    return this.conn;
  }
  
  /**
   * Swaps the link directly, without touching ht or the probe statement pstmpt.
   */
  public void setConn(Connection conn)
  {
    this.conn = conn;
  }
  
  public long getEnddTime()
  {
    return this.enddTime;
  }
  
  public void setEnddTime(long enddTime)
  {
    this.enddTime = enddTime;
  }
  
  public boolean isUsed()
  {
    return this.isUsed;
  }
  
  public void setUsed(boolean isUsed)
  {
    this.isUsed = isUsed;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public NewDBConnectionPool getPool()
  {
    return this.pool;
  }
  
  public void setPool(NewDBConnectionPool pool)
  {
    this.pool = pool;
  }

	
}
