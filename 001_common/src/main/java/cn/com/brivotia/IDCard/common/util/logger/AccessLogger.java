/*
 * Writes access messages at INFO level to the logger that initFileLogger sets up from LoggerRes.
 */
package cn.com.brivotia.IDCard.common.util.logger;

/**
 * 〈访问日志〉
 *
 */
public class AccessLogger extends AbstractLogger {

    public AccessLogger(LoggerRes res) throws LoggerException {
        initFileLogger(res);
    }

    public void Log(String message) {
        logger.info(message);
    }
}
