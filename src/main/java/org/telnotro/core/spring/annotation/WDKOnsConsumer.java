package org.telnotro.core.spring.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * 
 * ons 消息消费者注解, 可用在类或方法上.
 * 
 *  <b>主要使用<br>
 *  eg1:监听消息<br>
 *  
 *  	{@code @WDKOnsConsumer(consumer_id="consumer_id",topic="topic",tag="tag")}<br>
 *  Can be used on the method,或者使用在类上：<br>
 *  	{@code @WDKOnsConsumer(consumer_id="consumer_id",tag="tag")}<br>
 *  </b>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.TYPE })
@Inherited
public @interface WDKOnsConsumer {

	/**
	 * 消费者ID
	 * @return String
	 */
	String consumer_id() ;
	
	/** specify message type 
	 * CLUSTERING: 集群消息;
	 * BROADCASTING: 广播消息;
	 * */
	String message_model() default "CLUSTERING";
	
	/** 消息topic */
	String topic() default "" ;
	
	
	/**register this message with a TAG,Tags can be described in English as much as possible
	  */
	String tag();
	
	/**
	 * 集群消息下静态分片
	 * @return String
	 */
	String sharding_key() default "" ;

	/**
	 * 消息对象是否开启TXC连接
	 * @return boolean
	 */
	boolean txc_enable() default true ;
	
	/**
	 * 开启本地事务回调
	 */
	boolean is_transation() default false ;
	
	/**
	 * 1:error
	 * 2:warn
	 * 3:info
	 * 4:debug
	 * @return 日志级别, default is "1"
	 */
	String log_level() default "1" ;
	
	/**if enable monitor
	 * optional: false
	 */
	boolean monitor_enable() default false ;
	/** monitor log buffer size default 10 size */
	int monitor_buffer_size() default 10 ;

	/** if enable ActiveMq consumer */
	boolean active_enable() default false ;

}
