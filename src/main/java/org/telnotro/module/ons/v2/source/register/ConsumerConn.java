/*
 * Turns scanned consumer settings into running ONS consumers. build parks beans in waiting until
 * ONSStart.started is set. It then creates the listener and takes the credentials and address from
 * the topic's TopicBean. It starts a consumer only when the consumer.<id> property names the
 * bean's tag. Each started consumer, its settings and a supplier that rebuilds it are stored in
 * three static maps under the listener's UUID, where suspendListen, resumeLisnten and
 * getListenConf look them up.
 */
package org.telnotro.module.ons.v2.source.register;

import com.aliyun.openservices.ons.api.Consumer;
import com.aliyun.openservices.ons.api.ONSFactory;
import com.aliyun.openservices.ons.api.PropertyKeyConst;
import com.aliyun.openservices.ons.api.PropertyValueConst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.function.Supplier;

import org.telnotro.WDK;
import org.telnotro.core.bean.WDKException;
import org.telnotro.core.util.uLogger;
import org.telnotro.module.ons.v2.mount.ONSStart;
import org.telnotro.module.ons.v2.source.base.BaseConsumer;
import org.telnotro.module.ons.v2.source.base.TopicBean;
import org.telnotro.module.ons.v2.source.bean.ConsumerScanBean;

public class ConsumerConn {

	private static uLogger logger = new uLogger(ProducerConn.class.getName());
	
	private ConsumerConn(){}
	
	//客户端化消息队列
	public static HashMap<String, Consumer> consumers = new HashMap<String, Consumer>();

	/**
	 * 客户端设置列表
	 */
	public static HashMap<String, ConsumerScanBean> consumerbeans = new HashMap<String, ConsumerScanBean>();
	
	/** 按 uuid 新建同一设置、同一监听体的连接（resumeLisnten 用） */
	private static HashMap<String, Supplier<Consumer>> connects = new HashMap<String, Supplier<Consumer>>();

	/** Consumers scanned before ONSStart.start; it builds them. */
	public static ArrayList<ConsumerScanBean> waiting = new ArrayList<ConsumerScanBean>();

	/**
	 * Any exception, including the empty-tag check below, is printed and swallowed, so the bean is
	 * simply not registered.
	 */
	public static void build(ConsumerScanBean csb) {
		// The scan runs before the modules start: until ONSStart has read the topics, keep it for ONSStart.
		if(!ONSStart.started){
			waiting.add(csb);
			return;
		}
		String consumer_class = csb.getConsumer_class();
		String topic = csb.getTopic();
		String tag = csb.getTag();
		String message_model = csb.getMessage_model();
		String consumer_id = csb.getConsumer_id();
		String app_key = "";
		String app_secret = "";
		String addr = "";
		BaseConsumer lis = null;
		try {
			// The listener class needs a public no-argument constructor; it is created and
			// initialised before the tag and enablement checks, even when no consumer ends up
			// starting.
			lis = (BaseConsumer) Class.forName(consumer_class).newInstance();
			lis.init(csb);
			
			if(topic == null || "".equals(topic)){
				topic = "default";
			}
			TopicBean tb = ONSStart.getTopic(topic);
			app_key = tb.getApp_key();
			app_secret = tb.getApp_secret();
			addr = tb.getAddr();
			
			if(tag == null || "".equals(tag)){
				throw new WDKException("ONSConsumer["+consumer_class+"]的tag不能为空！");
			}
			Properties properties = new Properties();
			if(message_model==null||"".equals(message_model))message_model=PropertyValueConst.CLUSTERING;
			properties.put(PropertyKeyConst.MessageModel, message_model);
			properties.put(PropertyKeyConst.ConsumerId, consumer_id);
			properties.put(PropertyKeyConst.AccessKey, app_key);
			properties.put(PropertyKeyConst.SecretKey, app_secret);
			properties.put(PropertyKeyConst.ONSAddr, addr);
			
			//判断当前的消息队列是否在需要监听、启动的消息队列中，若是不在，则不启动这个队列的监听
			boolean isEnable = false;
			String consumer_taglist = WDK.getProperties("consumer."+csb.getConsumer_id());
			//1、若配置项为空，则当前队列不启动消息监听，表明当前是跳过这个队列的监听
			//2、若配置项为*，当前队列同样不启动消息监听
			//3、若配置项为多个，则声明启动当前配置的多个队列监听，其他的队列则不建立监听、产生队列肥胖的现象
			if(consumer_taglist == null || "".equals(consumer_taglist)){
				isEnable = false;
			}else if("*".equals(consumer_taglist)) {
				isEnable = false;
			}else{
				// Commas around both sides make only whole entries match: list "a,b" becomes
				// ",a,b,", which contains ",b," for tag b but not ",ab,"; an entry written as " b"
				// with a space does not match tag b.
				String str = ","+consumer_taglist+",";
				if(-1 != str.indexOf(","+tag+",")){
					isEnable = true;
				}else{
					isEnable = false;
				}
			}
			
			if(isEnable){
				final BaseConsumer flis = lis;
				// 挂起（shutdown）后的连接不能再 start，恢复时由它按同一设置和监听体重建
				Supplier<Consumer> connect = () -> {
					Consumer c = ONSFactory.createConsumer(properties);
					c.subscribe(tb.getTopic_name(), tag, flis);
					return c;
				};
				// The first consumer comes from the same supplier that later rebuilds use, so both
				// have identical properties and subscription.
				Consumer consumer = connect.get();
				consumer.start();
				// A second listener with the same UUID replaces the earlier entries in all three
				// maps.
				consumers.put(lis.getUUID(), consumer);
				consumerbeans.put(lis.getUUID(), csb);
				connects.put(lis.getUUID(), connect);
				logger.info("Consumer Started Success");
				System.out.println("Consumer Started Success");
			}else{
				logger.warn("当前ONS监听客户端不启动...");
				System.out.println("当前ONS监听客户端不启动...");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
	}

	/**
	 * 挂起客户端监听线程
	 * 
	 * @param uuid
	 */
	public static void suspendListen(String uuid) {
		Consumer consumer = consumers.get(uuid);
		if(consumer != null){
			// The consumer stays in the map so resumeLisnten can find it later; an unknown UUID is
			// ignored.
			consumer.shutdown();
		}
	}
	/**
	 * 重启被挂起的客户端监听线程（如果能够找到的话）
	 * 
	 * @param uuid
	 */
	public static void resumeLisnten(String uuid) {
		Consumer consumer = consumers.get(uuid);
		if(consumer != null){
			// A shut-down consumer cannot be started again, so a fresh one is built from the
			// stored supplier and replaces the map entry before it is started.
			if(consumer.isClosed()){
				consumer = connects.get(uuid).get();
				consumers.put(uuid, consumer);
			}
			consumer.start();
		}
	}
	
	/**
	 * Returns null for a UUID whose consumer was never started, since disabled listeners are not
	 * stored.
	 */
	public static ConsumerScanBean getListenConf(String uuid){
		return consumerbeans.get(uuid);
	}

}
