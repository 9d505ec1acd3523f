package org.telnotro.module.ons.source.producer;

import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.ONSFactory;
import com.aliyun.openservices.ons.api.PropertyKeyConst;
import com.aliyun.openservices.ons.api.SendResult;
import com.aliyun.openservices.ons.api.order.OrderProducer;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import org.telnotro.WDKCore;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.util.uPropeReader;

/**
 * 阿里ONS服务
 */
@Deprecated
public class WDKOnsExecuter {

	static WDKLogger logger = new WDKLogger(WDKOnsExecuter.class.getName());//日志体系
	/**
	 * One producer per producer_id, keys and address, shared by the instances with those settings.
	 */
	private static HashMap<String,OrderProducer> producers = new HashMap<String,OrderProducer>();//物理连接实例
	private OrderProducer producer;//本实例所用的连接
	
	//默认配置信息
	private String producer_id;//生产者ID
	private String app_key;//密钥信息
	private String app_secret;//密钥信息
	private String addr;//接入点
	
	//消息基础信息
	private String topic;//主题
	private String tag;//标签
	private String message_key;//消息唯一标识
	private String sharding_key;//消息分片键，相同键的消息将会被分配到同一个队列；空串或者null，消息会被轮询到所有队列。
	private String message;//消息内容
	
	/**
	 * 创建消息实体对象
	 * @param producer_id
	 * @param app_key
	 * @param app_secret
	 * @param addr
	 * @param topic
	 * @param tag
	 * @param message_key
	 * @param sharding_key
	 * @param message
	 */
	private void init(String producer_id,String app_key, String app_secret, String addr, String topic, String tag, String message_key, String sharding_key, String message) throws Exception{
		//验证必要参数
		if(tag==null||"".equals(tag))throw new Exception("tag必须指定，不能为空");
		//默认配置信息
		HashMap<String,String> props = WDKCore.Prop_WDK;
		// Held only in a local, so the wdk file is read again on each init while WDKCore.Prop_WDK
		// is empty.
		if(props.keySet().size()==0) props = uPropeReader.readAll("wdk");
		//初始化模块默认配置
		if(producer_id==null||"".equals(producer_id))producer_id=props.get("ons.producer_id");
		if(app_key==null||"".equals(app_key))app_key=props.get("ons.app_key");
		if(app_secret==null||"".equals(app_secret))app_secret=props.get("ons.app_secret");
		if(addr==null||"".equals(addr))addr=props.get("ons.addr");
		if(topic==null||"".equals(topic))topic=props.get("ons.topic");
		if(tag==null||"".equals(tag))tag="";
		if(message_key==null||"".equals(message_key))message_key="";
		
		//设置实体属性信息
		this.producer_id = producer_id;
		this.app_key = app_key;
		this.app_secret = app_secret;
		this.addr = addr;
		this.topic = topic;
		this.tag = tag;
		this.message_key = message_key;//自定义消息唯一标识
		this.sharding_key = sharding_key;
		this.message = message;
		//初始化生产者配置
		this.producer = initProducer(this.producer_id,this.app_key,this.app_secret,this.addr);
	}
	
	/**
	 * 初始化消息生产者
	 * @param producer_id
	 * @param app_key
	 * @param app_secret
	 * @param addr
	 */
	public static synchronized OrderProducer initProducer(String producer_id, String app_key, String app_secret, String addr) throws Exception{
		// Errors are logged at debug level and rethrown. If creation fails, no producer is kept for
		// these settings and the next instance tries again.
		String key = producer_id+"\n"+app_key+"\n"+app_secret+"\n"+addr;
		OrderProducer producer = producers.get(key);
		try{
    		if(producer==null){
    			Properties producerProperties = new Properties();
    	        producerProperties.setProperty(PropertyKeyConst.ProducerId, producer_id);
    			// AccessKey 阿里云身份验证，在阿里云服务器管理控制台创建
    	        producerProperties.setProperty(PropertyKeyConst.AccessKey, app_key); 
    	        // SecretKey 阿里云身份验证，在阿里云服务器管理控制台创建
    	        producerProperties.setProperty(PropertyKeyConst.SecretKey, app_secret);
    	        //设置 TCP 接入域名
    	        producerProperties.setProperty(PropertyKeyConst.ONSAddr,	addr);
    	        // 顺序消息示例初始化 OrderProducer，一个应用里面一个Producer实例即可
    			producer = ONSFactory.createOrderProducer(producerProperties);
    			producer.start();
    			producers.put(key, producer);
    			logger.debug("消息发送实例首次创建，启动结束");
    		}else{
    			// A closed producer cannot start again, so a new one is created with this call's settings.
    			if(producer.isClosed()){
	    			logger.debug("消息发送实例已关闭，将重新创建……");
	    			producers.remove(key);
	    			return initProducer(producer_id, app_key, app_secret, addr);
	    		}
    		}
		}catch(Exception ex){
			logger.debug("消息发送实例启动异常："+ex.getMessage());
			throw ex;
		}
		return producer;
	}
	
	/**
	 * 扩展构造函数（自定义所有配置信息，包括:终端标识、ak、as、服务地址、主题、标签、消息标识、业务数据）
	 * @param producer_id
	 * @param app_key
	 * @param app_secret
	 * @param addr
	 * @param topic
	 * @param tag
	 * @param message_key
	 * @param sharding_key
	 * @param message
	 * @throws Exception 
	 */
	public WDKOnsExecuter(String producer_id,String app_key, String app_secret, String addr, String topic, String tag, String message_key, String sharding_key, String message) throws Exception{
		init(producer_id,app_key,app_secret,addr,topic,tag,message_key,sharding_key,message);
	}
	
	/**
	 * 简化构造函数（采用默认配置信息，包括:分区键值、消息内容）
	 * @param tag
	 * @param sharding_key
	 * @param message
	 * @throws Exception 
	 */
	public WDKOnsExecuter(String tag, String sharding_key, String message) throws Exception{
		// Empty strings select the ons.* defaults. message_key becomes "", so send sets no key.
		init("","","","","",tag,"",sharding_key,message);
	}

	/**
	 * 发送消息，返回messageID，空串为未取得发送结果
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public String send() throws UnsupportedEncodingException{
		String message_id = "";
		System.out.println("Producer Started");
            // The body is the UTF-8 encoding of message.
            Message msg = new Message(
            		topic,                  // 消息主题
            		tag,                    // 消息标签
            		message.getBytes("UTF-8"));    // 消息内容

            // 设置代表消息的业务关键属性，请尽可能全局唯一，以方便您在无法正常收到消息情况下，可通过阿里云服务器管理控制台查询消息并补发
            if(message_key!=null&&!"".equals(message_key)){
            	msg.setKey(message_key);
            }
            
            // 发送消息，只要不抛异常就是成功
            SendResult result = producer.send(msg,sharding_key);
            // When the result is null, message_id stays "", which the javadoc defines as no send
            // result.
            if (result != null) {
            	message_id = result.getMessageId();
                logger.debug(new Date() + " Send mq message success! Topic is:" + topic + " msgId is: " + result.getMessageId());
            }
		return message_id;
	}
	
}
