/*
 * Loads extra resources into a running application at runtime: Hibernate mapping files listed in a
 * classpath text file, bean definitions from a classpath XML file, single beans described by a
 * SpringBean, and WQL components. Every method except registerWQL reads the live context through
 * SpringContext, so that context must already be started. The string overload of registerBean
 * checks that the class loads, wraps id and class in a SpringBean and delegates to the SpringBean
 * overload. That overload registers the bean with prototype scope and then calls getBean once, so
 * construction errors surface at registration time.
 */
package org.telnotro.core.spring.dynamic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.hibernate.cfg.Configuration;
import org.hibernate.impl.SessionFactoryImpl;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.ResourceEntityResolver;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ConfigurableApplicationContext;
import org.telnotro.core.spring.SpringContext;
import org.telnotro.core.spring.dynamic.bean.SpringBean;
import org.telnotro.core.spring.dynamic.bean.SpringBeanProperty;
import org.telnotro.core.util.uString;
import org.telnotro.core.wql.WQLCore;

/**
 * <b>function:</b>提供基于Spring的动态资源加载与注册<br>
 * 动态注册的bean以prototype模式注册
 */
public class SpringDynaRegister {

	/**
	 * <b>function:</b> 加载hbm 配置文件，
	 * 		hbmCfgFileName 类路径下的配置文件名，文件中每行一个hbm.xml路径，#开头的行忽略<br><br>
	 * @param hbmCfgFileName
	 * @throws IOException
	 */
	public static void loadHbmMappings(String hbmCfgFileName) throws IOException {
		// 读取配置文件
		InputStreamReader in = new InputStreamReader(SpringDynaRegister.class.getResourceAsStream("/"
				+ hbmCfgFileName), "UTF-8");
		// 按行读取
		BufferedReader bufferedReader = new BufferedReader(in);
		// 行内容
		String lineTxt = null;
		// Hibernate Mapping
		Configuration cfg = new Configuration();
		// The # test runs before trimming, so a comment line with leading spaces is not skipped
		// here; it is dropped only because it does not end in hbm.xml.
		while ((lineTxt = bufferedReader.readLine()) != null) {
			// 跳过#开头的行
			if (lineTxt.startsWith("#")) {
				continue;
			}
			// 去除前后空格
			lineTxt = uString.ltrim(lineTxt);
			lineTxt = uString.rtrim(lineTxt);
			// Only trimmed lines ending in "hbm.xml" are loaded, so blank lines and other entries
			// are skipped silently; for example " com/x/User.hbm.xml " is read from
			// "/com/x/User.hbm.xml".
			if (lineTxt.endsWith("hbm.xml")) {
				// 加载文件流
				InputStream is = SpringDynaRegister.class.getResourceAsStream("/" + lineTxt);
				// 载入文件
				cfg.addInputStream(is);
			}
		}
		// The parsed mappings are merged into the existing bean named "sessionFactory", and the
		// cast requires that bean to be a SessionFactoryImpl; if getBean returns null, the
		// configuration is discarded.
		SessionFactoryImpl sessionFactory = (SessionFactoryImpl) SpringContext.getBean("sessionFactory");
		if (sessionFactory != null) {
			// 加入到SessionFactory中
			sessionFactory.addConfig(cfg);
		}
	}

