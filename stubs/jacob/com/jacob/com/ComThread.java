/*
 * Stand-in for JACOB + Microsoft Word COM automation (stubs/jacob), working on .docx files through
 * Apache POI. Word is not installed on these machines; this holds only what uWordUtil uses.
 *
 * ComThread: JACOB enters and leaves COM on the calling thread. The stand-in's Word objects are
 * plain Java objects with no COM apartment behind them, so there is nothing to enter or leave.
 */
package com.jacob.com;

public class ComThread {

	private ComThread() {
	}

	/** Enters COM as a single-threaded apartment on this thread: nothing to do here. */
	public static void InitSTA() {
	}

	/** Leaves COM on this thread: nothing to do here. */
	public static void Release() {
	}
}
