/*
 * Demo ONS publisher: both methods end in a single ONSUtil.send call and report the returned
 * message id, or the failure text, through a ServiceResultBean.
 */
package org.telnotro.module.ons.v2.source.demo.service;

import net.sf.json.JSONObject;

import org.telnotro.core.base.BaseService;
import org.telnotro.core.bean.ServiceResultBean;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.env.context.ServiceContext;
import org.telnotro.module.ons.v2.mount.ONSStart;
import org.telnotro.module.ons.v2.mount.ONSUtil;

public class ONSServiceImpl extends BaseService implements ONSService {

	public static WDKLogger logger = new WDKLogger(ONSServiceImpl.class.getName());
	
	@Override
	public ServiceResultBean test_send_normal(ServiceContext ctx, String tag, String message) {
		// The tag doubles as the sharding key and the message key is empty, so tag "pay" is sent
		// to TOPIC_DEFAULT with sharding key "pay".
		return test_send_normal2(ctx, ONSStart.TOPIC_DEFAULT, tag, tag, "", message);
	}

	/**
	 * Sends through ONSUtil; the result carries message_id, a failure carries the error.
	 */
	@Override
	public ServiceResultBean test_send_normal2(ServiceContext ctx, String topic, String tag, String sharding_key, String message_key, String message) {
		ServiceResultBean srb = new ServiceResultBean();
		try {
			JSONObject result = new JSONObject();
			result.put("message_id", ONSUtil.send(topic, tag, sharding_key, message_key, message));
			srb.addJSON("result", result);
		} catch (Exception e) {
			logger.errorWithNoException("ONS消息发送失败：" + e.getMessage());
			srb.setFailure();
			// String.valueOf turns a null exception message into the text "null" instead of
			// passing null on.
			srb.setDesc(String.valueOf(e.getMessage()));
		}
		return srb;
	}

}
