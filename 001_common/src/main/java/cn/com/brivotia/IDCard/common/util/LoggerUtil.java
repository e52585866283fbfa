/*
 * Routes log messages to five file loggers (debug, system, error, access, manage) and one syslog
 * logger, each created the first time its method is called. Each logger is built once from a
 * LoggerRes filled with the current static settings and then kept, so later changes to path, size,
 * backup count, file name, host or facility do not reach an existing logger. The file-log methods
 * also forward each message to syslog with a prefix when their send flag is 1. The Throwable
 * overloads write the message first and then the rendered stack trace as a second entry.
 */
package cn.com.brivotia.IDCard.common.util;

import cn.com.brivotia.IDCard.common.resource.IDCardDefine;
import cn.com.brivotia.IDCard.common.util.logger.AccessLogger;
import cn.com.brivotia.IDCard.common.util.logger.DebugLogger;
import cn.com.brivotia.IDCard.common.util.logger.ErrorLogger;
import cn.com.brivotia.IDCard.common.util.logger.LoggerException;
import cn.com.brivotia.IDCard.common.util.logger.LoggerRes;
import cn.com.brivotia.IDCard.common.util.logger.ManageLogger;
import cn.com.brivotia.IDCard.common.util.logger.SyslogLogger;
import cn.com.brivotia.IDCard.common.util.logger.SystemLogger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class LoggerUtil {

	/**
	 * Volatile lets the unlocked null checks work as double-checked locking: another thread either
	 * sees null or a fully built logger, never a partly built one.
	 */
	private static volatile DebugLogger debugLog = null;
	private static volatile ManageLogger manageLog = null;
	private static volatile SystemLogger systemLog = null;
	private static volatile AccessLogger accessLog = null;
	private static volatile ErrorLogger errorLog = null;
	private static volatile SyslogLogger sysLog = null;
	/**
	 * File names are appended directly to this prefix, so any value given to setLogPath needs its
	 * own trailing separator.
	 */
	private static String logPath = "log" + IDCardDefine.FILESEPARATOR;
	private static boolean isDebug = false;
	/**
	 * These size strings are passed unchanged to LoggerRes.setMaxFileSize and are read only when
	 * the matching logger is first created.
	 */
	private static String maxDebugLogFileSize = "10000kb";
	private static int maxDebugLogFileNumber = 100;
	private static String maxManageLogFileSize = "10000kb";
	private static int maxManageLogFileNumber = 100;
	private static String maxSystemLogFileSize = "10000kb";
	private static int maxSystemLogFileNumber = 100;
	private static String maxErrorLogFileSize = "10000kb";
	private static int maxErrorLogFileNumber = 100;
	private static String maxAccessLogFileSize = "10000kb";
	private static int maxAccessLogFileNumber = 100;
	private static String accessLogFileName = "access.log";
	/**
	 * Only the value 1 turns forwarding on; any other value, such as 2 or -1, leaves it off. The
	 * flags are read on every call, so changing one takes effect at once.
	 */
	private static int manageLogSendSyslog = 0;
	private static int systemLogSendSyslog = 0;
	private static int errorLogSendSyslog = 0;
	private static int accessLogSendSyslog = 0;
	private static int debugLogSendSyslog = 0;
	/**
	 * Used only when the syslog logger is first built, either by a direct syslog call or by
	 * forwarding from another log.
	 */
	private static String hostIP = "";
	private static String facility = "";

	private static Object objLockDebug = new Object();
	public static void debuglog(String log) {
		// When debug is off, nothing is written and nothing is forwarded, even if
		// debugLogSendSyslog is 1.
		if(!isDebug){
			return;
		}
		if (debugLog == null) {
			synchronized (objLockDebug) {
				
					// Checked again under the lock because another thread may have created the
					// logger while this one was waiting.
					if (debugLog == null) {
						LoggerRes res = new LoggerRes();
						res.setLogFile(logPath + "debug.log");
						res.setLoggerName("debug");
						res.setMaxFileSize(maxDebugLogFileSize);
						res.setMaxBackupIndex(maxDebugLogFileNumber);
						
						try {
							// A construction failure is ignored, which leaves debugLog null so the
							// next call tries to build it again.
							debugLog = new DebugLogger(res);
						} catch (LoggerException ex) {
						}
					}
				
			}
		}
		if(debugLog!=null)
		{
			debugLog.Log(log);
		}
		
		// Forwarding does not depend on the file logger, so messages still reach syslog when
		// debug.log could not be created.
		if (debugLogSendSyslog==1) {
			syslog("DEBUG: "+log);
		}

	}

	public static void debuglog(String log, Throwable tr) {
		// Checked here as well, so that the stack trace is not rendered when the result would be
		// thrown away.
		if(!isDebug){
			return;
		}
		debuglog(log);
		if (tr != null) {
			// The trace is printed into memory and logged as one multi-line message, so it appears
			// as a single entry rather than one per frame.
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
	        PrintStream out = new PrintStream(bao);
	        tr.printStackTrace(out);
			debuglog(bao.toString());
		}
		
	}
	
	private static Object objLockSystem = new Object();
	
	public static void systemlog(String log) {
		if (systemLog == null) {
			synchronized (objLockSystem) {
				
					if (systemLog == null) {
						LoggerRes res = new LoggerRes();
						res.setLogFile(logPath + "system.log");
						res.setLoggerName("system");
						res.setMaxFileSize(maxSystemLogFileSize);
						res.setMaxBackupIndex(maxSystemLogFileNumber);
						// An empty header is set for every logger except debug, which keeps
						// whatever LoggerRes uses by default.
						res.setHeader("");
						try {
							systemLog = new SystemLogger(res);
						} catch (LoggerException ex) {
						}
					}
				
			}
		}
		if(systemLog!=null)
		{
			systemLog.Log(log);
		}
		if (systemLogSendSyslog==1) {
			syslog("SYSTEM: "+log);
		}
	}

	public static void systemlog(String log, Throwable tr) {
		systemlog(log);
		if (tr != null) {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
	        PrintStream out = new PrintStream(bao);
	        tr.printStackTrace(out);
			systemlog(bao.toString());
		}
		
	}
	
	
	public static void errorlog(String log, Throwable tr) {
		// The message is written before the trace, so the two entries stay in that order in
		// error.log and in syslog.
		errorlog(log);
		if (tr != null) {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
	        PrintStream out = new PrintStream(bao);
	        tr.printStackTrace(out);
			errorlog(bao.toString());
		}
		
	}
	
	private static Object objLockError = new Object();
	
	public static void errorlog(String log) {
		if (errorLog == null) {

			synchronized (objLockError) {

				if (errorLog == null) {
					LoggerRes res = new LoggerRes();
					res.setLogFile(logPath + "error.log");
					res.setLoggerName("error");
					res.setMaxFileSize(maxErrorLogFileSize);
					res.setMaxBackupIndex(maxErrorLogFileNumber);
					res.setHeader("");
					try {

						errorLog = new ErrorLogger(res);

					} catch (LoggerException ex) {
						// Unlike the debug, system and access logs, a failure here is printed to
						// standard error before the call goes on without a file logger.
						ex.printStackTrace();
					}
				}

			}
		}
		
		if (errorLog != null)
			errorLog.Log(log);
		
		if (errorLogSendSyslog==1) {
			syslog("ERROR: "+log);
		}
	}
	
	
	public static void syslog(String log, Throwable tr) {
		// Each entry goes straight to the syslog logger, with no prefix and no send flag.
		syslog(log);
		if (tr != null) {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
	        PrintStream out = new PrintStream(bao);
	        tr.printStackTrace(out);
			syslog(bao.toString());
		}
		
	}

	private static Object objLockSyslog = new Object();
	
	/**
	 * There is no file, size or backup setting here; the logger is built only from hostIP and
	 * facility.
	 */
	public static void syslog(String log) {
		if (sysLog == null) {

			synchronized (objLockSyslog) {

				if (sysLog == null) {
					LoggerRes res = new LoggerRes();
					res.setHostIP(hostIP);
					res.setFacility(facility);
					res.setLoggerName("syslog");
					res.setHeader("");
					try {

						sysLog = new SyslogLogger(res);

					} catch (LoggerException ex) {
						ex.printStackTrace();
					}
				}

			}
		}
		if (sysLog != null)
			sysLog.Log(log);

	}
	
	private static Object objLockAccess = new Object();
	public static void accesslog(String log) {
		if (accessLog == null) {

			synchronized (objLockAccess) {

				if (accessLog == null) {
					LoggerRes res = new LoggerRes();
					// The access log is the only log whose file name can be configured; the others
					// use fixed names under logPath.
					res.setLogFile(logPath + accessLogFileName);
					res.setMaxFileSize(maxAccessLogFileSize);
					res.setMaxBackupIndex(maxAccessLogFileNumber);
					res.setLoggerName("access");
					res.setHeader("");
					try {

						accessLog = new AccessLogger(res);

					} catch (LoggerException ex) {
					}
				}

			}
		}
		if (accessLog != null)
			accessLog.Log(log);
		
		if (accessLogSendSyslog==1) {
			// Forwarded even when the access file logger failed to build and the message was not
			// written locally.
			syslog("ACCESS:"+log);
		}
	}
	
	private static Object objLockManage = new Object();

	public static void managelog(String log) {

		if (manageLog == null) {
			synchronized (objLockManage) {
				
					if (manageLog == null) {
						LoggerRes res = new LoggerRes();
						res.setLogFile(logPath + "manage.log");
						res.setLoggerName("manage");
						res.setMaxFileSize(maxManageLogFileSize);
						res.setMaxBackupIndex(maxManageLogFileNumber);
						res.setHeader("");
						// On failure the message is dropped. Unlike the other logs, it is not
						// forwarded to syslog either.
						try {
							manageLog = new ManageLogger(res);
						} catch (LoggerException e) {
							// Returning skips both the write and the syslog forwarding, so a
							// failed construction drops this message completely. The next call
							// tries to build the logger again.
							return;
						}
					}
				
			}
		}
		// No null check is needed here, because a failed construction returns above and so this
		// line runs only once manageLog is set.
		manageLog.Log(log);
		
		
		if (manageLogSendSyslog==1) {
			syslog("MANAGE: "+log);
		}

	}

	
	

	public static boolean isDebug() {
		return isDebug;
	}

	/**
	 * Read on every debuglog call, so switching debug on or off takes effect immediately without
	 * rebuilding the logger.
	 */
	public static void setDebug(boolean isDebug) {
		LoggerUtil.isDebug = isDebug;
	}

	public static String getLogPath() {
		return logPath;
	}

	/**
	 * Only loggers not yet created pick up the new path; logs that are already open keep writing
	 * to their old files.
	 */
	public static void setLogPath(String logPath) {
		LoggerUtil.logPath = logPath;
	}

	public static int getMaxAccessLogFileNumber() {
		return maxAccessLogFileNumber;
	}

	public static void setMaxAccessLogFileNumber(int maxAccessLogFileNumber) {
		LoggerUtil.maxAccessLogFileNumber = maxAccessLogFileNumber;
	}

	public static String getMaxAccessLogFileSize() {
		return maxAccessLogFileSize;
	}

	public static void setMaxAccessLogFileSize(String maxAccessLogFileSize) {
		LoggerUtil.maxAccessLogFileSize = maxAccessLogFileSize;
	}

	public static int getMaxDebugLogFileNumber() {
		return maxDebugLogFileNumber;
	}

	public static void setMaxDebugLogFileNumber(int maxDebugLogFileNumber) {
		LoggerUtil.maxDebugLogFileNumber = maxDebugLogFileNumber;
	}

	public static String getMaxDebugLogFileSize() {
		return maxDebugLogFileSize;
	}

	public static void setMaxDebugLogFileSize(String maxDebugLogFileSize) {
		LoggerUtil.maxDebugLogFileSize = maxDebugLogFileSize;
	}

	public static int getMaxErrorLogFileNumber() {
		return maxErrorLogFileNumber;
	}

	public static void setMaxErrorLogFileNumber(int maxErrorLogFileNumber) {
		LoggerUtil.maxErrorLogFileNumber = maxErrorLogFileNumber;
	}

	public static String getMaxErrorLogFileSize() {
		return maxErrorLogFileSize;
	}

	public static void setMaxErrorLogFileSize(String maxErrorLogFileSize) {
		LoggerUtil.maxErrorLogFileSize = maxErrorLogFileSize;
	}

	public static int getMaxManageLogFileNumber() {
		return maxManageLogFileNumber;
	}

	public static void setMaxManageLogFileNumber(int maxManageLogFileNumber) {
		LoggerUtil.maxManageLogFileNumber = maxManageLogFileNumber;
	}

	public static String getMaxManageLogFileSize() {
		return maxManageLogFileSize;
	}

	public static void setMaxManageLogFileSize(String maxManageLogFileSize) {
		LoggerUtil.maxManageLogFileSize = maxManageLogFileSize;
	}

	public static int getMaxSystemLogFileNumber() {
		return maxSystemLogFileNumber;
	}

	public static void setMaxSystemLogFileNumber(int maxSystemLogFileNumber) {
		LoggerUtil.maxSystemLogFileNumber = maxSystemLogFileNumber;
	}

	public static String getMaxSystemLogFileSize() {
		return maxSystemLogFileSize;
	}

	public static void setMaxSystemLogFileSize(String maxSystemLogFileSize) {
		LoggerUtil.maxSystemLogFileSize = maxSystemLogFileSize;
	}

	public static String getAccessLogFileName() {
		return accessLogFileName;
	}

	public static void setAccessLogFileName(String accessLogFileName) {
		LoggerUtil.accessLogFileName = accessLogFileName;
	}

	public static int getManageLogSendSyslog() {
		return manageLogSendSyslog;
	}

	/**
	 * The change applies to the very next managelog call, because the flag is not stored in the
	 * logger.
	 */
	public static void setManageLogSendSyslog(int manageLogSendSyslog) {
		LoggerUtil.manageLogSendSyslog = manageLogSendSyslog;
	}

	public static int getSystemLogSendSyslog() {
		return systemLogSendSyslog;
	}

	public static void setSystemLogSendSyslog(int systemLogSendSyslog) {
		LoggerUtil.systemLogSendSyslog = systemLogSendSyslog;
	}

	public static int getErrorLogSendSyslog() {
		return errorLogSendSyslog;
	}

	public static void setErrorLogSendSyslog(int errorLogSendSyslog) {
		LoggerUtil.errorLogSendSyslog = errorLogSendSyslog;
	}

	public static int getAccessLogSendSyslog() {
		return accessLogSendSyslog;
	}

	public static void setAccessLogSendSyslog(int accessLogSendSyslog) {
		LoggerUtil.accessLogSendSyslog = accessLogSendSyslog;
	}

	public static int getDebugLogSendSyslog() {
		return debugLogSendSyslog;
	}

	public static void setDebugLogSendSyslog(int debugLogSendSyslog) {
		LoggerUtil.debugLogSendSyslog = debugLogSendSyslog;
	}

	public static String getHostIP() {
		return hostIP;
	}

	/**
	 * This has no effect once the syslog logger exists, even if that logger was created only by
	 * forwarding from another log.
	 */
	public static void setHostIP(String hostIP) {
		LoggerUtil.hostIP = hostIP;
	}

	public static String getFacility() {
		return facility;
	}

	public static void setFacility(String facility) {
		LoggerUtil.facility = facility;
	}


		
}
