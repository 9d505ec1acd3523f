/*
 * Static access to the Spring ApplicationContext held by WDKCore, plus a lookup by bean name.
 */
package org.telnotro.core.spring;

import org.springframework.context.ApplicationContext;
import org.telnotro.WDKCore;
import org.telnotro.core.bean.WDKException;

public class SpringContext {

	/**
	 * ApplicationContext实例
	 */

	public static ApplicationContext getApplicationContext() {
		return WDKCore.getSpringContext();
	}

	/**
	 * 按名称获取bean, 不存在时抛出WDKException
	 */
	public static Object getBean(String beanName) {
		// The existence check runs first, so an unknown name gives a WDKException naming the bean
		// rather than Spring's own exception.
		if (!WDKCore.getSpringContext().containsBean(beanName))
			throw new WDKException("[系统异常]:服务[" + beanName + "]不存在...");
		return WDKCore.getSpringContext().getBean(beanName);
	}
	
}
