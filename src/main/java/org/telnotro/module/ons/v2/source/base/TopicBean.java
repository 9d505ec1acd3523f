/*
 * Holds one topic alias's settings, which ONSStart.start() fills attribute by attribute from
 * topic.<alias>.<attr> keys. topic_name is the name ONSUtil puts on each Message, while the alias
 * is only the map key. Attributes with no key stay null.
 */
package org.telnotro.module.ons.v2.source.base;

public class TopicBean {
	
	private String topic_name;
	private String producer_id;
	private String addr;
	private String app_key;
	private String app_secret;
	
	
	public String getTopic_name() {return topic_name;}
	public void setTopic_name(String topic_name) {this.topic_name = topic_name;}
	public String getProducer_id() {return producer_id;}
	public void setProducer_id(String producer_id) {this.producer_id = producer_id;}
	public String getAddr() {return addr;}
	public void setAddr(String addr) {this.addr = addr;}
	public String getApp_key() {return app_key;}
	public void setApp_key(String app_key) {this.app_key = app_key;}
	public String getApp_secret() {return app_secret;}
	public void setApp_secret(String app_secret) {this.app_secret = app_secret;}
	
	
}
