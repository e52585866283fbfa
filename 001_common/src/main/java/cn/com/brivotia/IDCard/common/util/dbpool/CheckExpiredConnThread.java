/*
 * Runs a background loop that repeats for as long as the pool's static run flag stays true. Each
 * pass sleeps, then walks the pool's slots from last to first, asks each slot above the minimum
 * index to close its link if it has sat idle too long, and logs how many it closed.
 */
package cn.com.brivotia.IDCard.common.util.dbpool;

import cn.com.brivotia.IDCard.common.util.LoggerUtil;
import cn.com.brivotia.IDCard.common.util.NewDBConnectionPool;

public class CheckExpiredConnThread extends Thread {
	private int minConnNum = 0;
	// 检查间隔，单位为秒
	private int checkNousedIntervalTime = 1000;
	private NewDBConnectionPool pool = null;

	public CheckExpiredConnThread() {
	}

	public CheckExpiredConnThread(NewDBConnectionPool pool) {
		this.pool = pool;
		this.checkNousedIntervalTime = pool.getNoUsedSleepTime();
		minConnNum = pool.getMinConnNum();
	}

	public void run() {
		while (NewDBConnectionPool.getCanRun()) {
			try {
				try {
					// The interval is held in seconds, so it is scaled to milliseconds here; an
					// interrupted sleep just starts the scan early.
					sleep(checkNousedIntervalTime * 1000);
				} catch (Exception ex) {
				}
				// 释放超过规定时间未被使用的空闲连接
				int closeConnNum = 0;

				StringBuffer buffer = new StringBuffer();
				for (int i = pool.getAllPooledConnections().size() - 1; 
				i >= 0; i--) {
					PooledConnection poolConn = (PooledConnection) pool.getAllPooledConnections().
							get(i);
					// The limit is an index, not a count: with minConnNum 2, slots 0, 1 and 2 are
					// never checked and keep their links.
					if (i > minConnNum)
					{
					  try {
					    boolean falg = poolConn.closeNoUsedConn();
					    if (falg)
					      closeConnNum++;
					  } catch (Exception e) {
					  }
					}
				}
				if (closeConnNum > 0)
					LoggerUtil.systemlog("Check expired connection thread: closed conn num is " + closeConnNum);
				
			} 
			catch (Throwable e) 
			{
				LoggerUtil.errorlog("Check ExpiredConn Thread error", e);
			}
		}
	}
}
