package org.telnotro.module.ons.v2.source.demo.service;

import org.telnotro.core.base.BaseService;
import org.telnotro.core.bean.ServiceResultBean;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.env.context.ServiceContext;

public class ONSServiceImpl extends BaseService implements ONSService {

	public static WDKLogger logger = new WDKLogger(ONSServiceImpl.class.getName());
	
	/**
	 * Returns a new ServiceResultBean without reading ctx, tag or message.
	 */
	@Override
	public ServiceResultBean test_send_normal(ServiceContext ctx, String tag, String message) {
		ServiceResultBean srb = new ServiceResultBean();
		return srb;
	}

	/**
	 * Callers receive null here rather than a result bean, so they must check before use.
	 */
	@Override
	public ServiceResultBean test_send_normal2(ServiceContext ctx, String topic, String tag, String sharding_key, String message_key, String message) {
		return null;
	}

}
