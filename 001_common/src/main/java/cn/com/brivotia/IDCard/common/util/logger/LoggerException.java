/*
 * Checked exception declared by the logger constructors; it carries only a message.
 */
package cn.com.brivotia.IDCard.common.util.logger;

/**
 * 〈日志异常〉
 * logger无法建立时抛出
 */
public class LoggerException extends Exception {

    public LoggerException(String message) {
        super(message);
    }
}
