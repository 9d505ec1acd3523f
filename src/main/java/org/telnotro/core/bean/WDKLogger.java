/*
 * Wraps uLogger: debug, info and warn pass straight through, both error overloads log and then
 * throw WDKException, and errorWithNoException only logs.
 */
package org.telnotro.core.bean;

import org.telnotro.core.util.uLogger;

/**
 * WDK日志：error 记录后抛出 WDKException，errorWithNoException 只记录
 */
public class WDKLogger {

	private uLogger logger;

	public WDKLogger(String name) {
		logger = new uLogger(name);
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

	public void error(String msg) {
		logger.errorWithNoException(msg);
		throw new WDKException(msg);
	}

	public void error(Exception e) {
		logger.errorWithNoException(e);
		// The cause is kept, so the original stack trace travels with the thrown WDKException; its
		// message may be null.
		throw new WDKException(e.getMessage(), e);
	}

	public void errorWithNoException(String msg) {
		logger.errorWithNoException(msg);
	}

	public void errorWithNoException(Throwable e) {
		logger.errorWithNoException(e);
	}
}
