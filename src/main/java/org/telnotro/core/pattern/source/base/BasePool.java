/*
 * Registry contract for provider targets: beans are registered with a URL or unregistered, targets
 * are looked up by group, interface name and version, and URLs are queried per bean.
 */
package org.telnotro.core.pattern.source.base;

import org.telnotro.core.pattern.source.impl.local.LocalProviderBean;

public abstract class BasePool {	
	
	public abstract void register(LocalProviderBean  providerBean ,String url);
	
	public abstract void unregister(LocalProviderBean  providerBean);
	
	public abstract Object getTarget(String group, String interfaceName, String version);
	
	public abstract String getUrl(LocalProviderBean  providerBean) ;
}
