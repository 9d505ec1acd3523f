/*
 * Builds and starts ONS producers from scanned settings once ONSStart.started is set, and queues
 * earlier beans in waiting. Ordered producers are keyed by the bean's topic name and read back
 * through getProducer. Transactional producers are keyed by the UUID of their checker instance.
 * producerBeans keeps each bean under whichever key its producer used. Credentials and address
 * come from the topic's TopicBean.
 */
package org.telnotro.module.ons.v2.source.register;

import com.aliyun.openservices.ons.api.ONSFactory;
import com.aliyun.openservices.ons.api.PropertyKeyConst;
import com.aliyun.openservices.ons.api.order.OrderProducer;
import com.aliyun.openservices.ons.api.transaction.TransactionProducer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.telnotro.core.util.uLogger;
import org.telnotro.module.ons.v2.mount.ONSStart;
import org.telnotro.module.ons.v2.source.base.BaseTransationProducer;
import org.telnotro.module.ons.v2.source.base.TopicBean;
import org.telnotro.module.ons.v2.source.bean.ProducerScanBean;

public class ProducerConn {

	private static uLogger logger = new uLogger(ProducerConn.class.getName());
	
	private ProducerConn(){}
	
	/**
	 * Ordered producers by topic name as written in the bean, with an empty topic stored under
	 * "default".
	 */
	public static HashMap<String, OrderProducer> producers = new HashMap<String, OrderProducer>();
	
	/**
	 * Transactional producers by the UUID of their BaseTransationProducer instance.
	 */
	public static HashMap<String, TransactionProducer> transactionProducers = new HashMap<String, TransactionProducer>();
	
	/**
	 * Settings for both kinds, so topic names and UUIDs share one key space.
	 */
	public static HashMap<String, ProducerScanBean> producerBeans = new HashMap<String, ProducerScanBean>();
	
	/** Producers scanned before ONSStart.start; it builds them. */
	public static ArrayList<ProducerScanBean> waiting = new ArrayList<ProducerScanBean>();
	
	public static void build(ProducerScanBean psb){
		// The scan runs before the modules start: until ONSStart has read the topics, keep it for ONSStart.
		if(!ONSStart.started){
			waiting.add(psb);
			return;
		}
		if(psb.isTransation()){
			buildTransation(psb);
		}else{
			buildNormal(psb);
		}
	}
	
	private static void buildNormal(ProducerScanBean psb){
		String topic = psb.getTopic();
		if(topic == null || "".equals(topic)){
			topic = "default";
		}
		TopicBean tb = ONSStart.getTopic(topic);
		Properties properties = new Properties();
		properties.setProperty(PropertyKeyConst.ProducerId, psb.getProducer_id());
		properties.setProperty(PropertyKeyConst.AccessKey, tb.getApp_key());
		properties.setProperty(PropertyKeyConst.SecretKey, tb.getApp_secret());
		properties.setProperty(PropertyKeyConst.ONSAddr, tb.getAddr());
		logger.debug("Producer.buildNormal 消息连接创建，将启动……");
		OrderProducer producer = ONSFactory.createOrderProducer(properties);
		producer.start();
		// Building a second bean for the same topic replaces the entry, so getProducer returns the
		// latest one.
		producers.put(topic, producer);
		producerBeans.put(topic, psb);
	}
	
	/**
	 * Returns null until a producer for the "default" topic has been built.
	 */
	public static OrderProducer getProducer(){
		return getProducer("default");
	}
	
	public static OrderProducer getProducer(String topic){
		return producers.get(topic);
	}
	
	private static void buildTransation(ProducerScanBean psb){
		String topic = psb.getTopic();
		if(topic == null || "".equals(topic)){
			topic = "default";
		}
		TopicBean tb = ONSStart.getTopic(topic);
		Properties properties = new Properties();
		properties.setProperty(PropertyKeyConst.ProducerId, psb.getProducer_id());
		properties.setProperty(PropertyKeyConst.AccessKey, tb.getApp_key());
		properties.setProperty(PropertyKeyConst.SecretKey, tb.getApp_secret());
		properties.setProperty(PropertyKeyConst.ONSAddr, tb.getAddr());
		logger.debug("Producer.buildTransation 消息连接创建，将启动……");
		BaseTransationProducer transationProducer = null;
		try {
			// The class needs a public no-argument constructor; its instance supplies the map key
			// and is also the listener passed to createTransactionProducer.
			transationProducer = (BaseTransationProducer) Class.forName(psb.getTransation_producer_class()).newInstance();
			TransactionProducer producer = ONSFactory.createTransactionProducer(properties,transationProducer);
			producer.start();
			transactionProducers.put(transationProducer.getUUID(), producer);
			producerBeans.put(transationProducer.getUUID(), psb);
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
			// Only reflection failures are caught, and then no producer is registered; errors from
			// the SDK calls reach the caller of build.
			e.printStackTrace();
			logger.errorWithNoException("Producer.buildTransation 消息创建失败");
		}
	}
	
	
}
