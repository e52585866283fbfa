package cn.com.brivotia.IDCard.common.util.logger;

import org.apache.log4j.Level;

/**
 * 〈日志级别〉
 * 
 */
public class LoggerLevel {

    /**
     * level Level: log级别
     */
    private static Level level = Level.OFF;

    /**
     * setLevel（不做任何处理）
     * @param value String: 日志级别配置
     */
    
    public static void setLevel(String value) {
    }

    /**
     * getLevel
     * @param value String
     * @return Level
     */
    public static Level getLevel(String value) {
        Level level = null;
        // Only "1" turns logging on, at INFO; "0", null and every other value give OFF.
        if ("0".equals(value)) {
            level = Level.OFF;
        } else if ("1".equals(value)) {
            level = Level.INFO;
        } else {
            level = Level.OFF;
        }
        return level;
    }

    /**
     * 静态方法
     * @param args String[]
     */
    public static void main(String[] args) {
        System.out.println(level);
    }
}
