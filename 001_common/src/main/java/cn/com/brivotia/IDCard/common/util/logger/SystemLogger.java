/*
 * Writes messages at info level through the file appender that initFileLogger builds from res.
 */
package cn.com.brivotia.IDCard.common.util.logger;

/**
 * 〈系统日志〉
 *
 */
public class SystemLogger extends AbstractLogger {

    public SystemLogger(LoggerRes res) throws LoggerException {
        initFileLogger(res);
    }

    public void Log(String message) {
        logger.info(message);
    }
}
