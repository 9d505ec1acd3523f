/*
 * In-process provider. init copies the routing keys from the helper and wraps the Spring bean
 * named "target_" plus the helper id in a proxy carrying before, after and exception advice. It
 * then registers itself in LocalPool so consumers can fetch that proxy.
 */
package org.telnotro.core.pattern.source.impl.local;

import org.springframework.aop.framework.ProxyFactory;
import org.telnotro.core.pattern.source.EAPProviderHelper;
import org.telnotro.core.pattern.source.core.LocalPool;
import org.telnotro.core.spring.SpringContext;
import org.telnotro.core.spring.proxy.ServiceProviderCallAfterProxy;
import org.telnotro.core.spring.proxy.ServiceProviderCallBeforeProxy;
import org.telnotro.core.spring.proxy.ServiceProviderCallExceptionProxy;

/**
 * 本地服务提供方：把 target_服务名 加上提供方通知后登记到 LocalPool
 */
public class LocalProviderBean {

	private String group;
	private String interfaceClass;
	private String version;
	private Object target;

	public void init(EAPProviderHelper providerHelper) throws Exception {
		this.group = providerHelper.getGroup();
		this.interfaceClass = providerHelper.getInterfaceClass();
		this.version = providerHelper.getVersion();

		ProxyFactory pf = new ProxyFactory();
		// The target bean must already exist under "target_" + id; e.g. id orderService looks up
		// target_orderService. Callers that go through the pool get the advised proxy, not the raw
		// bean.
		pf.setTarget(SpringContext.getBean("target_" + providerHelper.getId()));
		pf.addAdvice(new ServiceProviderCallBeforeProxy());
		pf.addAdvice(new ServiceProviderCallAfterProxy());
		pf.addAdvice(new ServiceProviderCallExceptionProxy());
		this.target = pf.getProxy();

		// Registration comes last, so the pool only receives this bean once group, interface,
		// version and target are all set.
		LocalPool.getInst().register(this, null);
	}

	public String getGroup() {
		return group;
	}

	public String getInterfaceClass() {
		return interfaceClass;
	}

	public String getVersion() {
		return version;
	}

	public Object getTarget() {
		return target;
	}
}
