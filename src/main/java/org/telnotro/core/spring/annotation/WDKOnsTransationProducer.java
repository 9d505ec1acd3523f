package org.telnotro.core.spring.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

	/**
	 * ons 事务消息生产者注解
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ ElementType.METHOD, ElementType.TYPE })
	@Inherited
	public @interface WDKOnsTransationProducer {
		
		/**
		 * 生产者ID
		 * @return String
		 */
		String producer_id() default "" ;
		
		/** 消息topic */
		String topic() default "" ;
		
		/**
		 * 1:error
		 * 2:warn
		 * 3:info
		 * 4:debug
		 * @return 日志级别, default is "1"
		 */
		String log_leve() default "1" ;

		/**if enable
		 * optional: false
		 */
		boolean monitor_enable() default false ;

		/** buffer size */
		int monitor_buffer_size() default 10 ;

		/** active enable */
		boolean active_enable() default false ;

	}
