/*
 * Spring bean whose only work happens at initialization. It instantiates the provider class named
 * by providerClass and hands itself to that provider's init, so the provider can read the id,
 * target, interface, version and group set here. The created provider is not stored in a field, so
 * whatever must outlive this call has to be kept by the provider itself.
 */
package org.telnotro.core.pattern.source;

import org.springframework.beans.factory.InitializingBean;
import org.telnotro.core.pattern.source.base.BaseProvider;

/**
 * 服务提供方Bean（impl_服务名）：按 sp.provider 创建提供方并发布 target_服务名
 */
public class EAPProviderHelper implements InitializingBean {

	private String id;
	private String providerClass;
	private String targetClass;
	private String interfaceClass;
	private String version;
	private String group;

	@Override
	public void afterPropertiesSet() throws Exception {
		// Needs a BaseProvider subclass with a public no-argument constructor; a class that cannot
		// be found, created or cast fails bean initialization.
		BaseProvider provider = (BaseProvider) Class.forName(providerClass).newInstance();
		provider.init(this);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProviderClass() {
		return providerClass;
	}

	public void setProviderClass(String providerClass) {
		this.providerClass = providerClass;
	}

	public String getTargetClass() {
		return targetClass;
	}

	public void setTargetClass(String targetClass) {
		this.targetClass = targetClass;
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
}
