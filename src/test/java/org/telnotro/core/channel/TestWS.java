package org.telnotro.core.channel;

import org.telnotro.core.base.BaseWS;
import org.telnotro.core.spring.annotation.WDKWebService;

/** Test web-service handler behind services/WSChannel, route method test.ws. */
@WDKWebService(name = "test.ws")
public class TestWS extends BaseWS {

	@Override
	public String process(String instr) {
		return "handled " + instr.length();
	}
}
