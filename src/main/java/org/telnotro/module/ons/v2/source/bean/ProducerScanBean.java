/*
 * Carries one producer's settings for ProducerConn.build. ONSStart.start() makes one per topic
 * alias, and ProducerConn also keeps those registered before start() ran. An unset producer_id is
 * borrowed from the default topic on first read.
 */
package org.telnotro.module.ons.v2.source.bean;

import org.telnotro.module.ons.v2.mount.ONSStart;
import org.telnotro.module.ons.v2.source.base.TopicBean;

public class ProducerScanBean {

	private String transation_producer_class;//非空，认为是事务发送器，空则认为是普通发送器
	private String producer_id;
	private String topic;
	/**
	 * These defaults hold unless a setter changes them: log level "1", monitoring off with a
	 * threshold of 10, and the producer on.
	 */
	private String log_leve = "1";
	private boolean monitor_enable = false;//监控开关
	private int monitor_buffer_size = 10;//监控的待发队列的阈值
	private boolean active_enable = true;//发送器开关
	
	public boolean isTransation(){
		if(transation_producer_class != null && !"".equals(transation_producer_class))
			return true;
		else
			return false;
	}
	
	
	public String getTransation_producer_class() {
		return transation_producer_class;
	}
	public void setTransation_producer_class(String transation_producer_class) {
		this.transation_producer_class = transation_producer_class;
	}
	public String getProducer_id() {
		// With producer_id "" and topic.default.producer_id set to P1, this returns P1 and stores
		// it, so later calls keep P1. Before start() fills the topics, or without any
		// topic.default.* key, tb is null and this throws.
		if(producer_id == null||"".equals(producer_id)){
			TopicBean tb = ONSStart.getTopicDefault();
			producer_id = tb.getProducer_id();
		}
		return producer_id;
	}
	public void setProducer_id(String producer_id) {
		this.producer_id = producer_id;
	}
	public String getTopic() {
		return topic;
	}
	public void setTopic(String topic) {
		this.topic = topic;
	}
	public String getLog_leve() {
		return log_leve;
	}
	public void setLog_leve(String log_leve) {
		this.log_leve = log_leve;
	}
	public boolean isMonitor_enable() {
		return monitor_enable;
	}
	public void setMonitor_enable(boolean monitor_enable) {
		this.monitor_enable = monitor_enable;
	}
	public int getMonitor_buffer_size() {
		return monitor_buffer_size;
	}
	public void setMonitor_buffer_size(int monitor_buffer_size) {
		this.monitor_buffer_size = monitor_buffer_size;
	}
	public boolean isActive_enable() {
		return active_enable;
	}
	public void setActive_enable(boolean active_enable) {
		this.active_enable = active_enable;
	}
	
	
}
