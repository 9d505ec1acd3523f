/*
 * Test implementation of the echo service. echo puts the text and the context's trace id into a
 * result JSON inside a ServiceResultBean, and upper returns the text in upper case.
 */
package org.telnotro.core.pattern;

import net.sf.json.JSONObject;

import org.telnotro.core.base.BaseService;
import org.telnotro.core.bean.ServiceResultBean;
import org.telnotro.core.env.context.ServiceContext;

public class EchoServiceImpl extends BaseService implements EchoService {

	@Override
	public ServiceResultBean echo(ServiceContext ctx, String text) {
		JSONObject result = new JSONObject();
		result.put("text", text);
		// ctx is dereferenced directly, so a caller passing null relies on the service layer to
		// supply a context.
		result.put("traceid", ctx.getTraceid());
		ServiceResultBean srb = new ServiceResultBean();
		srb.addJSON("result", result);
		return srb;
	}

	@Override
	public String upper(String text) {
		return text.toUpperCase();
	}
}
