package cn.com.brivotia.IDCard.common.util.logger;

import org.apache.log4j.Logger;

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
}
