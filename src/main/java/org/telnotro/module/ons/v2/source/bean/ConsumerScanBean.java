/*
 * Carries one consumer's registration settings, held by ConsumerConn until ONSStart.start() runs
 * and handed to a BaseConsumer through init(). BaseConsumer reads topic, consumer_id,
 * consumer_class, sharding_key and log_level when it writes its log row.
 */
package org.telnotro.module.ons.v2.source.bean;

public class ConsumerScanBean {

	 private String consumer_class;
	 private String consumer_id;
	 private String message_model;
	 private String topic;
	 private String tag;
	 private String sharding_key;
	 private boolean txc_enable;
	 private boolean is_transation;
	 /**
	  * Compared as text, not parsed, so " 0" with a space is not "0" and leaves logging on.
	  */
	 private String  log_level;
	 private boolean monitor_enable;
	 private int monitor_buffer_size;
	 private boolean active_enable;
	 
	 /**
	  * Only the exact string "0" turns logging off. Null, "1", "2" or any other value returns
	  * true, and "2" also makes BaseConsumer store the message body.
	  */
	 public boolean enableLog(){
		 if("0".equals(log_level))
			 return false;
		 else
			 return true;
	 }
	 
	 
	 public String getConsumer_class() {return consumer_class;}
	 public void setConsumer_class(String consumer_class) {this.consumer_class = consumer_class;}
	 public String getConsumer_id() {return consumer_id;}
	 public void setConsumer_id(String consumer_id) {this.consumer_id = consumer_id;}
	 public String getMessage_model() {return message_model;}
	 public void setMessage_model(String message_model) {this.message_model = message_model;}
	 public String getTopic() {return topic;}
	 public void setTopic(String topic) {this.topic = topic;}
	 public String getTag() {return tag;}
	 public void setTag(String tag) {this.tag = tag;}
	 public String getSharding_key() {return sharding_key;}
	 public void setSharding_key(String sharding_key) {this.sharding_key = sharding_key;}
	 public boolean isTxc_enable() {return txc_enable;}
	 public void setTxc_enable(boolean txc_enable) {this.txc_enable = txc_enable;}
	 public boolean isIs_transation() {return is_transation;}
	 public void setIs_transation(boolean is_transation) {this.is_transation = is_transation;}
	 public String getLog_level() {return log_level;}
	 public void setLog_level(String log_level) {this.log_level = log_level;}
	 public boolean isMonitor_enable() {return monitor_enable;}
	 public void setMonitor_enable(boolean monitor_enable) {this.monitor_enable = monitor_enable;}
	 public int getMonitor_buffer_size() {return monitor_buffer_size;}
	 public void setMonitor_buffer_size(int monitor_buffer_size) {this.monitor_buffer_size = monitor_buffer_size;}
	 public boolean isActive_enable() {return active_enable;}
	 public void setActive_enable(boolean active_enable) {this.active_enable = active_enable;}
	
}
