/*
 * Unchecked exception carrying a message and optionally a cause, so callers need not declare it.
 */
package org.telnotro.core.bean;

/**
 * WDK运行异常（非受检异常）
 */
public class WDKException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WDKException(String message) {
		super(message);
	}

	public WDKException(String message, Throwable cause) {
		super(message, cause);
	}
}
