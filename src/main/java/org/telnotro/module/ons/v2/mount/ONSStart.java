/*
 * Reads every topic.<alias>.<attr> and consumer.<id>.<part> setting into two static maps, then
 * builds one producer per topic alias, and finally builds the consumers and producers that
 * ConsumerConn and ProducerConn held back. The maps are shared static state with no locking. Until
 * start() has filled them, getTopic, getTopicDefault and getTags return null, and
 * ProducerScanBean.getProducer_id can throw.
 */
package org.telnotro.module.ons.v2.mount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.telnotro.WDK;
import org.telnotro.WDKCore;
import org.telnotro.core.base.BaseMount;
import org.telnotro.module.ons.v2.source.base.TopicBean;
import org.telnotro.module.ons.v2.source.bean.ConsumerScanBean;
import org.telnotro.module.ons.v2.source.bean.ProducerScanBean;
import org.telnotro.module.ons.v2.source.register.ConsumerConn;
import org.telnotro.module.ons.v2.source.register.ProducerConn;

public class ONSStart extends BaseMount{

	public static  final String TOPIC_DEFAULT = "default"; 
	
	/**
	 * Keyed by topic alias, the second dot part of a key: topic.default.addr fills the bean stored
	 * under default.
	 */
	public static HashMap<String, TopicBean> topics = new HashMap<String, TopicBean>();
	public static HashMap<String, ArrayList<String>> tags = new HashMap<String, ArrayList<String>>();
	/** True once start() has read the settings; ConsumerConn and ProducerConn keep what the scan hands them until then. */
	public static boolean started = false;
	
	public void start() throws Exception {  
		
		//客户端启动配置初始化
		Set<String> keyset = WDKCore.Prop_WDK.keySet();
		Iterator<String> it = keyset.iterator();
		while(it.hasNext()){
			String key = it.next();
			// startsWith compares literal text; split takes a regex, so "[.]" splits on a literal dot.
			if(key.startsWith("topic.")){
				// Keys need three dot parts. topic.default.app_key gives alias default and
				// attribute app_key, while topic.default alone puts index 2 out of range and
				// start() throws. An unknown attribute still stores an empty bean under the alias.
				String topic_name = key.split("[.]")[1];
				TopicBean tb = topics.get(topic_name);
				if(tb == null){
					tb = new TopicBean();
				}
				
				String topic_attr = key.split("[.]")[2];
				String value = WDK.getProperties(key);
				if("topic_name".equalsIgnoreCase(topic_attr)){
					tb.setTopic_name(value);
				}
				else if("producer_id".equalsIgnoreCase(topic_attr)){
					tb.setProducer_id(value);
				}
				else if("addr".equalsIgnoreCase(topic_attr))
					tb.setAddr(value);
				else if("app_key".equalsIgnoreCase(topic_attr))
					tb.setApp_key(value);
				else if("app_secret".equalsIgnoreCase(topic_attr))
					tb.setApp_secret(value);
				topics.put(topic_name, tb);
			}
			else if (key.startsWith("consumer.")){
				String consumer_id = key.split("[.]")[1];
				ArrayList<String> list = tags.get(consumer_id);
				if(list == null)
					list = new ArrayList<String>();
				String value = WDK.getProperties(key);
				// Each consumer.<id>.* key appends its value, so a second start() call adds the
				// same values again.
				list.add(value);
				tags.put(consumer_id, list);
			}
		}
		started = true;
		//生成发布器：每个主题的配置读完后各一个，以主题别名登记
		for(String topic : topics.keySet()){
			ProducerScanBean psb = new ProducerScanBean();
			psb.setTopic(topic);
			// topics.get(topic) is never null here, since the alias comes from the map's own keys;
			// a null or empty producer_id is left to ProducerScanBean's default-topic fallback.
			psb.setProducer_id(topics.get(topic).getProducer_id());
			ProducerConn.build(psb);
		}
		//扫描时（本模块启动前）登记的消费者与事务发布器
		for(ConsumerScanBean csb : ConsumerConn.waiting)
			ConsumerConn.build(csb);
		for(ProducerScanBean psb : ProducerConn.waiting)
			ProducerConn.build(psb);
    }  
    
    public static TopicBean getTopicDefault(){
    	return getTopic(TOPIC_DEFAULT);
    }
    
    public static TopicBean getTopic(String topic){
    	return topics.get(topic);
    }
    
    public static ArrayList<String> getTags(String consumer_id){
    	return tags.get(consumer_id);
    }
  
}
