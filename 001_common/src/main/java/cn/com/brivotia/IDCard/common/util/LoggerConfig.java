/*
 * Holds the program's logging settings in static fields and moves them between memory and an ini
 * file. init reads each of its keys through IniFileManager and overwrites the fields, with a fixed
 * default when a number does not parse. save writes the current fields back through the same
 * manager. In between, callers read and change the fields through static getters and setters, and
 * the per-log level settings kept as strings are turned into log4j Level objects by
 * LoggerLevel.getLevel when asked for. Because every member is static, all callers share one copy
 * of the settings, and a later init replaces setter changes that were not saved first.
 */
package cn.com.brivotia.IDCard.common.util;

import cn.com.brivotia.IDCard.common.util.logger.LoggerLevel;

import java.util.Hashtable;

import org.apache.log4j.Level;

public class LoggerConfig{

    /**
     * A file name constant; init and save take their file name as a parameter and do not read this
     * value themselves.
     */
    public final static String LOGCONFIG_FILENAME = "logcfg.ini";

    private static IniFileManager ifm = new IniFileManager();
           
    /**
     * Loads every setting except level from fileName. The static field declarations further down
     * run when the class is initialised, before this method can be called, so the values read here
     * replace the starting values and are not reset by them. Calling init again rereads the file
     * and discards any value changed through a setter since the last save.
     */
    public static void init(String fileName){

        IniFileManager ifm = new IniFileManager(fileName);
        ifm.initInfo();
        
        try{
            // Each numeric key is parsed on its own, so one bad value only resets that field.
            // Integer.parseInt throws NumberFormatException for text such as "10k" or for null,
            // and the catch then sets the default; a value like "20" sets the field to 20.
            // Negative or zero values parse and are kept as they are.
            maxDebugLogFileSize =  Integer.parseInt(ifm.getItem("maxDebugLogFileSize"));
        }catch(NumberFormatException nfe){
            maxDebugLogFileSize = 10;               
        }
        
        try{
            // File counts fall back to 100, the same as the starting value of each count field.
            maxDebugLogFileNumber = Integer.parseInt(ifm.getItem("maxDebugLogFileNumber"));
        }catch(NumberFormatException nfe){
            maxDebugLogFileNumber = 100;               
        }            
        
        try{
            maxManageLogFileSize =  Integer.parseInt(ifm.getItem("maxManageLogFileSize"));
        }catch(NumberFormatException nfe){
            maxManageLogFileSize = 10;               
        }
        
        try{
            maxManageLogFileNumber = Integer.parseInt(ifm.getItem("maxManageLogFileNumber"));
        }catch(NumberFormatException nfe){
            maxManageLogFileNumber = 100;               
        }            
        
        try{
            maxSystemLogFileSize =  Integer.parseInt(ifm.getItem("maxSystemLogFileSize"));
        }catch(NumberFormatException nfe){
            maxSystemLogFileSize = 10;               
        }
        
        try{
            maxSystemLogFileNumber = Integer.parseInt(ifm.getItem("maxSystemLogFileNumber"));
        }catch(NumberFormatException nfe){
            maxSystemLogFileNumber = 100;               
        }
        
        try{
            maxErrorLogFileSize =  Integer.parseInt(ifm.getItem("maxErrorLogFileSize"));
        }catch(NumberFormatException nfe){
            maxErrorLogFileSize = 10;               
        }
        
        try{
            maxErrorLogFileNumber = Integer.parseInt(ifm.getItem("maxErrorLogFileNumber"));
        }catch(NumberFormatException nfe){
            maxErrorLogFileNumber = 100;               
        }

        try{
            maxAccessLogFileSize =  Integer.parseInt(ifm.getItem("maxAccessLogFileSize"));
        }catch(NumberFormatException nfe){
            // A missing or malformed access-log size falls back to 10 here, the same value the
            // field starts at before init runs. Every other size key falls back to 10.
            maxAccessLogFileSize = 10;               
        }
        
        try{
            maxAccessLogFileNumber = Integer.parseInt(ifm.getItem("maxAccessLogFileNumber"));
        }catch(NumberFormatException nfe){
            maxAccessLogFileNumber = 100;               
        }
        
        try{
            // The five syslog flags fall back to 0. Only NumberFormatException is caught for the
            // numeric keys, so any other exception from getItem leaves init and reaches the
            // caller, and the keys after it are not read.
            manageLogSendSyslog = Integer.parseInt(ifm.getItem("manageLogSendSyslog"));
        }catch(NumberFormatException nfe){
            manageLogSendSyslog = 0;
        }
        
        try{
            systemLogSendSyslog = Integer.parseInt(ifm.getItem("systemLogSendSyslog"));
        }catch(NumberFormatException nfe){
            systemLogSendSyslog = 0;
        }
        
        try{
            errorLogSendSyslog = Integer.parseInt(ifm.getItem("errorLogSendSyslog"));
        }catch(NumberFormatException nfe){
            errorLogSendSyslog = 0;
        }
        
        try{
            accessLogSendSyslog = Integer.parseInt(ifm.getItem("accessLogSendSyslog"));
        }catch(NumberFormatException nfe){
            accessLogSendSyslog = 0;
        }
        
        try{
            debugLogSendSyslog = Integer.parseInt(ifm.getItem("debugLogSendSyslog"));
        }catch(NumberFormatException nfe){
            debugLogSendSyslog = 0;
        }
        
        try{
            // The string settings catch any Exception from getItem, since no parsing happens. The
            // catch runs only when getItem throws; whatever getItem returns, null included, is
            // stored unchanged, and nothing checks that the text is a number or an address.
            hostIP = ifm.getItem("hostIP");
        }catch(Exception nfe){
            hostIP = "";
        }
        
        try{
            facility = ifm.getItem("facility");
        }catch(Exception nfe){
            facility = "";
        }
        try{
            // The record and local settings fall back to "0" on an exception; these strings are
            // later passed to LoggerLevel.getLevel by the Level getters, so the forms they accept
            // are whatever that method maps.
            systemLogRecord = ifm.getItem("systemLogRecord");
        }catch(Exception nfe){
            systemLogRecord = "0";
        }
        try{
        	accessLogRecord = ifm.getItem("accessLogRecord");
        }catch(Exception nfe){
        	accessLogRecord = "0";
        }
        try{
        	manageLogRecord = ifm.getItem("manageLogRecord");
        }catch(Exception nfe){
        	manageLogRecord = "0";
        }
        try{
        	debugLogRecord = ifm.getItem("debugLogRecord");
        }catch(Exception nfe){
        	debugLogRecord = "0";
        }
        try{
        	errorLogRecord = ifm.getItem("errorLogRecord");
        }catch(Exception nfe){
        	// Of all the string keys, only this one prints the stack trace before setting its
        	// default.
        	nfe.printStackTrace();
        	errorLogRecord = "0";
        }
        try{
        	systemLogLocal = ifm.getItem("systemLogLocal");
        }catch(Exception nfe){
        	systemLogLocal = "0";
        }
        try{
        	accessLogLocal = ifm.getItem("accessLogLocal");
        }catch(Exception nfe){
        	accessLogLocal = "0";
        }
        try{
        	manageLogLocal = ifm.getItem("manageLogLocal");
        }catch(Exception nfe){
        	manageLogLocal = "0";
        }
        try{
        	debugLogLocal = ifm.getItem("debugLogLocal");
        }catch(Exception nfe){
        	debugLogLocal = "0";
        }
        try{
        	errorLogLocal = ifm.getItem("errorLogLocal");
        }catch(Exception nfe){
        	errorLogLocal = "0";
        }
        try{
        	// isDB is the last key read and is kept as text; this class itself only stores and
        	// returns it.
        	isDB = ifm.getItem("isDB");
        }catch(Exception nfe){
        	isDB = "0";
        }
    }

