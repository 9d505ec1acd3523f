/*
 * Scans two fixed package roots on the classpath for classes carrying any of seven annotations,
 * and registers Spring beans at runtime for each match through SpringDynaRegister. The constructor
 * fills the package list and annotation filters and then calls doScan, which reads class metadata
 * without loading non-matching classes and hands each match to exactly one add method. Services,
 * actions, web services and filters are also recorded in static maps that the static getters read,
 * so the registry is shared by all instances and grows with every scan. Message consumers and
 * producers are handed to their connection builders instead of being stored here.
 */
package org.telnotro.core.spring.annotation.scan;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.core.type.filter.TypeFilter;
import org.springframework.util.ClassUtils;
import org.telnotro.WDK;
import org.telnotro.WDKCore;
import org.telnotro.core.bean.ActionBean;
import org.telnotro.core.bean.ServiceBean;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.bean.WebserviceBean;
import org.telnotro.core.channel.web.filter.WDKFilterBean;
import org.telnotro.core.spring.annotation.WDKAction;
import org.telnotro.core.spring.annotation.WDKFilter;
import org.telnotro.core.spring.annotation.WDKOnsConsumer;
import org.telnotro.core.spring.annotation.WDKOnsTransationProducer;
import org.telnotro.core.spring.annotation.WDKService;
import org.telnotro.core.spring.annotation.WDKServlet;
import org.telnotro.core.spring.annotation.WDKWebService;
import org.telnotro.core.spring.dynamic.SpringDynaRegister;
import org.telnotro.core.spring.dynamic.bean.SpringBean;
import org.telnotro.core.spring.dynamic.bean.SpringBeanProperty;
import org.telnotro.module.ons.v2.source.bean.ConsumerScanBean;
import org.telnotro.module.ons.v2.source.bean.ProducerScanBean;
import org.telnotro.module.ons.v2.source.register.ConsumerConn;
import org.telnotro.module.ons.v2.source.register.ProducerConn;

/**
 * 注解扫描器
 */
public class WDKScan {
	
	protected final WDKLogger logger = new WDKLogger(WDKScan.class.getName());
	
	/**
	 * Appended after the slash-form package path, so the pattern matches every class file at any
	 * depth under that package.
	 */
	private final static String RESOURCE_PATTERN = "/**/*.class";
	
	/**
	 * 需要扫描的包
	 */
	private ArrayList<String> packagesList = new ArrayList<String>();

	/**
	 * 扫描注解
	 */
	private ArrayList<TypeFilter> typeFilters = new ArrayList<TypeFilter>();

	/**
	 * 类扫描结果集
	 */
	private Set<Class<?>> classSet = new HashSet<Class<?>>();

	/**
	 * Group-keyed lists hold group names after addService prefixes them with the group.schema
	 * property and a dot, so lookups must use the prefixed name. These maps are static and never
	 * cleared, so a second scan appends duplicates to the lists and overwrites entries in the
	 * name-keyed maps.
	 */
	private static HashMap<String/* group */, ArrayList<ServiceBean>> srv_consumers = new HashMap<String, ArrayList<ServiceBean>>();
	private static HashMap<String/* group */, ArrayList<ServiceBean>> srv_providers = new HashMap<String, ArrayList<ServiceBean>>();
	private static HashMap<String/* service */, ServiceBean> consumers = new HashMap<String, ServiceBean>();
	private static HashMap<String/* service */, ServiceBean> providers = new HashMap<String, ServiceBean>();
	private static HashMap<String/* name */, ActionBean> actions = new HashMap<String, ActionBean>();
	private static HashMap<String/* name */, WebserviceBean> webservices = new HashMap<String, WebserviceBean>();
	private static HashMap<String/* name */, WDKFilterBean> filters = new HashMap<String, WDKFilterBean>();
	
	/** 定义业务包名 */
	private static final String _Package_Busi =  "com.noblelift";
	/** 定义wdk包名 */
	private static final String _Package_WDK =  "org.telnotro";
	
