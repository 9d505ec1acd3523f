package org.telnotro.module.ons.v2.mount;

import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.SendResult;

import org.telnotro.core.util.uLogger;
import org.telnotro.module.ons.v2.source.register.ProducerConn;

public class ONSUtil {
	
	static uLogger logger = new uLogger(ONSUtil.class.getName());
	
	/**
	 * 使用默认的路由规则发送message,tag等于护送到消费端的tag,
	 * @param tag
	 * @param message
	 * @return
	 * @throws Exception
	 */
	public static String send(String tag,final String message)
            throws Exception{
		
		// The tag doubles as the sharding key, and the empty message key means no key is set.
		return send(ONSStart.TOPIC_DEFAULT,tag,tag,"",message);
		
	}
	
	/** 
	 * 使用自定义规则发送message
	 * @param topic
	 * @param tag
	 * @param sharding_key
	 * @param message_key
	 * @param message
	 * @return
	 * @throws Exception
	 */
    public static String send(String topic,String tag,String sharding_key,String message_key,String message)
            throws Exception {  
    	
    	// Stays "" when the send returns no result.
    	String message_id="";
			
        // topic is the alias of the topic.<alias>.* settings: it picks the topic name and the producer.
        //消息体只能是字节数组，RocketMQ不负责对消息序列化
        Message msg = new Message(ONSStart.getTopic(topic).getTopic_name()/* Topic */,  
                tag/* Tag */,  
                message.getBytes("UTF-8")/* Message Body */  
        );  
     // 设置代表消息的业务关键属性，请尽可能全局唯一。  
        // 以方便您在无法正常收到消息情况下，可通过 ONS Console 查询消息并补发。  
        // 示例：(订单 Id )  
        if(message_key != null && !"".equals(message_key))
        	msg.setKey(message_key);
        // 发送消息，只要不抛异常即为成功  
        SendResult result = ProducerConn.getProducer(topic).send(msg,sharding_key);  
        if(result != null){
        	message_id = result.getMessageId();
        	logger.info("ONSUtil.send success! Topic:"+topic+"\ttag:"+tag+"\tsharding_key:"+sharding_key+"\tmessage_key:"+message_key+"\tmsgid:"+message_id);
        }
          
        return message_id;
    }  
    
    /**
     * Starts one new thread per call; the message id is dropped and any failure is only printed.
     */
    public static void send_asyn(final String topic,final String tag,final String sharding_key,final String message_key,final String message){
    	new Thread(new Runnable(){
			public void run() {
				try {
					send(topic,tag,sharding_key,message_key,message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
    	}).start();
    }
}