    /**
    * 保存log设置信息到配置文件
    */  
    public static void save(String fileName){

        // Writes the current static values back to fileName. The file is read first with initInfo,
        // and the table from getInfo is updated in place; the puts below overwrite only the keys
        // this class manages, and the whole table, with whatever else getInfo held, goes to
        // setItem. level is neither read by init nor written here, so it lasts only for the life
        // of the process.
        IniFileManager ifm = new IniFileManager(fileName);
        ifm.initInfo();

        Hashtable iniInfoHash = ifm.getInfo();
    
        // new StringBuilder(String.valueOf(x)).toString() yields the same text as
        // String.valueOf(x); for example a maxDebugLogFileSize of 10 is stored as "10".
        // String.valueOf never returns null, so no put here hands Hashtable a null value.
        iniInfoHash.put("maxDebugLogFileSize", new StringBuilder(String.valueOf(maxDebugLogFileSize)).toString());        
        
        iniInfoHash.put("maxDebugLogFileNumber", new StringBuilder(String.valueOf(maxDebugLogFileNumber)).toString());
    
        iniInfoHash.put("maxManageLogFileSize", new StringBuilder(String.valueOf(maxManageLogFileSize)).toString());        
        
        iniInfoHash.put("maxManageLogFileNumber", new StringBuilder(String.valueOf(maxManageLogFileNumber)).toString());
            
        iniInfoHash.put("maxSystemLogFileSize", new StringBuilder(String.valueOf(maxSystemLogFileSize)).toString());        
        
        iniInfoHash.put("maxSystemLogFileNumber", new StringBuilder(String.valueOf(maxSystemLogFileNumber)).toString());
        
        iniInfoHash.put("maxErrorLogFileSize", new StringBuilder(String.valueOf(maxErrorLogFileSize)).toString());        
        
        iniInfoHash.put("maxErrorLogFileNumber", new StringBuilder(String.valueOf(maxErrorLogFileNumber)).toString());

        iniInfoHash.put("maxAccessLogFileSize", new StringBuilder(String.valueOf(maxAccessLogFileSize)).toString());        
        
        iniInfoHash.put("maxAccessLogFileNumber", new StringBuilder(String.valueOf(maxAccessLogFileNumber)).toString());
        
        iniInfoHash.put("manageLogSendSyslog", new StringBuilder(String.valueOf(manageLogSendSyslog)).toString());
        
        iniInfoHash.put("systemLogSendSyslog", new StringBuilder(String.valueOf(systemLogSendSyslog)).toString());
        
        iniInfoHash.put("errorLogSendSyslog", new StringBuilder(String.valueOf(errorLogSendSyslog)).toString());
        
        iniInfoHash.put("accessLogSendSyslog", new StringBuilder(String.valueOf(accessLogSendSyslog)).toString());
        
        iniInfoHash.put("debugLogSendSyslog", new StringBuilder(String.valueOf(debugLogSendSyslog)).toString());
        
        // String.valueOf turns a null field into the text "null", so a null hostIP or facility
        // left by init would be written back as that word rather than as an empty value, and the
        // next init would read it back as "null".
        iniInfoHash.put("hostIP", new StringBuilder(String.valueOf(hostIP)).toString());
        
        iniInfoHash.put("facility", new StringBuilder(String.valueOf(facility)).toString());
        
        iniInfoHash.put("systemLogRecord", new StringBuilder(String.valueOf(systemLogRecord)).toString());
        iniInfoHash.put("accessLogRecord", new StringBuilder(String.valueOf(accessLogRecord)).toString());
        iniInfoHash.put("manageLogRecord", new StringBuilder(String.valueOf(manageLogRecord)).toString());
        iniInfoHash.put("debugLogRecord", new StringBuilder(String.valueOf(debugLogRecord)).toString());
        iniInfoHash.put("errorLogRecord", new StringBuilder(String.valueOf(errorLogRecord)).toString());
        iniInfoHash.put("systemLogLocal", new StringBuilder(String.valueOf(systemLogLocal)).toString());
        iniInfoHash.put("accessLogLocal", new StringBuilder(String.valueOf(accessLogLocal)).toString());
        iniInfoHash.put("manageLogLocal", new StringBuilder(String.valueOf(manageLogLocal)).toString());
        iniInfoHash.put("debugLogLocal", new StringBuilder(String.valueOf(debugLogLocal)).toString());
        iniInfoHash.put("errorLogLocal", new StringBuilder(String.valueOf(errorLogLocal)).toString());
        iniInfoHash.put("isDB", new StringBuilder(String.valueOf(isDB)).toString());
        
        // Nothing is handed on until this call, so if an earlier line throws, setItem is never
        // reached and none of the new values are passed to the manager.
        ifm.setItem(iniInfoHash);        
    }
    
