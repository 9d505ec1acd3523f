package org.telnotro.core.spring.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Servlet 类注解
 * url_pattern: web的需要走servlet的路径
 * 
 * 例如：
 * {@code @WDKServlet(url_pattern ="/servlet/test")}
 *  
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.TYPE })
@Inherited
public @interface WDKServlet {
	
	/**拦截路径  
	   例如:/filter/*
	   或:*.xxx  
	   */
	String url_pattern();
	
	
}
