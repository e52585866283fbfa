package cn.com.brivotia.IDCard.common.util;

import java.io.PrintWriter;
import java.util.Date;

/**
 * 
 * <p>
 * Description: 日志文件生成器
 * </p>
 * 
 */
public class LoggerWriter {

	/**
	 * 日志文件句柄
	 */
	PrintWriter log = null;

	/**
	 * 构造函数
	 * 
	 * @param writer
	 *            PrintWriter object
	 */
	public LoggerWriter(PrintWriter writer) {
		log = writer;
	}

	/**
	 * 记录日志
	 * 
	 * @param message
	 *            String 日志内容
	 */
	public synchronized void write(String message) {
		// A null writer makes every write a no-op.
		if (log == null)
			return;
		
		String time = DateTimeUtil
				.formatDate(new Date());
    	
		String thread = Thread.currentThread().getName();
		
		// One line per entry: time, thread, message. Flushed at once so entries reach the file
		// without a close.
		log.println(time+" "+thread+" "+message);
		log.flush();
	}

	/**
	 * 记录日志
	 * 
	 * @param message
	 *            String 日志描述
	 * @param throwable
	 *            Throwable 记录异常内容
	 */
	public synchronized void write(String message, Throwable throwable) {
		if (log == null)
			return;
		// Locks are reentrant, so message and trace stay together with no other thread's entry
		// between.
		write(message);
		throwable.printStackTrace(log);
		log.flush();
	}
}