    //debug日志的最大文件尺寸，1024的整数倍
    private static int maxDebugLogFileSize = 10;
    
    //debug日志的最大文件个数，默认为100
    private static int maxDebugLogFileNumber = 100;
    
    //manage日志的最大文件尺寸，1024的整数倍
    private static int maxManageLogFileSize = 10;
    
    //manage日志的最大文件个数，默认为100
    private static int maxManageLogFileNumber = 100;
    
    //system日志的最大文件尺寸，1024的整数倍
    private static int maxSystemLogFileSize = 10;
    
    //system日志的最大文件个数，默认为100
    private static int maxSystemLogFileNumber = 100;
    
    //error日志的最大文件尺寸，1024的整数倍
    private static int maxErrorLogFileSize = 10;
    
    //error日志的最大文件个数，默认为100
    private static int maxErrorLogFileNumber = 100;     
   
    //access日志的最大文件尺寸，1024的整数倍
    private static int maxAccessLogFileSize = 10;
    
    //access日志的最大文件个数，默认为100
    private static int maxAccessLogFileNumber = 100;  
    
    //管理日志是否发送到syslog服务器
    private static int manageLogSendSyslog = 0;
    
    //系统日志是否发送到syslog服务器
    private static int systemLogSendSyslog = 0;
    
