package org.telnotro.module.ons.source.consumer;

import com.aliyun.openservices.ons.api.Consumer;
import com.aliyun.openservices.ons.api.ONSFactory;
import com.aliyun.openservices.ons.api.PropertyKeyConst;
import com.aliyun.openservices.ons.api.PropertyValueConst;

import java.util.HashMap;
import java.util.Properties;

import org.telnotro.WDKCore;
import org.telnotro.core.util.uPropeReader;

/**
 * Holds consumer settings until process is called. Null or empty arguments fall back to ons.*
 * entries in the wdk configuration, except tag, which must be given.
 */
@Deprecated
public class WDKOnsConsumerContainer {

	private String message_model = PropertyValueConst.CLUSTERING;//消息模式，一般用集群
	//配置
	private String consumer_id = "";
	private String app_key = "";
	private String app_secret = "";
	private String addr = "";
	
	/**
	 * 监听主体、标签、侦听器
	 */
	private String topic = "";//主体
	private String tag = "";//标签，用来分组
	private WDKOnsConsumerListener listener = null;//侦听器

	/**
	 * 扩展构造函数（自定义消息模式）
	 * 	MessageModel: 设置消息消费模式，支持以下两种
	 * 	MessageModel.BROADCASTING
	 * 	MessageModel.CLUSTERING 默认是集群模式。
	 * @param message_model
	 * @param consumer_id
	 * @param app_key
	 * @param app_secret
	 * @param addr
	 * @param topic
	 * @param tag
	 * @param listener
	 * @throws Exception
	 */
	public WDKOnsConsumerContainer(String message_model,String consumer_id,String app_key, String app_secret, String addr, String topic, String tag, WDKOnsConsumerListener listener) throws Exception{
		init(message_model, consumer_id, app_key, app_secret, addr, topic, tag, listener);
	}
	
	/**
	 * 简化构造函数1（采用默认配置信息，包括:终端标识、ak、as、服务地址、监听主体）
	 * @param consumer_id
	 * @param tag
	 * @param listener
	 * @throws Exception 
	 */
	public WDKOnsConsumerContainer(String consumer_id,String tag,WDKOnsConsumerListener listener) throws Exception{
		// Empty strings select the defaults: message model becomes CLUSTERING and topic comes from
		// ons.topic.
		init("",consumer_id,"","","","",tag,listener);
	}
	
	/**
	 * 简化构造函数2（采用默认配置信息、自定义消息模式，包括:终端标识、ak、as、服务地址、监听主体）
	 * @param message_model
	 * @param consumer_id
	 * @param tag
	 * @param listener
	 * @throws Exception 
	 */
	public WDKOnsConsumerContainer(String message_model, String consumer_id,String tag,WDKOnsConsumerListener listener) throws Exception{
		init(message_model,consumer_id,"","","","",tag,listener);
	}
	
	/**
	 * 初始化监听服务
	 * @param message_model
	 * @param consumer_id
	 * @param app_key
	 * @param app_secret
	 * @param addr
	 * @param topic
	 * @param tag
	 * @param listener
	 */
	private void init(String message_model,String consumer_id,String app_key, String app_secret, String addr, String topic, String tag, WDKOnsConsumerListener listener) throws Exception{
		// Checked before defaults are applied because tag has no configured fallback.
		if(tag==null||"".equals(tag))throw new Exception("ONS监听端tag必须指定，不能为空");
		//默认配置信息
		HashMap<String,String> props = WDKCore.Prop_WDK;
		// The fallback map is held only in a local, so every init reads the wdk file again while
		// WDKCore.Prop_WDK stays empty.
		if(props.keySet().size()==0) props = uPropeReader.readAll("wdk");
		//初始化模块默认配置
		if(message_model==null||"".equals(message_model))message_model=PropertyValueConst.CLUSTERING;
		// A key absent from configuration leaves the field null, and Properties.put in process
		// then throws NullPointerException.
		if(consumer_id==null||"".equals(consumer_id))consumer_id=props.get("ons.consumer_id");
		if(app_key==null||"".equals(app_key))app_key=props.get("ons.app_key");
		if(app_secret==null||"".equals(app_secret))app_secret=props.get("ons.app_secret");
		if(addr==null||"".equals(addr))addr=props.get("ons.addr");
		if(topic==null||"".equals(topic))topic=props.get("ons.topic");
		if(tag==null||"".equals(tag))tag="";
		
		this.message_model = message_model;
		this.consumer_id = consumer_id;
		this.app_key = app_key;
		this.app_secret = app_secret;
		this.addr = addr;
		this.topic = topic;
		this.tag = tag;
		this.listener = listener;
	}
	
	public void process() { 
		if(tag==null||"".equals(tag))tag="";
		Properties properties = new Properties();
		properties.put(PropertyKeyConst.MessageModel, message_model);
		properties.put(PropertyKeyConst.ConsumerId, consumer_id);
		//您在控制台创建的应用的 accesskey
		properties.put(PropertyKeyConst.AccessKey, app_key);
		//您在控制台创建的应用的 accesssecret
		properties.put(PropertyKeyConst.SecretKey, app_secret);
		//注意地址，需要配置成 OXS 客户端能够访问的 ip 地址、域名或 VIP
		properties.put(PropertyKeyConst.ONSAddr, addr);
		// Each call builds and starts a separate consumer that this object does not keep, so
		// calling process twice subscribes twice.
		Consumer consumer = ONSFactory.createConsumer(properties);
		consumer.subscribe(this.topic, this.tag, this.listener);
		consumer.start();
		System.out.println("Consumer Started");
	}
	
}
