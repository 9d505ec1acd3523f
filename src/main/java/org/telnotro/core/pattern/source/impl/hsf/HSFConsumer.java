/*
 * Spring factory that wraps a remote service consumer bean. init copies interface name, version,
 * timeout and group from the helper into a new HSFSpringConsumerBean and then initializes it.
 * getObject fetches that bean's service object and returns an AOP proxy around it with before,
 * after and exception advice. Before init, getObject returns the factory itself. getObjectType
 * forwards to the wrapped bean through reflection.
 */
package org.telnotro.core.pattern.source.impl.hsf;

import com.taobao.hsf.app.spring.util.HSFSpringConsumerBean;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.springframework.aop.framework.ProxyFactory;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.pattern.source.EAPConsumerHelper;
import org.telnotro.core.pattern.source.base.BaseConsumer;
import org.telnotro.core.spring.proxy.ServiceConsumerCallAfterProxy;
import org.telnotro.core.spring.proxy.ServiceConsumerCallBeforeProxy;
import org.telnotro.core.spring.proxy.ServiceConsumerCallExceptionProxy;

public class HSFConsumer implements BaseConsumer {

	private static WDKLogger logger = new WDKLogger(
			HSFConsumer.class.getName());
	
	EAPConsumerHelper consumerHelper;

	private HSFSpringConsumerBean hsfSpringConsumerBean;

	public HSFConsumer() {

	}

	@Override
	public Object getObject() throws Exception {
		
		if (hsfSpringConsumerBean == null) {
			return this;
		} else {
			Object obj = hsfSpringConsumerBean.getObject();
			// Each call builds a new proxy; the three advices are chained in the order they are
			// added.
			ProxyFactory pf = new ProxyFactory();
			pf.setTarget(obj);
			pf.addAdvice(new ServiceConsumerCallBeforeProxy());
			pf.addAdvice(new ServiceConsumerCallAfterProxy());
			pf.addAdvice(new ServiceConsumerCallExceptionProxy());
			return pf.getProxy();
		}
	}

	@Override
	public Class getObjectType() {
 
		// Reflection failures are printed and the method returns null; an exception thrown inside
		// the bean's own getObjectType arrives wrapped in InvocationTargetException.
		try { 
			Class<?> c = HSFSpringConsumerBean.class;
			final Method m = c.getMethod("getObjectType");
			return (Class) m.invoke(this.hsfSpringConsumerBean);
		} catch (NoSuchMethodException e) { 
			e.printStackTrace();
		} catch (IllegalArgumentException e) { 
			e.printStackTrace();
		} catch (IllegalAccessException e) { 
			e.printStackTrace();
		} catch (InvocationTargetException e) { 
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public boolean isSingleton() {

		return true;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		 

	}

	@Override
	public void init(EAPConsumerHelper consumerHelper) throws Exception {
		this.consumerHelper = consumerHelper; 
		this.hsfSpringConsumerBean = new HSFSpringConsumerBean();
		this.hsfSpringConsumerBean.setInterfaceName(consumerHelper.getInterfaceClass());
		this.hsfSpringConsumerBean.setVersion(consumerHelper.getVersion());
		// The timeout string must parse as a base-ten int such as "3000"; otherwise
		// NumberFormatException leaves a bean with interface and version set but no group and no
		// init call.
		this.hsfSpringConsumerBean.setClientTimeout(Integer.parseInt(consumerHelper.getTimeout()));
		this.hsfSpringConsumerBean.setGroup(consumerHelper.getGroup());
		// Runs only after all four settings are applied, so any new setting must be set before
		// this call.
		this.hsfSpringConsumerBean.init();

	}

}