    //错误日志是否发送到syslog服务器
    private static int errorLogSendSyslog = 0;
    
    //访问日志是否发送到syslog服务器
    private static int accessLogSendSyslog = 0;
    
    //调试日志是否发送到syslog服务器
    private static int debugLogSendSyslog = 0;
    
    //存放服务器IP地址
    private static String hostIP = "";
    
    //Facility,日志消息来源
    private static String facility = "";
    
    //日志输出级别
    private static String level = "OFF";
    
    //系统日志输出级别
    private static String systemLogRecord = "0";
    
    //访问日志输出级别
    private static String accessLogRecord = "0";
    
    //管理日志输出级别
    private static String manageLogRecord = "0";
    
    //调试日志输出级别
    private static String debugLogRecord = "0";
    
    //错误日志输出级别
    private static String errorLogRecord = "0";
    
    //系统日志本地日志输出级别
    private static String systemLogLocal = "0";
    
    //访问日志本地日志输出级别
    private static String accessLogLocal = "0";
    
    //管理日志本地日志输出级别
    private static String manageLogLocal = "0";
    
    //调试日志本地日志输出级别
    private static String debugLogLocal = "0";
    
    //错误日志本地日志输出级别
    private static String errorLogLocal = "0";
    
    //数据库输出
    private static String isDB = "0";

    /**
    * 返回debug日志的最大文件尺寸
    * @return int
    */      
    public static int getMaxDebugLogFileSize(){
        return maxDebugLogFileSize;
    }

    public static String getMaxDebugLogFileSizeString(){
        // Converts the stored size to text in kilobytes by multiplying by 1024: a stored 10 gives
        // "10240kb" and 5 gives "5120kb". The product is int arithmetic, so a stored size of
        // 2097152 or more overflows; 2097152 * 1024 wraps to -2147483648.
        return new StringBuilder(String.valueOf(maxDebugLogFileSize * 1024)).append("kb").toString();
    }

    /**
    * 设置debug日志文件的最大尺寸
    * @param size 日志文件尺寸
    */ 
    public static void setMaxDebugLogFileSize(int size){
        // Setters store the value as given, with no range check; a size of 0 or below is kept and
        // reaches both save and the size-string getter (0 gives "0kb"). The change lives in memory
        // only until save is called.
        LoggerConfig.maxDebugLogFileSize = size;
    }

    /**
    * 返回debug日志的最大文件数目
    * @return int
    */   
    public static int getMaxDebugLogFileNumber(){
        return maxDebugLogFileNumber;
    }

    /**
    * 设置debug日志文件的最大数目
    * @param number 日志文件数目
    */     
    public static void setMaxDebugLogFileNumber(int number){
        // Counts are stored unchecked as well; the default of 100 in init applies only when
        // reading the file.
        LoggerConfig.maxDebugLogFileNumber = number;
    }

    /**
    * 返回manage日志的最大文件尺寸
    * @return int
    */      
    public static int getMaxManageLogFileSize(){
        return maxManageLogFileSize;
    }

    public static String getMaxManageLogFileSizeString(){
        // Same conversion as the debug size: the stored value times 1024 with "kb" appended, with
        // the same int overflow limit.
        return new StringBuilder(String.valueOf(maxManageLogFileSize * 1024)).append("kb").toString();
    }

    /**
    * 设置manage日志文件的最大尺寸
    * @param size 日志文件尺寸
    */ 
    public static void setMaxManageLogFileSize(int size){
        LoggerConfig.maxManageLogFileSize = size;
    }

    /**
    * 返回manage日志的最大文件数目
    * @return int
    */   
    public static int getMaxManageLogFileNumber(){
        return maxManageLogFileNumber;
    }

    /**
    * 设置manage日志文件的最大数目
    * @param number 日志文件数目
    */  
    public static void setMaxManageLogFileNumber(int number){
        LoggerConfig.maxManageLogFileNumber = number;
    }

