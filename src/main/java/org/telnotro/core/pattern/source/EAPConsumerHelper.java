/*
 * Spring factory bean that supplies a service interface to the beans that use it. After its
 * properties are set, it creates the consumer implementation named by consumerClass and passes
 * itself to that consumer's init. getObject then returns whatever the consumer supplies. The
 * interface class name only tells Spring the bean's type.
 */
package org.telnotro.core.pattern.source;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.telnotro.core.pattern.source.base.BaseConsumer;

/**
 * 服务消费方Bean（以服务名注册）：按 sp.consumer 创建消费方，交出服务接口的代理
 */
public class EAPConsumerHelper implements FactoryBean, InitializingBean {

	private String consumerClass;
	private String interfaceClass;
	private String version;
	private String group;
	private String timeout;

	private BaseConsumer consumer;

	@Override
	public void afterPropertiesSet() throws Exception {
		// consumerClass must name a BaseConsumer with a public no-argument constructor, and any
		// failure here aborts bean creation. init receives this helper, so it relies on every
		// property being set, which Spring does before afterPropertiesSet.
		consumer = (BaseConsumer) Class.forName(consumerClass).newInstance();
		consumer.init(this);
	}

	@Override
	public Object getObject() throws Exception {
		return consumer.getObject();
	}

	@Override
	public Class getObjectType() {
		// Returning null tells Spring the type is not yet known, so an unset or unloadable
		// interface name does not fail here.
		if (interfaceClass == null) {
			return null;
		}
		try {
			return Class.forName(interfaceClass);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	@Override
	public boolean isSingleton() {
		// Spring caches the first object from getObject and reuses it for every lookup of this
		// bean.
		return true;
	}

	public String getConsumerClass() {
		return consumerClass;
	}

	public void setConsumerClass(String consumerClass) {
		this.consumerClass = consumerClass;
	}

	public String getInterfaceClass() {
		return interfaceClass;
	}

	public void setInterfaceClass(String interfaceClass) {
		this.interfaceClass = interfaceClass;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getTimeout() {
		return timeout;
	}

	public void setTimeout(String timeout) {
		this.timeout = timeout;
	}
}
