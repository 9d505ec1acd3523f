/*
 * Hands the input string to WSHSFProcess and returns its result unchanged, writing input and
 * output to the debug log and stdout.
 */
package org.telnotro.core.channel;

import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.channel.ws.WSHSFProcess;

public class WSHSFChannel {
	public static WDKLogger logger = new WDKLogger(WSHSFChannel.class.getName());
	public static int _count = 0;

	public String process(String instr) {
		logger.debug("WSHSFChannel instr=" + instr);
		System.out.println("WSHSFChannel instr=" + instr);

		//业务处理 开始
		String outstr = new WSHSFProcess().process(instr);

		logger.debug("WSHSFChannel outstr=" + outstr);
		System.out.println("WSHSFChannel outstr=" + outstr);
		return outstr;
	}

}
