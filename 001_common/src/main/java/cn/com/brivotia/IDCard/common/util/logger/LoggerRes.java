/*
 * Settings for one logger, filled through setters and read back unchanged by the code that builds
 * the logger. No value is checked here, and every string starts as null.
 */
package cn.com.brivotia.IDCard.common.util.logger;

/**
 * 〈日志资源〉
 * 一个logger的设置：文件、名称、大小、备份数、头信息、syslog主机和facility
 */
public class LoggerRes {

    private String logFile = null;

    private String loggerName = null;

    /**
     * Kept as text and not parsed here, so its format is whatever the logger builder accepts.
     */
    private String maxFileSize = null;

    /**
     * Defaults to 1, the only setting that does not start as null.
     */
    private int maxBackupIndex = 1;

    private String header = null;

    /**
     * This and facility both stay null unless they are set; an unset value is passed on as null.
     */
    private String hostIP = null;

    private String facility = null;

    public LoggerRes() {
    }

    public String getLogFile() {
        return logFile;
    }

    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }

    public String getLoggerName() {
        return loggerName;
    }

    public void setLoggerName(String loggerName) {
        this.loggerName = loggerName;
    }

    public String getMaxFileSize() {
        return maxFileSize;
    }

    public void setMaxFileSize(String maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public int getMaxBackupIndex() {
        return maxBackupIndex;
    }

    public void setMaxBackupIndex(int maxBackupIndex) {
        this.maxBackupIndex = maxBackupIndex;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getHostIP() {
        return hostIP;
    }

    public void setHostIP(String hostIP) {
        this.hostIP = hostIP;
    }

    public String getFacility() {
        return facility;
    }

    public void setFacility(String facility) {
        this.facility = facility;
    }
}
