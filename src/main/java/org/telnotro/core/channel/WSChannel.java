/*
 * Passes an input string to WSProcess and returns its result, logging both to the logger and
 * stdout.
 */
package org.telnotro.core.channel;

import java.util.concurrent.atomic.AtomicInteger;

import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.channel.ws.WSProcess;

public class WSChannel {
	public static WDKLogger logger = new WDKLogger(WSChannel.class.getName());
	public static AtomicInteger _count = new AtomicInteger();

	public String process(String instr) {
		logger.debug("WSChannel instr=" + instr);
		System.out.println("WSChannel instr=" + instr);
		// _count holds the number of calls in progress; the finally block decrements it even when
		// WSProcess throws.
		_count.incrementAndGet();
		String outstr;
		try {
			//业务处理 开始
			outstr = new WSProcess().process(instr);
		} finally {
			_count.decrementAndGet();
		}
		logger.debug("WSChannel outstr=" + outstr);
		System.out.println("WSChannel outstr=" + outstr);
		return outstr;
	}

}
