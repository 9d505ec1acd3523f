/*
 * Spring factory for in-process consumers. init builds a LocalConsumerBean from the helper's
 * interface, group, version and timeout. getObject wraps that bean's object in an AOP proxy
 * carrying before, after and exception advice. Until init runs, getObject returns the factory
 * itself.
 */
package org.telnotro.core.pattern.source.impl.local;

import org.springframework.aop.framework.ProxyFactory;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.pattern.source.EAPConsumerHelper;
import org.telnotro.core.pattern.source.base.BaseConsumer;
import org.telnotro.core.spring.proxy.ServiceConsumerCallAfterProxy;
import org.telnotro.core.spring.proxy.ServiceConsumerCallBeforeProxy;
import org.telnotro.core.spring.proxy.ServiceConsumerCallExceptionProxy;

public class LocalConsumer implements BaseConsumer {

	private static WDKLogger logger = new WDKLogger(
			LocalConsumerBean.class.getName());

	private EAPConsumerHelper consumerHelper;

	private LocalConsumerBean consumerBean;

	public LocalConsumer() {

	}

	@Override
	public Object getObject() throws Exception {
		if (consumerBean == null) {
			return this;
		} else {
			// A new proxy is built per call; isSingleton returning true lets the Spring container
			// cache the first one it gets.
			Object obj = consumerBean.getObject();
			ProxyFactory pf = new ProxyFactory();
			pf.setTarget(obj);
			pf.addAdvice(new ServiceConsumerCallBeforeProxy());
			pf.addAdvice(new ServiceConsumerCallAfterProxy());
			pf.addAdvice(new ServiceConsumerCallExceptionProxy());
			return pf.getProxy();
		}
	}

	@Override
	public Class getObjectType() {
		// Delegates to the bean's getIfClazz, so init must have run first.
		return this.consumerBean.getIfClazz();
	}

	@Override
	public boolean isSingleton() {

		return true;
	}

	@Override
	public void afterPropertiesSet() throws Exception {

	}

	@Override
	public void init(EAPConsumerHelper consumerHelper) throws Exception {
		this.consumerHelper = consumerHelper;
		this.consumerBean = new LocalConsumerBean();
		this.consumerBean.setInterfaceClass(consumerHelper
				.getInterfaceClass());
		this.consumerBean.setGroup(consumerHelper.getGroup());
		this.consumerBean.setVersion(consumerHelper.getVersion());
		// The timeout is passed through as a string, with no parsing here.
		this.consumerBean.setTimeout(consumerHelper.getTimeout());
		this.consumerBean.init();
	}

}