	/**
	 * Only consumer groups are listed; a group whose consumer registration failed does not appear
	 * even if its provider was recorded.
	 */
	public static ArrayList<String> getGroups() {
		ArrayList<String> groups = new ArrayList<String>();
		
		Iterator<String> it = srv_consumers.keySet().iterator();
		
		while(it.hasNext()){
			String group = it.next();
			groups.add(group);
		}
		
		return groups;
	}
	
	public static ArrayList<ServiceBean> getConsumers(String group) {
		ArrayList<ServiceBean> sbs = new ArrayList<ServiceBean>();
		
		// The literal "group_all", compared ignoring case, merges every consumer list into one new
		// list.
		if("group_all".equalsIgnoreCase(group)) {
			Iterator<String> it = srv_consumers.keySet().iterator();
			
			while(it.hasNext()){
				group = it.next();
				sbs.addAll(srv_consumers.get(group));
			}
			
			return sbs;
		}
		
		// Null or empty input returns the new empty list; an unknown group returns null from the
		// map; a known group returns the stored list itself, so changes to it change the registry.
		if(group != null && !"".equals(group)){
			sbs = srv_consumers.get(group);
		}
		
		return sbs;
	}
	
	public static ServiceBean getConsumer(String service) {
		
		return consumers.get(service);
	}
	
	public static ArrayList<ServiceBean> getProviders(String group) {
		ArrayList<ServiceBean> sbs = new ArrayList<ServiceBean>();
		
		// Same rules as getConsumers: "group_all" merges all lists, null or empty gives an empty
		// list, an unknown group gives null.
		if("group_all".equalsIgnoreCase(group)) {
			Iterator<String> it = srv_providers.keySet().iterator();
			
			while(it.hasNext()){
				group = it.next();
				sbs.addAll(srv_providers.get(group));
			}
			
			return sbs;
		}
		
		if(group != null && !"".equals(group)){
			sbs = srv_providers.get(group);
		}
		
		return sbs;
	}
	
	public static ServiceBean getProvider(String service) {
		
		return providers.get(service);
	}

