package org.telnotro.core.channel;

import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.channel.ws.WSProcess;

public class WSChannel {
	public static WDKLogger logger = new WDKLogger(WSChannel.class.getName());
	public static int _count = 0;

	public String process(String instr) {
		logger.debug("WSChannel instr=" + instr);
		System.out.println("WSChannel instr=" + instr);
		_count++;
		//业务处理 开始
		String outstr = new WSProcess().process(instr);
		_count--;
		logger.debug("WSChannel outstr=" + outstr);
		System.out.println("WSChannel outstr=" + outstr);
		return outstr;
	}

}
