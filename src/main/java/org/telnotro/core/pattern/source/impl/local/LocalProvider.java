/*
 * Provider that hands all setup to a LocalProviderBean: init creates the bean and passes it the
 * helper. Both Spring callbacks have empty bodies, so the provider ignores events and does not
 * keep the application context.
 */
package org.telnotro.core.pattern.source.impl.local;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEvent;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.pattern.source.EAPProviderHelper;
import org.telnotro.core.pattern.source.base.BaseProvider;

public class LocalProvider implements BaseProvider {
	
	private static WDKLogger logger = new WDKLogger(LocalProvider.class.getName());
	
	private LocalProviderBean providerBean=null;
	
	@Override
	public void onApplicationEvent(ApplicationEvent event) { 
		
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException { 
		
	}
	
	@Override
	public void init(EAPProviderHelper providerHelper) throws Exception {
		
		// Each init call discards any earlier bean and builds a new one.
		this.providerBean = new LocalProviderBean();
		providerBean.init(providerHelper);
		
	}

}
