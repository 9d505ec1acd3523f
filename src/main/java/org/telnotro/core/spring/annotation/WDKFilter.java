package org.telnotro.core.spring.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * 设置WDKFilter例子：
 * ~~~
 * {@code @WDKFilter(name="test",url_pattern="/test/*",exclusions="/test/list")}
 * public class TestFilter implements Filter{
 * 	...
 * }
 * ~~~
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.TYPE })
@Inherited
public @interface WDKFilter {

	/** Filter名 */
	String name();
	
	/**拦截路径  
	   例如:/filter/*
	   或:*.xxx  
	   */
	String url_pattern();
	
	/** 此处填写不需要过滤的链接路径,如果有多个采用“,”分割   eg:/filter/a.html,/filter/b.html*/
	String exclusions() default "";
}
