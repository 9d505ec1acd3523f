/*
 * Stand-in for HSF's Spring provider bean (stubs/hsf). HSF and its configuration server cannot be
 * had here; this replacement publishes the target in an in-process registry keyed by service
 * interface, version and group, where HSFSpringConsumerBean finds it. Only the members that WDK
 * calls are present.
 */
package com.taobao.hsf.app.spring.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HSFSpringProviderBean {

	private static final Map<String, Object> REGISTRY = new ConcurrentHashMap<String, Object>();

	private String serviceInterface;
	private String serviceVersion;
	private String serviceGroup;
	private Object target;

	/** Publishes the target under interface, version and group. */
	public void init() {
		REGISTRY.put(key(serviceInterface, serviceVersion, serviceGroup), target);
	}

	static Object lookup(String serviceInterface, String version, String group) {
		return REGISTRY.get(key(serviceInterface, version, group));
	}

	private static String key(String serviceInterface, String version, String group) {
		return serviceInterface + ":" + version + ":" + group;
	}

	public void setServiceInterface(String serviceInterface) {
		this.serviceInterface = serviceInterface;
	}

	public void setServiceVersion(String serviceVersion) {
		this.serviceVersion = serviceVersion;
	}

	public void setServiceGroup(String serviceGroup) {
		this.serviceGroup = serviceGroup;
	}

	public void setTarget(Object target) {
		this.target = target;
	}

	/** Accepted and not used: the in-process registry has no distributed transactions. */
	public void setEnableTXC(boolean enableTXC) {
	}

	/** Accepted and not used: calls run in-process. */
	public void setClientTimeout(int clientTimeout) {
	}
}
