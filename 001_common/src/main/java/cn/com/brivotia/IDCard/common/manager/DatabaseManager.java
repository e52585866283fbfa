/*
 * Copies the database settings from CommonConfig into a Properties set, passes it to
 * DefaultStorager, then asks for the shared storager instance. A StoragerException is thrown when
 * no instance comes back. loadStorager uses getDefaultInstance and reLoadStorager uses
 * getDefaultInstanceReload; in both, setProperties runs before the instance is requested.
 */
package cn.com.brivotia.IDCard.common.manager;

import cn.com.brivotia.IDCard.common.config.CommonConfig;
import cn.com.brivotia.IDCard.common.exceptions.StoragerException;
import cn.com.brivotia.IDCard.common.storager.DefaultStorager;

import java.util.Properties;

/**
 * Initializes the database storager from the common configuration.
 */
public class DatabaseManager {

	/**
	 * Properties.setProperty rejects null values with a NullPointerException, so a config getter
	 * that returns null makes this fail before DefaultStorager is reached.
	 */
	public static void loadStorager(CommonConfig config) throws Exception{
		Properties pro = new Properties();
		pro.setProperty("dbclass", config.getDBClass());
		pro.setProperty("dbDriver", config.getDBDriver());
		pro.setProperty("dburl", config.getDBUrl());
		pro.setProperty("dbuser", config.getDBUser());
		pro.setProperty("dbpwd", config.getDBPassword());
		pro.setProperty("dbtimeout", config.getDBTimeout());
		pro.setProperty("executetimeout", config.getQueryTimeout());
		pro.setProperty("dbmaxconn", config.getDBMaxconn());
		pro.setProperty("minconn", config.getMinconn());
		pro.setProperty("noUsedSleepTime", config.getNoUsedSleepTime());
		pro.setProperty("noUsedTimeout", config.getNoUsedTimeout());

		DefaultStorager.setProperties(pro);
		DefaultStorager	storager = DefaultStorager.getDefaultInstance();
		
		// A null instance is turned into an exception, so callers learn of the failure through the
		// throws clause rather than by checking a return value.
		if (storager == null)
			throw new StoragerException("can't inintal database storager");
	} 

	public static void reLoadStorager(CommonConfig config) throws Exception{
		Properties pro = new Properties();
		pro.setProperty("dbclass", config.getDBClass());
		pro.setProperty("dbDriver", config.getDBDriver());
		pro.setProperty("dburl", config.getDBUrl());
		pro.setProperty("dbuser", config.getDBUser());
		pro.setProperty("dbpwd", config.getDBPassword());
		pro.setProperty("dbtimeout", config.getDBTimeout());
		pro.setProperty("executetimeout", config.getQueryTimeout());
		pro.setProperty("dbmaxconn", config.getDBMaxconn());
		pro.setProperty("minconn", config.getMinconn());
		pro.setProperty("noUsedSleepTime", config.getNoUsedSleepTime());
		pro.setProperty("noUsedTimeout", config.getNoUsedTimeout());

		DefaultStorager.setProperties(pro);
		// This is the only step that differs from loadStorager.
		DefaultStorager	storager = DefaultStorager.getDefaultInstanceReload();
		
		if (storager == null)
			throw new StoragerException("can't inintal database storager");
	} 

}
