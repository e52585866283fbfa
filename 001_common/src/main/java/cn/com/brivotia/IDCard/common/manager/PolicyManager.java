/*
 * Looks up PolicyInfo by id, either straight from DefaultStorager or through a Hashtable keyed by
 * the id as a string, depending on CacheConfig. When caching is on, the whole table is cleared
 * each time isRefreshCache reports that the refresh period has elapsed.
 */
package cn.com.brivotia.IDCard.common.manager;

import cn.com.brivotia.IDCard.common.storager.DefaultStorager;
import cn.com.brivotia.IDCard.common.storager.entity.PolicyInfo;
import cn.com.brivotia.IDCard.common.util.LoggerUtil;

import java.util.Hashtable;

/**
 * Caches policy information loaded from the storager.
 */
public class PolicyManager {
	private static Hashtable ht = new Hashtable();	
	private static boolean isCache = false;
	
	public static long lastRefreshTime = 0;
	public static long cacheTime = 5 * 60 * 1000;
	/**
	 * The sleep time is read in minutes: 5 gives 300000 ms. Zero or a negative value gives
	 * cacheTime 0, so the cache is never cleared.
	 */
	static
	{
		isCache = CacheConfig.getInstace().getUsedCardPolicyCache();
		int sleepTime = CacheConfig.getInstace().getCardPolicySleepTime();
		if (sleepTime <= 0)
			cacheTime = 0;
		else
			cacheTime = sleepTime * 60 * 1000; 
		
		LoggerUtil.systemlog("policy cache is "+isCache+" sleep time is "+cacheTime);
		synOjb = new Object();
	}
	
	/**
	 * Synchronized, so only one caller per elapsed period gets true and clears the table. The
	 * first call only records the start time, so the first clear comes one full period later.
	 */
	public synchronized static boolean isRefreshCache() {
		if (cacheTime == 0) {
			return false;
		}
		else if (lastRefreshTime == 0) {
			// first call starts the refresh period
			lastRefreshTime = System.currentTimeMillis();
			return false;
		}
		else {
			long currentTime = System.currentTimeMillis();
			if (currentTime - lastRefreshTime > cacheTime) {
				lastRefreshTime = currentTime;
				return true;
			}
			else {
				return false;
			}
		}
	}
	
	public  static PolicyInfo getPolicyInfo(int id) throws Exception {
		if (!isCache)
		{
			return DefaultStorager.getDefaultInstance().getPolicyInfo(id);			
		}
		else {
			PolicyInfo ct = null;
			if (isRefreshCache()) {
				ht.clear();
			}
			Object o = ht.get(String.valueOf(id));
			if (o == null)
			{
				try
				{
					ct = DefaultStorager.getDefaultInstance().getPolicyInfo(id);
					// Null results are not stored, so an unknown id is fetched from storage again
					// on every call.
					if (ct != null)
						ht.put(String.valueOf(id),ct);
				}catch(Exception e)
				{
					LoggerUtil.errorlog("load card type info error ", e);
					throw e;
				}
			}else
			{
				ct = (PolicyInfo)o;
			}
			return ct;
		}
	}
	
	private static Object synOjb;
	
	
}
