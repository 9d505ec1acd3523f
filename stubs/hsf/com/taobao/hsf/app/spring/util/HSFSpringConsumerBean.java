/*
 * Stand-in for HSF's Spring consumer bean (stubs/hsf). HSF and its configuration server cannot be
 * had here; this replacement is a Spring FactoryBean whose object implements the service interface
 * and hands each call to the target that HSFSpringProviderBean published in-process under the same
 * interface, version and group. Only the members that WDK calls are present.
 */
package com.taobao.hsf.app.spring.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

public class HSFSpringConsumerBean implements FactoryBean<Object>, InitializingBean {

	private String interfaceName;
	private String version;
	private String group;
	private Class<?> interfaceClass;
	private Object proxy;

	/** Builds the proxy for the service interface. */
	public void init() throws Exception {
		interfaceClass = Class.forName(interfaceName);
		proxy = Proxy.newProxyInstance(interfaceClass.getClassLoader(), new Class<?>[] { interfaceClass },
				(p, method, args) -> {
					if (method.getDeclaringClass() == Object.class) {
						return method.invoke(this, args);
					}
					Object target = HSFSpringProviderBean.lookup(interfaceName, version, group);
					if (target == null) {
						throw new IllegalStateException("no provider for " + interfaceName + ":" + version + ":" + group);
					}
					try {
						return method.invoke(target, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		if (proxy == null) {
			init();
		}
	}

	@Override
	public Object getObject() {
		return proxy;
	}

	@Override
	public Class<?> getObjectType() {
		return interfaceClass;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

	public void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	/** Accepted and not used: calls run in-process. */
	public void setClientTimeout(int clientTimeout) {
	}
}
