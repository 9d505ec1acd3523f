/*
 * Consumer contract: a Spring FactoryBean and InitializingBean, configured by init from an
 * EAPConsumerHelper.
 */
package org.telnotro.core.pattern.source.base;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.telnotro.core.pattern.source.EAPConsumerHelper;

public interface BaseConsumer extends FactoryBean, InitializingBean {
	public void init(EAPConsumerHelper consumerHelper) throws Exception;
}