	/**
	 * 默认构造方法
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public WDKScan() throws ClassNotFoundException, IOException {
		// 添加需要扫描的包路径
		packagesList.add(_Package_Busi);
		// Both roots are scanned in this order; a class found under both would be processed twice.
		packagesList.add(_Package_WDK);
		
		// 添加需要扫描的注解
		typeFilters.add(new AnnotationTypeFilter(WDKService.class));
		// The filters only decide whether a class matches; which add method handles it is decided
		// by the fixed if/else order in doScan.
		typeFilters.add(new AnnotationTypeFilter(WDKAction.class));
		typeFilters.add(new AnnotationTypeFilter(WDKWebService.class));
		typeFilters.add(new AnnotationTypeFilter(WDKServlet.class));
		typeFilters.add(new AnnotationTypeFilter(WDKFilter.class));
		typeFilters.add(new AnnotationTypeFilter(WDKOnsConsumer.class));
		typeFilters.add(new AnnotationTypeFilter(WDKOnsTransationProducer.class));
		// Scanning and bean registration happen as a side effect of construction.
		doScan();
	}
	
	/**
	 * 开始扫描类并持有扫描到的结果
	 * @return
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public Set<Class<?>> doScan() throws IOException, ClassNotFoundException {
		// 清空集合
		classSet.clear();
		// 如果扫描路径不为空
		if (!packagesList.isEmpty()) {
			// 循环扫描路径
			for (String pkg : packagesList) {
				// 文件路径
				String pattern = new StringBuilder()
						.append(ResourcePatternResolver.CLASSPATH_ALL_URL_PREFIX)
						// 转换包路径为类文件路径
						.append(ClassUtils.convertClassNameToResourcePath(pkg))
						.append(RESOURCE_PATTERN).toString();

				// 资源匹配类
				PathMatchingResourcePatternResolver resourcePatternResolver = new PathMatchingResourcePatternResolver();
				// 读取资源
				Resource[] resources = resourcePatternResolver.getResources(pattern);
				// 资源元数据读取工厂类(使用缓存)
				MetadataReaderFactory factory = new CachingMetadataReaderFactory(resourcePatternResolver);
				// 循环资源
				for (Resource resource : resources) {
					// 判断资源有效性
					if (resource.isReadable()) {
						// 根据资源读取该资源的元数据
						MetadataReader reader = factory.getMetadataReader(resource);
						// 获取资源的类名
						String className = reader.getClassMetadata().getClassName();
						// 判断类元数据是否满足注解定义
						if (matchesEntityTypeFilter(reader, factory)) {
							// The class is loaded with the default class loader; a
							// ClassNotFoundException here propagates and ends the whole scan.
							classSet.add(ClassUtils.forName(className, null));
							AnnotationMetadata am = reader.getAnnotationMetadata();
							// Only the first annotation in this chain is handled, so a class
							// carrying both WDKService and WDKAction gets only the service
							// registration.
							if(am.hasAnnotation(WDKService.class.getName())) {
								addService(className, am);//添加服务
							} else if(am.hasAnnotation(WDKAction.class.getName())) {
								addAction(className, am);//添加Action
							} else if(am.hasAnnotation(WDKWebService.class.getName())) {
								addWebservice(className, am);//添加Webservice
							} else if(am.hasAnnotation(WDKServlet.class.getName())) {
								addServlet(className, am);//添加Servlet
							} else if(am.hasAnnotation(WDKFilter.class.getName())) {
								addFilter(className, am);//添加Filter
							} else if(am.hasAnnotation(WDKOnsConsumer.class.getName())) {
								addOnsConsumer(className, am);//添加OnsConsumer
							} else if(am.hasAnnotation(WDKOnsTransationProducer.class.getName())) {
								addOnsTransationProducer(className, am);//添加OnsTransationProducer
							}
						}
					}
				}
			}
		}

		// The returned set is the instance field, which the next doScan call clears.
		return classSet;
	}

	/**
	 * 匹配类元数据
	 * @param reader 资源元数据
	 * @param readerFactory 资源元数据读取工厂
	 * @return true-匹配，反之亦然
	 * @throws IOException
	 */
	private boolean matchesEntityTypeFilter(MetadataReader reader, MetadataReaderFactory readerFactory) throws IOException {
		// With no filters nothing matches; otherwise the first filter that matches returns true.
		if (!typeFilters.isEmpty()) {
			// 循环过滤条件
			for (TypeFilter filter : typeFilters) {
				// 判断条件
				if (filter.match(reader, readerFactory)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 添加服务
	 * 
	 * @param className
	 * @param am
	 */
	private void addService(String className, AnnotationMetadata am) {
		// Attribute values are cast directly, so timeout is unboxed from its Integer; a null map
		// from a missing annotation would fail here, though doScan only calls this after
		// hasAnnotation.
		Map<String, Object> values = am.getAnnotationAttributes(WDKService.class.getName());
		
		String bean_id = (String) values.get("name");
		String interfaceClass = className;
		String targetClass = (String) values.get("target");
		String version = (String) values.get("version");
		String group = (String) values.get("group");
		int  timeout = (int) values.get("timeout");
		//判断分组是否启动
		String isSrvEnable =  WDKCore.Prop_Groups.get(group);
		// A null value means the group is not configured and nothing is registered; the value "1"
		// adds provider-side registration, and any other non-null value registers the consumer
		// side only.
		if(isSrvEnable==null) {
			logger.errorWithNoException("服务分组["+ group +"]不存在或未启动，请检查服务分组配置！");
			return;
		}
		String group_schema = WDK.getProperties("group.schema");
		// From here on the group name carries the schema prefix; for example schema "s" and group
		// "g" become "s.g", which is the key used in the maps and bean properties.
		group = group_schema + "." + group;
		String providerClass = WDK.getProperties("sp.provider");
		String consumerClass = WDK.getProperties("sp.consumer");
		String sp_helper_consumer = WDK.getProperties("sp.helper.consumer");
		String sp_helper_provider = WDK.getProperties("sp.helper.provider");
		
		// Both branches register an optional provider and then a consumer; they differ in the bean
		// classes used and in the cloud branch not recording the provider in the static maps.
		if (WDK.isCloud()) {
			SpringBean bean;

			if ("1".equals(isSrvEnable)) {
				try {
					// Class.forName fails before any bean is registered if the target class cannot
					// be loaded, so the provider side is skipped and only the stack trace is
					// printed.
					Class.forName(targetClass);

					SpringBean bean_target = new SpringBean();
					bean_target.setId("target_" + bean_id);
					bean_target.setClass_path(targetClass);

					SpringDynaRegister.registerBean(bean_target);

					logger.debug("service_provider class register success:"
							+ group + " " + bean_id + " " + version + " "
							+ className + "   interfaceClass=" + interfaceClass);
					
					// The provider bean gets id "provider_" plus the name and passes "target_"
					// plus the name as the third argument of its target property, tying it to the
					// bean registered just above.
					bean = new SpringBean();
					bean.setId("provider_"+bean_id);
					bean.setClass_path("com.taobao.hsf.app.spring.util.HSFSpringProviderBean");
					bean.setInit_method("init");
					bean.addProperty(new SpringBeanProperty("enableTXC","true", ""));
					bean.addProperty(new SpringBeanProperty("serviceInterface",interfaceClass, ""));
					bean.addProperty(new SpringBeanProperty("target","", "target_" + bean_id));
					bean.addProperty(new SpringBeanProperty("serviceVersion",version, ""));
					bean.addProperty(new SpringBeanProperty("serviceGroup",group, ""));
					bean.addProperty(new SpringBeanProperty("clientTimeout", Integer.toString(timeout), ""));
					
					SpringDynaRegister.registerBean(bean);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
			// The consumer side runs whether or not the provider succeeded, and its bean id is the
			// annotation name itself.
			try {
				Class.forName(interfaceClass);
				
				bean = new SpringBean();
				bean.setId(bean_id);
				bean.setClass_path("com.taobao.hsf.app.spring.util.HSFSpringConsumerBean");
				bean.addProperty(new SpringBeanProperty("interfaceName", interfaceClass, ""));
				bean.addProperty(new SpringBeanProperty("clientTimeout", Integer.toString(timeout), ""));
				bean.addProperty(new SpringBeanProperty("version", version, ""));
				bean.addProperty(new SpringBeanProperty("group", group, ""));
				
				SpringDynaRegister.registerBean(bean);
				
				logger.debug("=============================service_consumer register success:" + group + " " + bean_id + " " + version + " " + className + "   interfaceClass=" + interfaceClass);
				
				ServiceBean sb = new ServiceBean();
				sb.setType("consumer");
				sb.setClasspath(interfaceClass);
				sb.setDesc(bean_id);
				sb.setGroup(group);
				sb.setName(bean_id);
				sb.setVersion(version);
				// Lists are fetched or created and then put back, so a group's first consumer
				// creates its list and duplicate names add a second entry while the name-keyed map
				// keeps the last one.
				ArrayList<ServiceBean> sbs = srv_consumers.get(sb.getGroup());
				if(sbs==null){
					sbs = new ArrayList<ServiceBean>();
				}
				sbs.add(sb);
				srv_consumers.put(sb.getGroup(), sbs);
				consumers.put(sb.getName(), sb);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
			} 
		} else {
			// Outside cloud mode both sides use helper bean classes named by the sp.helper.*
			// properties and pass the sp.provider or sp.consumer class names through as
			// properties.
			SpringBean bean;
			
			if("1".equals(isSrvEnable)) {
				try {
					Class.forName(targetClass);
					
					SpringBean bean_target = new SpringBean();
					bean_target.setId("target_"+bean_id);
					bean_target.setClass_path(targetClass);
					
					SpringDynaRegister.registerBean(bean_target);
					
					bean = new SpringBean();
					// The provider helper bean uses id "impl_" plus the name, separate from the
					// "target_" bean and from the consumer bean that takes the plain name.
					bean.setId("impl_"+bean_id);
					bean.setClass_path(sp_helper_provider);
					bean.addProperty(new SpringBeanProperty("id", bean_id, ""));
					bean.addProperty(new SpringBeanProperty("providerClass", providerClass, ""));
					bean.addProperty(new SpringBeanProperty("targetClass", targetClass, ""));
					bean.addProperty(new SpringBeanProperty("interfaceClass", interfaceClass, ""));
					bean.addProperty(new SpringBeanProperty("version", version, ""));
					bean.addProperty(new SpringBeanProperty("group", group, ""));
					
					SpringDynaRegister.registerBean(bean);
					
					logger.debug("service_provider register success:" + group + " " + bean_id + " " + version + " " + className + "   interfaceClass=" + interfaceClass + "   targetClass="+targetClass);
					
					ServiceBean sb = new ServiceBean();
					sb.setType("provider");
					sb.setClasspath(targetClass);
					sb.setDesc("");
					sb.setGroup(group);
					sb.setName(bean_id);
					sb.setVersion(version);
					// Providers are recorded only here; the classpath stored is the target class,
					// whereas consumer entries store the annotated class.
					ArrayList<ServiceBean> sbs = srv_providers.get(sb.getGroup());
					if(sbs==null){
						sbs = new ArrayList<ServiceBean>();
					}
					sbs.add(sb);
					srv_providers.put(sb.getGroup(), sbs);
					providers.put(sb.getName(), sb);
					
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			
			try {
				// A failure to load the annotated class skips the consumer registration and leaves
				// no map entry.
				Class.forName(interfaceClass);
				
				bean = new SpringBean();
				bean.setId(bean_id);
				bean.setClass_path(sp_helper_consumer);
				bean.addProperty(new SpringBeanProperty("consumerClass", consumerClass, ""));
				bean.addProperty(new SpringBeanProperty("interfaceClass", interfaceClass, ""));
				bean.addProperty(new SpringBeanProperty("version", version, ""));
				bean.addProperty(new SpringBeanProperty("group", group, ""));
				bean.addProperty(new SpringBeanProperty("timeout", Integer.toString(timeout), ""));
				
				SpringDynaRegister.registerBean(bean);
				
				logger.debug("service_consumer register success:" + group + " " + bean_id + " " + version + " " + className + "   interfaceClass=" + interfaceClass);
				
				ServiceBean sb = new ServiceBean();
				sb.setType("consumer");
				sb.setClasspath(interfaceClass);
				sb.setDesc(bean_id);
				sb.setGroup(group);
				sb.setName(bean_id);
				sb.setVersion(version);
				ArrayList<ServiceBean> sbs = srv_consumers.get(sb.getGroup());
				if(sbs==null){
					sbs = new ArrayList<ServiceBean>();
				}
				sbs.add(sb);
				srv_consumers.put(sb.getGroup(), sbs);
				consumers.put(sb.getName(), sb);
				
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}
	
	/**
	 * 添加Action
	 * 
	 * @param className
	 * @param am
	 */
	private void addAction(String className, AnnotationMetadata am) {
		// The annotation's name attribute becomes both the Spring bean id and the key in actions;
		// a repeated name replaces the earlier map entry.
		Map<String, Object> values = am.getAnnotationAttributes(WDKAction.class.getName());
		
		String bean_id = (String) values.get("name");
		String bean_class = className;
		
		SpringDynaRegister.registerBean(bean_id, bean_class);
		
		logger.debug("action register success:"+ bean_id +"=" + bean_class);
		
		ActionBean ab = new ActionBean();
		ab.setClasspath(bean_class);
		ab.setName(bean_id);
		actions.put(ab.getName(), ab);
	}
	
	/**
	 * 添加Webservice
	 * 
	 * @param className
	 * @param am
	 */
	private void addWebservice(String className, AnnotationMetadata am) {
		// Registered the same way as actions, keyed by the annotation's name attribute.
		Map<String, Object> values = am.getAnnotationAttributes(WDKWebService.class.getName());
		
		String bean_id = (String) values.get("name");
		String bean_class = className;
		
		SpringDynaRegister.registerBean(bean_id, bean_class);
		
		logger.debug("webservice register success:"+ bean_id +"=" + bean_class);
		
		WebserviceBean wb = new WebserviceBean();
		wb.setClasspath(bean_class);
		wb.setName(bean_id);
		webservices.put(wb.getName(), wb);
	}
	
	/**
	 * 添加Servlet
	 * 
	 * @param className
	 * @param am
	 */
	private void addServlet(String className, AnnotationMetadata am) {
		Map<String, Object> values = am.getAnnotationAttributes(WDKServlet.class.getName());
		
		String url_pattern = (String) values.get("url_pattern");
		
		// The URL pattern itself is used as the bean id, and no map entry is kept for servlets.
		SpringBean sb = new SpringBean();
		sb.setId(url_pattern);
		sb.setClass_path(className);
		
		SpringDynaRegister.registerBean(sb);
		
		logger.debug("Servlet Register Success:url_pattern=" + url_pattern + "   servlet_class=" + className);
	}
	
	/**
	 * 添加Filter
	 * 
	 * @param className
	 * @param am
	 */
	private void addFilter(String className, AnnotationMetadata am) {
		Map<String, Object> values = am.getAnnotationAttributes(WDKFilter.class.getName());
		
		String name = (String) values.get("name");
		String url_pattern = (String) values.get("url_pattern");
		String exclusions = (String) values.get("exclusions");
		
		String whitelist = WDK.getProperties("filter.whitelist");
		// Wrapping the list and the name in commas matches whole entries only; with whitelist
		// "a,b" the text ",a,b," contains ",b," but a filter named "ab" finds no ",ab," and is
		// refused.
		whitelist = "," + whitelist + ",";
		
		if(-1 == whitelist.indexOf("," + name + ",")){
			logger.debug("Filter Register Refused:" + name + " is not in whitelist !");
			return;
		}
		
		SpringBean sb = new SpringBean();
		sb.setId(name);
		sb.setClass_path(className);
		
		SpringDynaRegister.registerBean(sb);
		
		logger.debug("Filter Register Success:url_pattern=" + url_pattern + "   filter_class=" + className);
		
		// Only whitelisted filters reach this point, so getFilters never returns a refused filter.
		WDKFilterBean wfb = new WDKFilterBean();
		wfb.setName(name);
		wfb.setUrl_pattern(url_pattern);
		wfb.setExclusions(exclusions);
		filters.put(name,wfb);
	}
	
	/**
	 * 添加wdk Ons Consumer
	 * 
	 * @param className
	 * @param am
	 */
	private void addOnsConsumer(String className, AnnotationMetadata am) {
		/**
		 * 基本注解属性集合
		 */
		Map<String, Object> values = am.getAnnotationAttributes(WDKOnsConsumer.class.getName());
		/**
		 * 消费者ID
		 */
		String consumer_id = (String) values.get("consumer_id");
		/**
		 * 消费/订阅 消息类型
		 */
		String message_model = (String) values.get("message_model");
		/**
		 * 消息Topic
		 */
		String topic = (String) values.get("topic");
		/**
		 * 消息tags
		 */
		String tag = (String) values.get("tag");
		/**
		 * 分片键
		 */
		String sharding_key = (String) values.get("sharding_key");
		/**
		 * 是否支持Txc模式
		 */
		boolean txc_enable = (boolean) values.get("txc_enable");
		/**
		 * 是否为事务性消息
		 */
		boolean is_transation = (boolean) values.get("is_transation");
		/**
		 * 日志等级
		 */
		String log_level = (String) values.get("log_level");
		/**
		 * 是否开启异常日志监控
		 */
		boolean monitor_enable = (boolean) values.get("monitor_enable");
		/**
		 * 容器缓冲大小
		 */
		int monitor_buffer_size = (int) values.get("monitor_buffer_size");
		/**
		 * 是否开启主动发布
		 */
		boolean active_enable = (boolean) values.get("active_enable");
		
		/**
		 * 扫描器输出结果集
		 */
		ConsumerScanBean csb = new ConsumerScanBean();
		// Every annotation attribute is copied unchanged into the scan bean, with the annotated
		// class name as the consumer class; ConsumerConn.build then works only from this bean.
		csb.setConsumer_class(className);
		csb.setConsumer_id(consumer_id);
		csb.setMessage_model(message_model);
		csb.setTopic(topic);
		csb.setTag(tag);
		csb.setSharding_key(sharding_key);
		csb.setTxc_enable(txc_enable);
		csb.setIs_transation(is_transation);
		csb.setLog_level(log_level);
		csb.setMonitor_enable(monitor_enable);
		csb.setMonitor_buffer_size(monitor_buffer_size);
		csb.setActive_enable(active_enable);
		
		/**
		 * 构建Ons Consumer链接
		 */
		ConsumerConn.build(csb);
	}
	
	/**
	 * 添加wdk Ons TransationProducer
	 * 
	 * @param className
	 * @param am
	 */
	private void addOnsTransationProducer(String className, AnnotationMetadata am) {
		/**
		 * 基本注解属性集合
		 */
		Map<String, Object> values = am.getAnnotationAttributes(WDKOnsTransationProducer.class.getName());
		/**
		 * 生产者ID
		 */
		String producer_id = (String) values.get("producer_id");
		
		/**
		 * 消息Topic
		 */
		String topic = (String) values.get("topic");
		/**
		 * 日志等级
		 */
		String log_leve = (String) values.get("log_leve");
		/**
		 * 是否开启异常日志监控
		 */
		boolean monitor_enable = (boolean) values.get("monitor_enable");
		/**
		 * 是否开启主动发布
		 */
		boolean active_enable = (boolean) values.get("active_enable");
		
		/**
		 * 扫描器输出结果集
		 */
		ProducerScanBean psb = new ProducerScanBean();
		// The log level is read under the key "log_leve" and passed on under the same name.
		psb.setTransation_producer_class(className);
		psb.setProducer_id(producer_id);
		psb.setTopic(topic);
		psb.setLog_leve(log_leve);
		psb.setMonitor_enable(monitor_enable);
		psb.setActive_enable(active_enable);
		
		/**
		 * 构建Ons Producer链接
		 */
		ProducerConn.build(psb);
	}
	
	/**
	 * Turns a comma list of wildcard paths into one regular expression and tests a sample URL
	 * against it.
	 */
	public static void main(String[] args) {
		String url = "http://localhost:8080/eap/cas1/wdk/index.jsp?aaa=1&bbb=2";
		String target = "*.jsp,/menu";
		
		// Dots must be escaped before stars are replaced, or the dot inserted in ".*" would be
		// bracketed too; "*.jsp,/menu" becomes "*[.]jsp,/menu" and then ".*[.]jsp,/menu".
		target = target.replaceAll("[.]", "[.]");
		target = target.replaceAll("[*]", ".*");
		
		System.out.println(target);
		
		// The query string is dropped so the end anchor applies to the path; the sample's
		// "?aaa=1&bbb=2" is removed.
		if(-1 != url.indexOf("?")) {
			url = url.substring(0,url.indexOf("?"));
		}
		
		String[] urls = target.split(",");
		String url_pattern = new String();
		for(int i=0;i<urls.length;i++) {
			if(i>0) {
				url_pattern += "|";
			}
			// Each entry gets an end anchor and entries are joined by "|", giving
			// ".*[.]jsp$|/menu$" for the sample.
			url_pattern += urls[i] + "$";
		}
		
		Pattern p = Pattern.compile(url_pattern);
		Matcher m = p.matcher(url);
		String strRes = "没有找到";
		// The sample path ends in ".jsp", so the first alternative matches from the start, the
		// whole path is printed twice and the success text replaces the default.
		while (m.find()) {
			System.out.println(m.group());
			String str = url.substring(m.start(),m.end());
			System.out.println(str);
			strRes = "查找成功！";
		}
		
		System.out.println(strRes);
		
	}

	/**
	 * Returns the live static map, not a copy.
	 */
	public static HashMap<String, WDKFilterBean> getFilters() {
		return filters;
	}

}
