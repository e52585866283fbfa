/*
 * Provides the base for loggers that write through a single log4j appender held in the protected
 * logger field, while subclasses supply Log. initFileLogger builds a rolling file appender with a
 * timestamped pattern and the resource's header, then passes it to initLogger, which reconfigures
 * the named logger so that it writes only there.
 */
package cn.com.brivotia.IDCard.common.util.logger;

import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;

/**
 * 〈抽象logger〉
 *
 */
public abstract class AbstractLogger {

    /**
     * logger
     */
    protected Logger logger = null;

    /**
     * 记录日志，message记录的日志消息
     * @param message String: 记录的日志消息
     */
    public abstract void Log(String message);

    /**
     * 按日志资源建立写滚动文件的logger
     * @param res LoggerRes: 文件、名称、大小、备份数和头信息
     * @throws LoggerException 文件无法打开
     */
    protected void initFileLogger(LoggerRes res) throws LoggerException {
        // Each entry is a second-resolution timestamp, a space, the message and a line separator.
        MyPatternLayout layout = new MyPatternLayout("%d{yyyy-MM-dd HH:mm:ss} %m%n");
        layout.SetHeader(res.getHeader());
        RollingFileAppender appender;
        try {
            // The true flag appends to an existing file instead of truncating it; an IOException
            // is rethrown as LoggerException carrying only its message.
            appender = new RollingFileAppender(layout, res.getLogFile(), true);
        } catch (IOException e) {
            throw new LoggerException(e.getMessage());
        }
        appender.setMaxFileSize(res.getMaxFileSize());
        appender.setMaxBackupIndex(res.getMaxBackupIndex());
        initLogger(res, appender);
    }

    /**
     * 取得名为res.getLoggerName()的logger，只写到appender
     */
    protected void initLogger(LoggerRes res, org.apache.log4j.Appender appender) {
        logger = Logger.getLogger(res.getLoggerName());
        // Clearing appenders and turning off additivity make this appender the only output, so
        // events are not also written by parent loggers or by an earlier initialisation.
        logger.removeAllAppenders();
        logger.setAdditivity(false);
        logger.setLevel(Level.ALL);
        logger.addAppender(appender);
    }
}
