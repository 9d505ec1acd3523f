/*
 * Spring before-advice that logs, at debug level, the target's runtime class and the method name
 * before each call. The following loop stops at the first ServiceContext argument, and no argument
 * is logged or changed.
 */
package org.telnotro.core.spring.proxy;

import java.lang.reflect.Method;

import org.springframework.aop.MethodBeforeAdvice;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.env.context.ServiceContext;

/**
 * <b>function:</b>调用方法前记录日志<br><br>
 */
public class ServletCallBeforeProxy implements MethodBeforeAdvice{
	// 日志
	private static WDKLogger logger	= new WDKLogger(ServletCallBeforeProxy.class.getName()); 	
	/**
	 * <b>function:</b> PROXY before Method
	 */
	public void before(Method method,Object[] args, Object target) throws Throwable {
		logger.debug("类" + target.getClass().getName() + "方法" + method.getName() + "开始执行");
		for (Object arg:args){
			if (arg instanceof ServiceContext){
				break;
			}
		}				
	}
}