	/**
	 * Registers the XML file's definitions directly in the live bean factory, which the cast
	 * requires to be a BeanDefinitionRegistry. Using the context as resource loader and entity
	 * resolver makes imports and schema references in the file resolve through that same context.
	 */
	public static void loadBeanFile(String xmlFileName) {
		// ApplicationContext
		ConfigurableApplicationContext ctx = (ConfigurableApplicationContext)SpringContext.getApplicationContext();
		// XML Reader
		XmlBeanDefinitionReader beanDefinitionReader = new XmlBeanDefinitionReader((BeanDefinitionRegistry)ctx.getBeanFactory());
		// XML resource loader
		beanDefinitionReader.setResourceLoader(ctx);
		// Entity resolver
		beanDefinitionReader.setEntityResolver(new ResourceEntityResolver(ctx));
		// Load errors are printed and not rethrown, so a caller cannot tell a failure from a
		// success.
		try {
			// 从classpath加载xml
		    beanDefinitionReader.loadBeanDefinitions(ctx.getResources("classpath:"+xmlFileName));
		    System.out.println("==================== Spring加载成功");
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	/**
	 * <b>function:</b> 注册bean到Spring引擎中
	 * @param bean_id    {component id}
	 * @param bean_class {class path}
	 */
	public static void registerBean(String bean_id, String bean_class) {
		// Class.forName rejects an unknown class before anything is registered; that error and any
		// later one are printed and swallowed.
		try {
			// 加载类,触发ClassNotFoundException
			Class.forName(bean_class);
			// Spring Bean
			SpringBean bean = new SpringBean();
			// 编号
			bean.setId(bean_id);
			// Class Path
			bean.setClass_path(bean_class);
			// 注册Bean到Spring中
			SpringDynaRegister.registerBean(bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * <b>function:</b> 注册bean到Spring引擎中
	 * 
	 * @param bean {@link SpringBean}
	 */
	public static void registerBean(SpringBean bean) {
		
		// 获得上下文实例
		ConfigurableApplicationContext ctx = (ConfigurableApplicationContext)SpringContext.getApplicationContext();
		
		// Bean Factory
		DefaultListableBeanFactory bf = (DefaultListableBeanFactory) ctx.getBeanFactory();
		// 检查Bean是否存在
		try {
			// An id already used as a bean name or alias makes the call a no-op, so existing
			// definitions are never replaced and a duplicate is ignored without notice.
			if (bf.isBeanNameInUse(bean.getId())) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Bean Define Builder
		BeanDefinitionBuilder bdb   = null;
		// A null or empty class path gives a definition with no bean class, leaving the instance
		// to come from the factory bean and method set below.
		if (bean.getClass_path() == null || "".equals(bean.getClass_path())){
			// 无Class Path
			bdb = BeanDefinitionBuilder.genericBeanDefinition();
		}else{
			// 使用 Class Path
			bdb = BeanDefinitionBuilder.genericBeanDefinition(bean.getClass_path());
		} 
		// 编号
		bdb.getBeanDefinition().setAttribute("id", bean.getId());
		// 初始化方法
		if (bean.getInit_method() != null && !"".equals(bean.getInit_method())) {
			bdb.getBeanDefinition().setInitMethodName(bean.getInit_method());
		}
		// 工厂Bean
		if (bean.getFactory_bean() != null && !"".equals(bean.getFactory_bean())) {
			bdb.getBeanDefinition().setFactoryBeanName(bean.getFactory_bean());
		}		
		// Factory Method
		if (bean.getFactory_method() != null && !"".equals(bean.getFactory_method())){
			bdb.getBeanDefinition().setFactoryMethodName(bean.getFactory_method());
		}
		// 属性
		for (Iterator<SpringBeanProperty> it = bean.getProperties().iterator(); it.hasNext();) {
			// Bean Property
			SpringBeanProperty property = it.next();
			// A ref property points to another bean by name, while any other property is set as a
			// literal value.
			if (property.isRef()) {
				// Ref
				bdb.addPropertyReference(property.getName(), property.getRef());
			} else {
				// Value
				bdb.addPropertyValue(property.getName(), property.getValue());
			}
		}
		// 设置为Prototype模式
		bdb.setScope(BeanDefinition.SCOPE_PROTOTYPE);
		// 注册Bean对象到Spring引擎中
		bf.registerBeanDefinition(bean.getId(), bdb.getBeanDefinition());
		// 触发构造
		bf.getBean(bean.getId());
	}	
	
	
	/**
	 * Exceptions from WQLCore.loadWQL propagate to the caller.
	 */
	public static void registerWQL(String WQLRootPath)throws Exception{	
		// 加载所有的wql元件
		WQLCore.loadWQL(WQLRootPath);
	}
}
