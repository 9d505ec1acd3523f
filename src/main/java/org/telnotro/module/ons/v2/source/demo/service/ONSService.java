package org.telnotro.module.ons.v2.source.demo.service;

import org.telnotro.core.bean.ServiceResultBean;
import org.telnotro.core.env.context.ServiceContext;
import org.telnotro.core.spring.annotation.WDKService;

/**
 * Registered under the service name "service.wdk.ons"; the target attribute names the implementing
 * class, so renaming ONSServiceImpl requires updating this string.
 */
@WDKService(name="service.wdk.ons" , target="org.telnotro.module.ons.v2.source.demo.service.ONSServiceImpl" , group="wdk")
public interface ONSService {

	
	/**
	 * 正常消息投递，由单一tag单独，没有分区消息键
	 * @param ctx
	 * @param tag
	 * @param message
	 * @return
	 */
	public ServiceResultBean test_send_normal(ServiceContext ctx , String tag , String message);
	
	/**
	 * 正常消息投递，由分区指定分区，但没有分区消息键
	 * @param ctx
	 * @param topic  设置指定主题
	 * @param tag
	 * @param sharding_key
	 * @param message_key
	 * @param message 
	 * @return
	 */
	public ServiceResultBean test_send_normal2(ServiceContext ctx , String topic , String tag , String sharding_key, String message_key, String message);
	
}
