/*
 * Sends each log event to a socket appender when remote logging is enabled and the network is
 * ready, and otherwise to a local file appender. Both delegates come from the constructor, and
 * close and activateOptions forward to each of them, the file appender first.
 */
package cn.com.brivotia.IDCard.common.util.logger;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.FileAppender;
import org.apache.log4j.spi.LoggingEvent;

/**
 * 〈记录日志信息工具类〉
 * 
 */
final class NetAndLocaleAppender extends AppenderSkeleton {

    /**
     * 构造方法
     * @param netappender MySocketAppender
     * @param localappender FileAppender
     */
    public NetAndLocaleAppender(MySocketAppender netappender,
            FileAppender localappender) {
        // Neither delegate is checked for null, so append, close and activateOptions would fail on
        // a null delegate.
        localeappender = localappender;
        this.netappender = netappender;
    }

    /**
     * usedremotelog
     */
    private boolean usedremotelog = true;

    /**
     * localeappender
     */
    private FileAppender localeappender = null;

    /**
     * netappender
     */
    private MySocketAppender netappender = null;

    /**
     * setUsedRemoteLog
     * @param fg boolean
     */
    public void setUsedRemoteLog(boolean fg) {
        // Remote logging starts enabled, so a caller must pass false to force file-only logging.
        usedremotelog = fg;
    }

    /**
     * 日志的记录
     * @param event LoggingEvent
     */
    protected void append(LoggingEvent event) {

        if (usedremotelog) {
            // Readiness is read again after the send, so if it reports false by then, the same
            // event is also written to the file.
            if (netappender.getnetready()) {
                netappender.append(event);
            }

            if (!netappender.getnetready()) {
                localeappender.append(event);
            }
        } else {
            // When remote logging is off, the socket appender is never consulted.
            localeappender.append(event);
        }
    }

    /**
     * requiresLayout
     * @return boolean
     */
    public boolean requiresLayout() {
        throw new UnsupportedOperationException(
                "Method requiresLayout() not yet implemented.");
    }

    /**
     * close
     */
    public void close() {
        localeappender.close();
        netappender.close();
    }

    /**
     * activateOptions
     */
    public void activateOptions() {
        System.out.println("b1 hee");
        localeappender.activateOptions();
        netappender.activateOptions();
    }
}
