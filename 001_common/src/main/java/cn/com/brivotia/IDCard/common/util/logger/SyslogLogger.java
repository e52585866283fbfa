/*
 * Builds a logger whose single appender sends each message to a syslog host. Log writes it at info
 * level, and the common setup is done by initLogger.
 */
package cn.com.brivotia.IDCard.common.util.logger;

import org.apache.log4j.net.SyslogAppender;

/**
 * 〈syslog日志〉
 * 发送到res的syslog主机（host或host:port）和facility；未知的facility用LOG_USER
 */
public class SyslogLogger extends AbstractLogger {

    public SyslogLogger(LoggerRes res) throws LoggerException {
        // A null facility name skips the lookup. An unknown name also comes back negative, and
        // both cases end at LOG_USER.
        int facility = res.getFacility() == null ? -1 : SyslogAppender.getFacility(res.getFacility());
        if (facility < 0) {
            facility = SyslogAppender.LOG_USER;
        }
        initLogger(res, new SyslogAppender(new MyPatternLayout("%m"), res.getHostIP(), facility));
    }

    public void Log(String message) {
        logger.info(message);
    }
}
