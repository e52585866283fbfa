/*
 * Writes messages at DEBUG level, so they show only when that level is enabled.
 */
package cn.com.brivotia.IDCard.common.util.logger;

/**
 * 〈调试日志〉
 *
 */
public class DebugLogger extends AbstractLogger {

    public DebugLogger(LoggerRes res) throws LoggerException {
        initFileLogger(res);
    }

    public void Log(String message) {
        logger.debug(message);
    }
}
