/*
 * Classifies the running OS by substring checks on the lower-cased os.name, which is read once
 * when the class loads.
 */
package org.telnotro.extend.secure.hardware;

/**
 * 操作系统类型
 */
public class OSinfo {

	private static final String OS = System.getProperty("os.name").toLowerCase();

	public static boolean isWindows() {
		return OS.contains("windows");
	}

	public static boolean isLinux() {
		return OS.contains("linux");
	}
}
