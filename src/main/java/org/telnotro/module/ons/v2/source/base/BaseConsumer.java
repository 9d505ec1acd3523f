/*
 * Wraps a subclass's process() as an ONS message listener. consume() runs it and turns a thrown
 * exception or a null result into ReconsumeLater. Unless the bound ConsumerScanBean's log level is
 * "0", it also writes a row to wdk_ons_log on a new thread. init() must bind the bean before the
 * first message, because consume() reads it in its finally block and a null bean throws there.
 */
package org.telnotro.module.ons.v2.source.base;

import com.aliyun.openservices.ons.api.Action;
import com.aliyun.openservices.ons.api.ConsumeContext;
import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.MessageListener;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.telnotro.WDK;
import org.telnotro.core.wql.core.bean.WQLObject;
import org.telnotro.module.ons.v2.source.bean.ConsumerScanBean;

public abstract class BaseConsumer implements MessageListener {  
      
    protected static Action CommitAction = Action.CommitMessage;  
    protected static Action ReconsumeLater = Action.ReconsumeLater;  
    
    protected String uuid = new String();
    
    /**
     * Each instance gets its own id from WDK.getUUID(), replacing the empty string set at the
     * field.
     */
    public BaseConsumer(){
    	uuid = WDK.getUUID();
    }
    
    public void init(ConsumerScanBean csb){
    	this.csb = csb;
    }
    
    private ConsumerScanBean csb;
    
    public Action consume(Message message, ConsumeContext context) {  
    	
    	Action act = null;
    	
    	try {
    		// An exception here leaves act null, which is logged and returned as ReconsumeLater.
    		act = process(message,context);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			final String message_id = message.getMsgID();  
	    	// ONSUtil sends the body as UTF-8.
	    	final String message_content = new String(message.getBody(), StandardCharsets.UTF_8);
	    	
	    	// Computed before the thread starts, so the logged result matches the Action that
	    	// consume() returns.
	    	String act_result = act==null?Action.ReconsumeLater.toString():act.toString();
	    	
			final ConsumerScanBean fcsb = csb;
			
			if(csb.enableLog()){
				//insert log
				 new Thread(new Runnable(){
					public void run() {
						HashMap<String,String> values = new HashMap<String,String>();
						values.put("msg_uuid", WDK.getUUID());
						values.put("message_id", message_id);
						
						values.put("topic_name", fcsb.getTopic());
						values.put("producer_id", "");
						values.put("producer_class", "");
						
						values.put("consumer_id", fcsb.getConsumer_id());
						values.put("consumer_class", fcsb.getConsumer_class());
						
						values.put("ons_tag", "consumer");
						values.put("sharding_key", csb.getSharding_key());
						values.put("ons_type", "consumer");
						
						values.put("is_transation", "0");
						// Only log level "2" stores the body; level "1" or any other value except
						// "0" logs the row with empty content.
						if("2".equals(fcsb.getLog_level()))
							values.put("ons_content", message_content);
						else
							values.put("ons_content", "");
						
						// Taken when the thread runs, so it records the log time after processing,
						// not when the message arrived.
						values.put("send_dt", WDK.getDateTime());
						values.put("send_result", act_result);
						
						values.put("recv_dt", "");
						values.put("recv_resp_dt", "");
						values.put("recv_resp_result", "");
						
						values.put("tran_recv_dt", "");
						values.put("tran_recv_resp_dt", "");
						values.put("tran_recv_resp_result", "");
						
						// Runs off the listener thread, so a failing insert does not change the
						// Action already returned.
						WQLObject.getWQLObject("wdk_ons_log").insert(values);
								
					}
				 }).start();
			}
		}
    	
    	// The client would take a null as consumed, so the message would not come again.
    	return act==null?ReconsumeLater:act;
    }  
    
    public String getUUID() {
		return uuid;
	}
    
    /** 
     * 消费处理 
     *  
     * @param message 
     * @param context 
     * @return 
     */  
    public abstract Action process(Message message,ConsumeContext context);
    
}
