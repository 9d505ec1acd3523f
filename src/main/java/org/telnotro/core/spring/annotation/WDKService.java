/*
 * Describes a service on a class or method: group, name and target are required, while the
 * validation flag, version and timeout have defaults.
 */
package org.telnotro.core.spring.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE })
@Inherited
public @interface WDKService {
	/**
	 * [分组名]
	 */
	String group();
	
	/**
	 * [服务名]
	 */
	String name();
	
	/**
	 * [链接参数]
	 */
	String target();
	
	/**
	 * [是否需要验证]
	 */
	boolean needvalidation() default false;
	
	/**
	 * [版本号]
	 */
	String version() default "1.0.0";

	/**
	 * [发送超时]
	 */
	int timeout() default 3000000;

}
