/*
 * Writes each message at info level through the inherited file logger, set up from res at
 * construction.
 */
package cn.com.brivotia.IDCard.common.util.logger;

/**
 * 〈管理日志〉
 *
 */
public class ManageLogger extends AbstractLogger {

    public ManageLogger(LoggerRes res) throws LoggerException {
        initFileLogger(res);
    }

    public void Log(String message) {
        logger.info(message);
    }
}
