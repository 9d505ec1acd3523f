/*
 * Spring after-returning advice that logs, at debug level, the target's runtime class and the
 * method name when a consumer-side call returns normally; the return value and arguments are not
 * used.
 */
package org.telnotro.core.spring.proxy;

import java.lang.reflect.Method;

import org.springframework.aop.AfterReturningAdvice;
import org.telnotro.core.bean.WDKLogger;

/**
 * <b>function:</b>服务消费方调用返回后执行<br><br>
 */
public class ServiceConsumerCallAfterProxy implements AfterReturningAdvice{
	// 日志
	private static WDKLogger logger	= new WDKLogger(ServiceConsumerCallAfterProxy.class.getName()); 
	/**
	 * <b>function:</b> PROXY after Method
	 */
	public void afterReturning(Object returnValue, Method method, Object[] args,Object target) throws Throwable {			 
		logger.debug("类" + target.getClass().getName() + "方法" + method.getName() + "结束执行");
	}
}
