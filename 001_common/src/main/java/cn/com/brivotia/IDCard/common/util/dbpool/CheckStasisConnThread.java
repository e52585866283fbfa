/*
 * Runs an endless background loop that counts the pool slots whose current or recent hold has
 * outlasted the stasis timeout. The pool's stasis flag goes on when that count reaches the
 * configured limit, and goes off again once the count falls below it.
 */
package cn.com.brivotia.IDCard.common.util.dbpool;

import cn.com.brivotia.IDCard.common.util.LoggerUtil;
import cn.com.brivotia.IDCard.common.util.NewDBConnectionPool;

public class CheckStasisConnThread
  extends Thread
{
  private int stasisConnMaxNum = 1;
  private int checkConnPoolStasisIntervalTime = 1000;
  private NewDBConnectionPool pool = null;
  
  public CheckStasisConnThread() {}
  
  public CheckStasisConnThread(NewDBConnectionPool pool)
  {
    this.pool = pool;
    checkConnPoolStasisIntervalTime = pool.getStasisSleepTime();
    stasisConnMaxNum = pool.getStasisNum();
  }
  
  public void run()
  {
    for (;;)
    {
      int count = 0;
      int i;
      try
      {
        try
        {
          // Unlike the idle-connection thread, this interval is passed straight through as
          // milliseconds.
          sleep(checkConnPoolStasisIntervalTime);
        }
        catch (Exception ex) {}
        for (i = pool.getAllPooledConnections().size() - 1; i >= 0; i--)
        {
          PooledConnection poolConn = (PooledConnection)pool.getAllPooledConnections().get(i);
          try
          {
            boolean ret = poolConn.isStasis();
            if (ret) {
              count++;
            }
          }
          catch (Exception ex) {}
        }
        LoggerUtil.systemlog("stasisNum: " + stasisConnMaxNum + "  current stasis conn count: " + count);
        // Example: a limit of 3 and 3 stuck slots set the flag. The count != 0 test keeps a limit
        // of 0 from marking a pool with no stuck slots as stuck.
        if ((count != 0) && (count >= stasisConnMaxNum))
        {
          pool.setStasis(true);
          LoggerUtil.systemlog("ConnectionPool is statis ");
        }
        else if (pool.isStasis())
        {
          pool.setStasis(false);
          LoggerUtil.systemlog("ConnectionPool isn't statis ");
        }
      }catch (Throwable e)
      {
        LoggerUtil.errorlog("Check Statis Conn thread error", e);
      }
    }
  }
}
