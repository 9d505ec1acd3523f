/*
 * Records one user action by building an EagleEyeUBABean from the given fields, serialising it to
 * JSON and publishing that text as a message through WDKOnsExecuter.
 */
package org.telnotro.module.eagleeye;

import org.telnotro.module.eagleeye.uba.source.EagleEyeUBABean;
import org.telnotro.module.ons.source.producer.WDKOnsExecuter;

public class EagleEyeUtil
{
  public static final String TYPE_Page_In = "page_in";
  public static final String TYPE_Page_Out = "page_out";
  public static final String TYPE_Button = "button";
  
  public static String addUBA(String type, String account_id, String target_id, String target_name, String result, String desc)
    throws Exception
  {
    EagleEyeUBABean eeub = new EagleEyeUBABean(
      type, 
      account_id, 
      target_id, 
      target_name, 
      result, 
      desc);
    
    String tag = "";
    String sharding_key = "";
    // The bean's toString is its JSON form, which is the body the consumer in EagleEyeUBAStart
    // parses back.
    String message = eeub.toString();
    String message_id = new WDKOnsExecuter(tag, sharding_key, message).send();
    
    return message_id;
  }
}
