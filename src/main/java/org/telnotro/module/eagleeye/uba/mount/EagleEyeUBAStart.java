/*
 * On start, registers this module's WQL definitions and subscribes a listener to the message queue
 * under the consumer id read from configuration. Each message body is parsed as JSON into an
 * EagleEyeUBABean, and the bean's fields are passed as parameters to a WQL write operation. The
 * WQL registration comes first so the listener's write can find its definitions once messages
 * arrive.
 */
package org.telnotro.module.eagleeye.uba.mount;

import com.aliyun.openservices.ons.api.Action;
import com.aliyun.openservices.ons.api.ConsumeContext;
import com.aliyun.openservices.ons.api.Message;

import net.sf.json.JSONObject;

import org.telnotro.WDK;
import org.telnotro.core.base.BaseMount;
import org.telnotro.core.spring.dynamic.SpringDynaRegister;
import org.telnotro.core.wql.WQL;
import org.telnotro.module.eagleeye.uba.source.EagleEyeUBABean;
import org.telnotro.module.ons.source.consumer.WDKOnsConsumerContainer;
import org.telnotro.module.ons.source.consumer.WDKOnsConsumerListener;

public class EagleEyeUBAStart
  extends BaseMount
{
  /**
   * Static and filled in by start from the "ons.consumer.eagleeye.uba" property, so it stays empty
   * until start has run.
   */
  public static String ONS_Consumer_ID = "";
  public static final String ONS_TAG_UBA = "";
  
  public void start()
    throws Exception
  {
    SpringDynaRegister.registerWQL("org/telnotro/module/eagleeye/uba/mount/wql");
    
    ONS_Consumer_ID = WDK.getProperties("ons.consumer.eagleeye.uba");
    
    new WDKOnsConsumerContainer(ONS_Consumer_ID, "", 
      new WDKOnsConsumerListener()
      {
        public Action consume(Message message, ConsumeContext context)
        {
          try
          {
            System.out.println("" + new String(message.getBody()));
            
            String struba = new String(message.getBody());
            JSONObject juba = JSONObject.fromObject(struba);
            EagleEyeUBABean uba = new EagleEyeUBABean();
            uba.parseJSON(juba);
            
            // The bean's map supplies the parameter names and values, alongside a fixed flag of
            // "1".
            WQL.getWO("").addParam("flag", "1").addParamMap(uba.toMap()).process();
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          // The message is committed even after an exception, so a body that failed to parse or
          // store is acknowledged and not delivered again.
          return Action.CommitMessage;
        }
        
      })
      .process();
  }
}
