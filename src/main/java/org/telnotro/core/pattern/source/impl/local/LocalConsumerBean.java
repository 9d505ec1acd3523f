/*
 * In-process consumer: init resolves the interface class, and each getObject call looks up the
 * object a provider registered in LocalPool under the same group, interface name and version.
 */
package org.telnotro.core.pattern.source.impl.local;

import org.telnotro.core.bean.WDKException;
import org.telnotro.core.pattern.source.core.LocalPool;

/**
 * 本地服务消费方：从 LocalPool 取得提供方登记的对象
 */
public class LocalConsumerBean {

	private String interfaceClass;
	private String group;
	private String version;
	private String timeout;
	private Class ifClazz;

	public void init() throws Exception {
		// Throws ClassNotFoundException if the interface name cannot be loaded.
		ifClazz = Class.forName(interfaceClass);
	}

	public Object getObject() {
		// The pool is consulted on every call instead of caching the result in a field. A mismatch
		// in any one of the three keys yields null and the exception below.
		Object target = LocalPool.getInst().getTarget(group, interfaceClass, version);
		if (target == null) {
			throw new WDKException("[系统异常]:服务[" + interfaceClass + "]没有本地提供方...");
		}
		return target;
	}

	public Class getIfClazz() {
		return ifClazz;
	}

	public void setInterfaceClass(String interfaceClass) {
		this.interfaceClass = interfaceClass;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setTimeout(String timeout) {
		this.timeout = timeout;
	}
}