    /**
    * 返回system日志的最大文件尺寸
    * @return int
    */      
    public static int getMaxSystemLogFileSize(){
        return maxSystemLogFileSize;
    }

    public static String getMaxSystemLogFileSizeString(){
        return new StringBuilder(String.valueOf(maxSystemLogFileSize * 1024)).append("kb").toString();
    }

    /**
    * 设置system日志文件的最大尺寸
    * @param size 日志文件尺寸
    */ 
    public static void setMaxSystemLogFileSize(int size){
        LoggerConfig.maxSystemLogFileSize = size;
    }

    /**
    * 返回system日志的最大文件数目
    * @return int
    */    
    public static int getMaxSystemLogFileNumber(){
        return maxSystemLogFileNumber;
    }

    /**
    * 设置system日志文件的最大数目
    * @param number 日志文件数目
    */    
    public static void setMaxSystemLogFileNumber(int number){
        LoggerConfig.maxSystemLogFileNumber = number;
    }

    /**
    * 返回error日志的最大文件尺寸
    * @return int
    */      
    public static int getMaxErrorLogFileSize(){
        return maxErrorLogFileSize;
    }

    public static String getMaxErrorLogFileSizeString(){
        return new StringBuilder(String.valueOf(maxErrorLogFileSize * 1024)).append("kb").toString();
    }

    /**
    * 设置error日志文件的最大尺寸
    * @param size 日志文件尺寸
    */ 
    public static void setMaxErrorLogFileSize(int size){
        LoggerConfig.maxErrorLogFileSize = size;
    }

    /**
    * 返回error日志的最大文件数目
    * @return int
    */     
    public static int getMaxErrorLogFileNumber(){
        return maxErrorLogFileNumber;
    }

    /**
    * 设置error日志文件的最大数目
    * @param number 日志文件数目
    */     
    public static void setMaxErrorLogFileNumber(int number){
        LoggerConfig.maxErrorLogFileNumber = number;
    }  

    /**
    * 返回access日志的最大文件尺寸
    * @return int
    */      
    public static int getMaxAccessLogFileSize(){
        return maxAccessLogFileSize;
    }

    public static String getMaxAccessLogFileSizeString(){
        // With the init fallback of 10, or with the field's starting value of 10, this returns
        // "10240kb".
        return new StringBuilder(String.valueOf(maxAccessLogFileSize * 1024)).append("kb").toString();
    }

    /**
    * 设置access日志文件的最大尺寸
    * @param size 日志文件尺寸
    */ 
    public static void setMaxAccessLogFileSize(int size){
        LoggerConfig.maxAccessLogFileSize = size;
    }

    /**
    * 返回access日志的最大文件数目
    * @return int
    */     
    public static int getMaxAccessLogFileNumber(){
        return maxAccessLogFileNumber;
    }

    /**
    * 设置access日志文件的最大数目
    * @param number 日志文件数目
    */     
    public static void setMaxAccessLogFileNumber(int number){
        LoggerConfig.maxAccessLogFileNumber = number;
    }  
    
    public static int getManageLogSendSyslog() {
        // The syslog flags are plain ints returned as stored; the starting value and the init
        // fallback are both 0.
        return manageLogSendSyslog;
    }
    
    public static void setManageLogSendSyslog(int manageLogSendSyslog) {
        LoggerConfig.manageLogSendSyslog = manageLogSendSyslog;
    }
    
    public static int getSystemLogSendSyslog() {
        return systemLogSendSyslog;
    }
    
    public static void setSystemLogSendSyslog(int systemLogSendSyslog) {
        LoggerConfig.systemLogSendSyslog = systemLogSendSyslog;
    }
    
    public static int getErrorLogSendSyslog() {
        return errorLogSendSyslog;
    }
    
    public static void setErrorLogSendSyslog(int errorLogSendSyslog) {
        LoggerConfig.errorLogSendSyslog = errorLogSendSyslog;
    }
    
    public static int getAccessLogSendSyslog() {
        return accessLogSendSyslog;
    }
    
    public static void setAccessLogSendSyslog(int accessLogSendSyslog) {
        LoggerConfig.accessLogSendSyslog = accessLogSendSyslog;
    }
    
    public static String getHostIP() {
        // Returns the host text as last set by init or setHostIP, starting as an empty string.
        return hostIP;
    }
    
    
    public static void setHostIP(String hostIP) {
        LoggerConfig.hostIP = hostIP;
    }
    
