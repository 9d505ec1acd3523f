/*
 * Provider contract that declares Spring's application-event and application-context callback
 * methods itself, without extending Spring's interfaces, plus an init step that configures the
 * provider from an EAPProviderHelper.
 */
package org.telnotro.core.pattern.source.base;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEvent;
import org.telnotro.core.pattern.source.EAPProviderHelper;

public interface BaseProvider  {
	void onApplicationEvent(ApplicationEvent event);
	void setApplicationContext(ApplicationContext applicationContext) throws BeansException;	
	public void init(EAPProviderHelper providerHelper) throws Exception;

}
