/*
 * Starts the mark (trace-record) module by loading its WQL definitions and subscribing a message
 * consumer for the mark tag. Each received message body is parsed from JSON into a WDKMarkBean and
 * then stored through the UWDKMARK0001 statement.
 */
package org.telnotro.module.mark.mount;

import com.aliyun.openservices.ons.api.Action;
import com.aliyun.openservices.ons.api.ConsumeContext;
import com.aliyun.openservices.ons.api.Message;

import java.nio.charset.StandardCharsets;

import net.sf.json.JSONObject;

import org.telnotro.WDK;
import org.telnotro.core.base.BaseMount;
import org.telnotro.core.spring.dynamic.SpringDynaRegister;
import org.telnotro.core.wql.WQL;
import org.telnotro.module.mark.source.bean.WDKMarkBean;
import org.telnotro.module.ons.source.consumer.WDKOnsConsumerContainer;
import org.telnotro.module.ons.source.consumer.WDKOnsConsumerListener;

public class MarkStart extends BaseMount {
	
	public static String ONS_Consumer_ID="CID_eap_imp_mark";
	public static final String ONS_TAG_Mark="wdk.mark";
	
	@Override
	public void start() throws Exception {
		// The WQL definitions are registered before the consumer starts, so UWDKMARK0001 can be
		// found when the first message arrives.
		SpringDynaRegister.registerWQL("org/telnotro/module/mark/mount/wql");
		// The hard-coded default consumer ID is replaced by the configured one before it is used.
		ONS_Consumer_ID = WDK.getProperties("ons.consumer.mark");
		
		new WDKOnsConsumerContainer(ONS_Consumer_ID, MarkStart.ONS_TAG_Mark, new WDKOnsConsumerListener(){
			@Override
			public Action consume(Message message, ConsumeContext context) {
				// MarkUtil sends the body as UTF-8.
				String strmark = new String(message.getBody(), StandardCharsets.UTF_8);
				JSONObject jmark = JSONObject.fromObject(strmark);
				WDKMarkBean wmb = new WDKMarkBean();
				wmb.parseJSON(jmark);
				try {
					// The bean's six fields become statement parameters, together with flag set to
					// "1".
					WQL.getWO("UWDKMARK0001").addParam("flag", "1").addParamMap(wmb.toMap()).process();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The message is committed even when the insert threw, so a message whose save
				// failed is not consumed again.
				return Action.CommitMessage;
			}
			
		}).process();
	}
}
