/*
 * Spring throws-advice that logs, at debug level, the target class, the method name and the
 * message of a RuntimeException thrown by a provider-side method; the exception is not handled and
 * continues to the caller.
 */
package org.telnotro.core.spring.proxy;

import java.lang.reflect.Method;

import org.springframework.aop.ThrowsAdvice;
import org.telnotro.core.bean.WDKLogger;

/**
 * <b>function:</b>服务提供方方法出现异常时执行<br><br>
 */
public class ServiceProviderCallExceptionProxy implements ThrowsAdvice{
	// 日志
	private static WDKLogger logger = new WDKLogger(ServiceProviderCallExceptionProxy.class.getName()); 
	/**
	 * <b>function:</b> PROXY Exception Method
	 */
	public void afterThrowing(Method method,	Object[] args, Object target,RuntimeException throwable){
		logger.debug("类"+ target.getClass().getName() + "方法" + method.getName() + "执行异常："+throwable.getMessage());
	}
}
