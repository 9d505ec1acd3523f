package org.telnotro.core.channel;

import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.channel.ws.WSHSFProcess;

public class WSHSFChannel {
	public static WDKLogger logger = new WDKLogger(WSHSFChannel.class.getName());
	public static int _count = 0;
	//日志中隐去报文里的密码
	private static final String PWD = "account_pwd=\"[^\"]*\"";

	public String process(String instr) {
		String logstr = String.valueOf(instr).replaceAll(PWD, "account_pwd=\"***\"");
		logger.debug("WSHSFChannel instr=" + logstr);
		System.out.println("WSHSFChannel instr=" + logstr);

		//业务处理 开始
		String outstr = new WSHSFProcess().process(instr);

		logstr = String.valueOf(outstr).replaceAll(PWD, "account_pwd=\"***\"");
		logger.debug("WSHSFChannel outstr=" + logstr);
		System.out.println("WSHSFChannel outstr=" + logstr);
		return outstr;
	}

}