    public static String getFacility() {
        return facility;
    }
    
    public static void setFacility(String facility) {
        LoggerConfig.facility = facility;
    }

    public static String getLevel() {
        // level starts as "OFF" and changes only through setLevel; init and save leave it alone,
        // and unlike the record settings it is returned as a String, not turned into a Level.
        return level;
    }

    public static void setLevel(String level) {
        LoggerConfig.level = level;
    }

    public static int getDebugLogSendSyslog() {
        return debugLogSendSyslog;
    }

    public static void setDebugLogSendSyslog(int debugLogSendSyslog) {
        LoggerConfig.debugLogSendSyslog = debugLogSendSyslog;
    }

    public static Level getSystemLogRecord() {
        // The record settings are stored as strings but returned as log4j Level objects: each call
        // hands the current string to LoggerLevel.getLevel, so a setter change shows up on the
        // next call, with no caching here.
        return LoggerLevel.getLevel(systemLogRecord);
    }

    public static void setSystemLogRecord(String systemLogRecord) {
        // Takes the string form, which is what init reads and save writes; the Level form is
        // produced only on the way out.
        LoggerConfig.systemLogRecord = systemLogRecord;
    }

    public static Level getAccessLogRecord() {
        return LoggerLevel.getLevel(accessLogRecord);
    }

    public static void setAccessLogRecord(String accessLogRecord) {
        LoggerConfig.accessLogRecord = accessLogRecord;
    }

    public static Level getManageLogRecord() {
        return LoggerLevel.getLevel(manageLogRecord);
    }

    public static void setManageLogRecord(String manageLogRecord) {
        LoggerConfig.manageLogRecord = manageLogRecord;
    }

    public static Level getDebugLogRecord() {
        return LoggerLevel.getLevel(debugLogRecord);
    }

    public static void setDebugLogRecord(String debugLogRecord) {
        LoggerConfig.debugLogRecord = debugLogRecord;
    }

    public static Level getErrorLogRecord() {
        return LoggerLevel.getLevel(errorLogRecord);
    }

    public static void setErrorLogRecord(String errorLogRecord) {
        LoggerConfig.errorLogRecord = errorLogRecord;
    }

    public static String getSystemLogLocal() {
        // The local settings have two getters: this one returns the raw string, as stored and
        // saved, and getSystemLogLocalLevel below returns it converted through
        // LoggerLevel.getLevel.
        return systemLogLocal;
    }

    public static void setSystemLogLocal(String systemLogLocal) {
        LoggerConfig.systemLogLocal = systemLogLocal;
    }

    public static String getAccessLogLocal() {
        return accessLogLocal;
    }

    public static void setAccessLogLocal(String accessLogLocal) {
    	LoggerConfig.accessLogLocal = accessLogLocal;
    }

    public static String getManageLogLocal() {
        return manageLogLocal;
    }

    public static void setManageLogLocal(String manageLogLocal) {
    	LoggerConfig.manageLogLocal = manageLogLocal;
    }

    public static String getDebugLogLocal() {
        return debugLogLocal;
    }

    public static void setDebugLogLocal(String debugLogLocal) {
    	LoggerConfig.debugLogLocal = debugLogLocal;
    }

    public static String getErrorLogLocal() {
        return errorLogLocal;
    }

    public static void setErrorLogLocal(String errorLogLocal) {
    	LoggerConfig.errorLogLocal = errorLogLocal;
    }
    
    public static String getIsDB(){
    	// isDB is stored and returned as text exactly as read or set; the starting value and the
    	// init fallback are both "0".
    	return isDB;
    }
    
    public static void setIsDB(String isDB){
    	LoggerConfig.isDB = isDB;
    }
    
    public static Level getSystemLogLocalLevel(){
    	// Converts on every call, like the record getters, so the result follows the latest
    	// setSystemLogLocal or init.
    	return  LoggerLevel.getLevel(systemLogLocal);
    }
    
    public static Level getAccessLogLocalLevel(){
    	return  LoggerLevel.getLevel(accessLogLocal);
    }
    
    public static Level getManageLogLocalLevel(){
    	return  LoggerLevel.getLevel(manageLogLocal);
    }
    
    public static Level getDebugLogLocalLevel(){
    	return  LoggerLevel.getLevel(debugLogLocal);
    }
    
    public static Level getErrorLogLocalLevel(){
    	return  LoggerLevel.getLevel(errorLogLocal);
    }
}
