/*
 * Writes error messages at ERROR level to the logger that initFileLogger sets up from LoggerRes.
 */
package cn.com.brivotia.IDCard.common.util.logger;

/**
 * 〈错误日志〉
 *
 */
public class ErrorLogger extends AbstractLogger {

    public ErrorLogger(LoggerRes res) throws LoggerException {
        initFileLogger(res);
    }

    public void Log(String message) {
        logger.error(message);
    }
}
