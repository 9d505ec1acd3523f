/*
 * Configures the log4j root logger from settings and wraps a named log4j Logger. Each line carries
 * the current thread's trace id from the MDC, which setTraceId fills.
 */
package org.telnotro.core.util;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * 日志工具（log4j 1.x）
 */
public class uLogger {

	/**
	 * %X{traceid} prints the MDC value stored by setTraceId, or nothing when the thread has none.
	 */
	private static final String PATTERN = "%d{yyyy-MM-dd HH:mm:ss} [%p] [%X{traceid}] %c - %m%n";

	private Logger logger;

	public uLogger(String name) {
		logger = Logger.getLogger(name);
	}

	/**
	 * 初始化根日志：type 为 size 时按大小滚动（maxsize、maxindex），否则按天滚动；
	 * out_console 为 1/true 时同时输出到控制台
	 */
	public static void initLogger(String type, String level, String dir, String file, String days,
			String maxsize, String maxindex, String out_console) throws IOException {
		Logger root = Logger.getRootLogger();
		// Existing appenders are removed first, so calling initLogger again replaces the outputs
		// instead of duplicating every line.
		root.removeAllAppenders();
		// An unrecognised or null level falls back to INFO.
		root.setLevel(Level.toLevel(level, Level.INFO));
		PatternLayout layout = new PatternLayout(PATTERN);
		// E.g. dir "logs" and file "app.log" give logs/app.log on Unix.
		String path = dir + File.separator + file;
		FileAppender appender;
		if ("size".equalsIgnoreCase(type)) {
			RollingFileAppender rolling = new RollingFileAppender(layout, path, true);
			// A null or empty setting keeps log4j's defaults for file size and backup count.
			if (maxsize != null && !"".equals(maxsize)) {
				rolling.setMaxFileSize(maxsize);
			}
			if (maxindex != null && !"".equals(maxindex)) {
				// A non-numeric maxindex throws NumberFormatException.
				rolling.setMaxBackupIndex(Integer.parseInt(maxindex));
			}
			appender = rolling;
		} else {
			// Rolls the file once a day, renaming the previous file with a .yyyy-MM-dd suffix.
			appender = new DailyRollingFileAppender(layout, path, "'.'yyyy-MM-dd");
		}
		appender.setEncoding("UTF-8");
		// The encoding is set before activateOptions, which opens the file, so the writer uses
		// UTF-8.
		appender.activateOptions();
		root.addAppender(appender);
		if ("1".equals(out_console) || "true".equalsIgnoreCase(out_console)) {
			// Console output uses the same layout, so it shows the trace id too.
			root.addAppender(new ConsoleAppender(layout));
		}
	}

	public static void setLevel(String name, Level level) {
		Logger.getLogger(name).setLevel(level);
	}

	/**
	 * 设置当前线程的跟踪号（日志中的 traceid）
	 */
	public static void setTraceId(String traceid) {
		// MDC values belong to the calling thread, so other threads keep their own ids; a pooled
		// thread keeps its last id until it is set again.
		MDC.put("traceid", traceid);
	}

	public void debug(String msg) {
		logger.debug(msg);
	}

	public void info(String msg) {
		logger.info(msg);
	}

	public void warn(String msg) {
		logger.warn(msg);
	}

	public void errorWithNoException(String msg) {
		logger.error(msg);
	}

	public void errorWithNoException(Throwable e) {
		// Logs the exception's message together with its stack trace; the message itself may be
		// null.
		logger.error(e.getMessage(), e);
	}
}
