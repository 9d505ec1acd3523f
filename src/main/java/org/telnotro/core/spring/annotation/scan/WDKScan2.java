/*
 * Scans the classpath below two package roots for classes carrying the WDK annotations and hands
 * each match to a registration method chosen by its annotation. Matching is done on class-file
 * metadata read by Spring's MetadataReader; only classes that pass a filter are then loaded. The
 * registration methods add bean definitions to Spring through SpringDynaRegister and build ONS
 * consumer or producer connections. Services, actions, web services and whitelisted filters are
 * also recorded in static maps, which the static getters read. The constructor fills the package
 * and filter lists and then calls doScan, so building an instance performs the whole scan. doScan
 * empties only classSet and none of the static maps, so a second scan records every service again.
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

public class WDKScan2 {
	 protected final WDKLogger logger = new WDKLogger(WDKScan2.class.getName());
	 
	 /**
	  * Appended to a package's resource path so that every .class file at any depth below that
	  * package matches.
	  */
	 private static final String RESOURCE_PATTERN = "/**/*.class";	 
	
	private ArrayList<String> packagesList=new ArrayList<>();//需要扫描的包列表
	private ArrayList<TypeFilter> typeFilters=new ArrayList<>();//注解过滤类
	/**
	 * Classes loaded during the most recent doScan; emptied at its start and returned by it.
	 */
	private Set<Class<?>> classSet = new HashSet<>();
	 
	/**
	 * Maps the schema-prefixed group name to its consumer ServiceBeans. The map is static, so
	 * every instance shares it. A repeated registration appends a second entry to the list rather
	 * than replacing the first.
	 */
	private static HashMap<String,ArrayList<ServiceBean>> srv_consumers= new HashMap<String, ArrayList<ServiceBean>>();
	private static HashMap<String,ArrayList<ServiceBean>> srv_providers= new HashMap<String, ArrayList<ServiceBean>>();	
	
	/**
	 * Keyed by bean name, so a later service with the same name replaces the earlier entry here
	 * while both stay in the group list.
	 */
	private static HashMap<String,ServiceBean> consumers= new HashMap<String, ServiceBean>();
	private static HashMap<String,ServiceBean> providers= new HashMap<String, ServiceBean>();		
		
	/**
	 * Keyed by the annotation's name attribute; a duplicate name keeps only the last class
	 * scanned.
	 */
	private static HashMap<String,ActionBean> actions = new HashMap<String,ActionBean>();	
	private static HashMap<String,WebserviceBean> webservices = new HashMap<String,WebserviceBean>();	
	/**
	 * Holds only filters that passed the whitelist check in addFilter, keyed by filter name.
	 */
	private static HashMap<String,WDKFilterBean> filters = new HashMap<String,WDKFilterBean>();
	
	/**
	 * Copies the consumer map's keys into a new list in HashMap order. A group that holds only
	 * providers is not listed.
	 */
	public static ArrayList<String> getGroups(){
		ArrayList<String> groups = new ArrayList<String>();
		Iterator<String> it = srv_consumers.keySet().iterator();
		while(it.hasNext()) {
			String group = it.next();
			groups.add(group);
		}
		return groups;
	}
	
	/**
	 * A case-insensitive "group_all" merges every consumer list into a fresh list. A null or empty
	 * group returns a new empty list. Any other name returns the map's own list, so a caller's
	 * edits change the registry, and an unknown name returns null.
	 */
	public static ArrayList<ServiceBean> getConsumers(String group){
		ArrayList<ServiceBean> sbs = new ArrayList<ServiceBean>();
		if("group_all".equalsIgnoreCase(group)) {		
			Iterator<String> it = srv_consumers.keySet().iterator();
			while(it.hasNext()) {
				// Reuses the parameter as the loop variable; the original argument is no longer
				// needed once "group_all" has matched.
				group = it.next();
				sbs.addAll(srv_consumers.get(group));
			}
			return sbs;
		}
		if(group!=null && !"".equals(group)) {
			sbs = srv_consumers.get(group);
		}
		return sbs;
	}	
	
	/**
	 * Looks up by bean name (the annotation's name attribute); returns null if no consumer was
	 * registered under it.
	 */
	public static ServiceBean getConsumer(String service){
		return consumers.get(service);
	}	
	
	/**
	 * Works like getConsumers over the provider map: "group_all" merges all groups, a null or
	 * empty group gives an empty list, and an unknown group gives null.
	 */
	public static ArrayList<ServiceBean> getProviders(String group){
		ArrayList<ServiceBean> sbs = new ArrayList<ServiceBean>();
		if("group_all".equalsIgnoreCase(group)) {
			Iterator<String> it = srv_providers.keySet().iterator();
			while(it.hasNext()) {
				group = it.next();
				sbs.addAll(srv_providers.get(group));
			}
			return sbs;
		}		
		if(group!=null && !"".equals(group)) {
			sbs = srv_providers.get(group);
		}
		return sbs;
	}		
	
	public static ServiceBean getProvider(String service){
		return providers.get(service);
	}	
	
	
	
	
	
	/**
	 * The two package roots the constructor hands to doScan.
	 */
	private static final String _Package_Busi = "com.longj";
	private static final String _Package_WDK  = "org.telnotro";

	/**
	 * The package and filter lists must be filled before doScan runs, because doScan reads both.
	 * ClassNotFoundException and IOException from the scan propagate out of the constructor.
	 */
	public WDKScan2() throws ClassNotFoundException, IOException
	{
		packagesList.add(_Package_Busi);
		packagesList.add(_Package_WDK);		
		
		typeFilters.add(new AnnotationTypeFilter(WDKService.class));
		typeFilters.add(new AnnotationTypeFilter(WDKAction.class));
		typeFilters.add(new AnnotationTypeFilter(WDKWebService.class));
		typeFilters.add(new AnnotationTypeFilter(WDKServlet.class));
		typeFilters.add(new AnnotationTypeFilter(WDKFilter.class));
		typeFilters.add(new AnnotationTypeFilter(WDKOnsConsumer.class));
		typeFilters.add(new AnnotationTypeFilter(WDKOnsTransationProducer.class));
		doScan();
	}

	/**
	 * Returns the classes that matched any annotation filter, after each one has been registered
	 * as a side effect. An empty package list returns the cleared, empty set.
	 */
	public Set<Class<?>> doScan() throws IOException, ClassNotFoundException
	{
	    classSet.clear();

        if (!this.packagesList.isEmpty())
        {          
          for (String pkg : this.packagesList)
          {
        	String pattern = ResourcePatternResolver.CLASSPATH_ALL_URL_PREFIX
  					+ ClassUtils.convertClassNameToResourcePath(pkg)
  					+ RESOURCE_PATTERN;
        	
        	// A new resolver and caching reader factory are built for each package, so cached
        	// metadata is not shared between the two roots.
        	ResourcePatternResolver resourcePatternResolver = new PathMatchingResourcePatternResolver();
        	Resource[] resources = resourcePatternResolver.getResources(pattern);       
        	MetadataReaderFactory readerFactory = new CachingMetadataReaderFactory(resourcePatternResolver);  
        	
        	for(Resource resource : resources){
        		// Unreadable resources are skipped silently instead of failing the scan.
        		if (resource.isReadable()){                    
					MetadataReader reader = readerFactory.getMetadataReader(resource);                    
					String className = reader.getClassMetadata().getClassName();                    
					if (matchesEntityTypeFilter(reader, readerFactory)) {
						// The class is loaded only after its metadata passed a filter. A null
						// loader makes ClassUtils use its default class loader, and a load failure
						// propagates and aborts the rest of the scan.
						classSet.add(ClassUtils.forName(className, null));
						AnnotationMetadata am = reader.getAnnotationMetadata();
						// The chain is ordered, so a class carrying several of these annotations
						// is registered only under the first that matches. A class reaches any
						// branch only after passing the type filters built in the constructor.
						if(am.hasAnnotation(WDKService.class.getName()))
							addService(className,am);						
						else if(am.hasAnnotation(WDKAction.class.getName()))
							addAction(className,am);
						else if(am.hasAnnotation(WDKWebService.class.getName()))
							addWebservice(className,am);
						else if(am.hasAnnotation(WDKServlet.class.getName()))
							addServlet(className,am);
						else if(am.hasAnnotation(WDKFilter.class.getName()))
							addFilter(className,am);
						else if(am.hasAnnotation(WDKOnsConsumer.class.getName()))
							addOnsConsumer(className,am);
						else if(am.hasAnnotation(WDKOnsTransationProducer.class.getName()))
							addOnsTransationProducer(className,am);
					}					 
        		}
        	}        	
          }
        }
        return this.classSet;
	}

	/** 
	 * 验证注解
	 */
	private boolean matchesEntityTypeFilter(MetadataReader reader, MetadataReaderFactory readerFactory) throws IOException 
	{
		// Returns true at the first filter that matches, and false when the list is empty.
		// AnnotationTypeFilter built from just a type also accepts meta-annotated classes. The
		// dispatch in doScan checks only directly present annotations, so such a class is loaded
		// into classSet but registered by no branch.
		if (!this.typeFilters.isEmpty()) 
		{
			for (TypeFilter filter : this.typeFilters) 
			{
				if (filter.match(reader, readerFactory)) 
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * The annotated class itself is the service interface, and the target attribute names the
	 * implementation. Each registration step sits in its own try block, so a missing interface or
	 * target class skips only that step, prints the trace and lets the rest run.
	 */
	private void addService(String className,AnnotationMetadata am)
	{
		Map<String, Object> values = am.getAnnotationAttributes(WDKService.class.getName());
		String bean_id 			= (String) values.get("name");
		String interfaceClass 	= className;
		String targetClass		= (String)values.get("target");
		String version			= (String)values.get("version");
		String group			= (String)values.get("group");		
		int timeout				= (Integer)values.get("timeout");	
		
		// The enable flag is read with the bare group name before the schema prefix is added. For
		// example, group "order" with group.schema "prod" checks Prop_Groups for "order" but
		// records the service under "prod.order".
		String isSrvEnable = WDKCore.Prop_Groups.get(group);
		String group_schema		= WDK.getProperties("group.schema");
		group=group_schema+"."+group;
		
		String providerClass 	= WDK.getProperties("sp.provider");
		String consumerClass 	= WDK.getProperties("sp.consumer");
		String sp_helper_consumer = WDK.getProperties("sp.helper.consumer");
		String sp_helper_provider = WDK.getProperties("sp.helper.provider");
		// In cloud mode with the group enabled, three beans are registered: an
		// HSFSpringConsumerBean under bean_id, the target class under "target_"+bean_id, and an
		// HSFSpringProviderBean under "provider_"+bean_id. Only the consumer is recorded in the
		// static maps.
		if(WDK.isCloud() && "1".equals(isSrvEnable)) {//cloud模式，采用taobao的注册方式
			try {
				// Loads the interface only to confirm it exists; if it fails, neither the consumer
				// bean nor its ServiceBean is registered.
				Class.forName(interfaceClass);
				//注册服务consumer
				SpringBean bean = new SpringBean();
				bean.setId(bean_id);
				bean.setClass_path("com.taobao.hsf.app.spring.util.HSFSpringConsumerBean");
				bean.addProperty(new SpringBeanProperty("interfaceName",interfaceClass,""));
		        bean.addProperty(new SpringBeanProperty("clientTimeout",Integer.toString(timeout),""));
		        bean.addProperty(new SpringBeanProperty("version",version,""));
		        bean.addProperty(new SpringBeanProperty("group",group,""));	   
				
				SpringDynaRegister.registerBean(bean);		
				logger.debug("=============================service_consumer register success:"+group+" "+bean_id+" "+version+" "+className+"   interfaceClass="+interfaceClass);		
				
				ServiceBean sb = new ServiceBean();
				sb.setType("consumer");
				sb.setClasspath(interfaceClass);
				sb.setDesc(bean_id);
				sb.setGroup(group);
				sb.setName(bean_id);
				sb.setVersion(version);			
				// Get-or-create: the put is needed only when a new list was made, but it is
				// harmless when the list already existed.
				ArrayList<ServiceBean> sbs = srv_consumers.get(sb.getGroup());
				if(sbs==null) {
					sbs = new ArrayList<ServiceBean>();
				}
				sbs.add(sb);
				srv_consumers.put(sb.getGroup(), sbs);
				consumers.put(sb.getName(),sb);						
			} catch (Exception e) {
				e.printStackTrace();
			}		
			
			try {	
				//注册服务provider
				Class.forName(targetClass);
				//注册服务提供者的target类
				SpringBean bean = new SpringBean();
				bean.setId("target_"+bean_id);
				bean.setClass_path(targetClass);				
				SpringDynaRegister.registerBean(bean);		
				logger.debug("service_provider class register success:"+group+" "+bean_id+" "+version+" "+className+"   interfaceClass="+interfaceClass);

				//注册服务provider
				bean 		= new SpringBean();	
				bean.setId("provider_"+bean_id);
				bean.setClass_path("com.taobao.hsf.app.spring.util.HSFSpringProviderBean");
				bean.setInit_method("init");
				bean.addProperty(new SpringBeanProperty("enableTXC","true",""));
				bean.addProperty(new SpringBeanProperty("serviceInterface",interfaceClass,""));
		        // Value is empty and the third argument is "target_"+bean_id, which links this
		        // property to the target bean registered just above.
		        bean.addProperty(new SpringBeanProperty("target","","target_"+bean_id));
		        bean.addProperty(new SpringBeanProperty("serviceVersion",version,""));
		        bean.addProperty(new SpringBeanProperty("serviceGroup",group,""));
		        bean.addProperty(new SpringBeanProperty("clientTimeout",Integer.toString(timeout),""));		        
				
				SpringDynaRegister.registerBean(bean);				
			} catch (Exception e) {
				e.printStackTrace();
			}			
			
		}else {
			// Inside this else branch "cloud and enabled" is already false, so the provider part
			// runs only outside cloud mode. In cloud mode with the group disabled, only the
			// consumer helper below is registered.
			if(!WDK.isCloud() || (WDK.isCloud() && "1".equals(isSrvEnable))){			
				SpringBean 				bean	= null;		
				try {	
					//定义bean
					Class.forName(targetClass);
					//注册服务提供者的target类
					bean 		= new SpringBean();			
					bean.setId("target_"+bean_id);
					bean.setClass_path(targetClass);				
					SpringDynaRegister.registerBean(bean);		
					logger.debug("service_provider class register success:"+group+" "+bean_id+" "+version+" "+className+"   interfaceClass="+interfaceClass);
					//定义bean			
					bean 		= new SpringBean();			
					// The provider helper bean's class comes from the sp.helper.provider property,
					// and it receives the provider class, target and interface names as plain
					// string properties.
					bean.setId("impl_"+bean_id);
					bean.setClass_path(sp_helper_provider);
					bean.addProperty(new SpringBeanProperty("id",	bean_id,""));
					bean.addProperty(new SpringBeanProperty("providerClass",	providerClass,""));
					bean.addProperty(new SpringBeanProperty("targetClass",		targetClass,""));
					bean.addProperty(new SpringBeanProperty("interfaceClass",	interfaceClass,""));
					bean.addProperty(new SpringBeanProperty("version",			version,""));
					bean.addProperty(new SpringBeanProperty("group",			group,""));
					SpringDynaRegister.registerBean(bean);		
					logger.debug("service_provider register success:"+group+" "+bean_id+" "+version+" "+className+"   targetClass="+targetClass);		
					
					// Provider entries store the target class as classpath and an empty
					// description, unlike consumer entries.
					ServiceBean sb = new ServiceBean();
					sb.setType("provider");
					sb.setClasspath(targetClass);
					sb.setDesc("");
					sb.setGroup(group);
					sb.setName(bean_id);
					sb.setVersion(version);			
					ArrayList<ServiceBean> sbs = srv_providers.get(sb.getGroup());
					if(sbs==null) {
						sbs = new ArrayList<ServiceBean>();
					}
					sbs.add(sb);
					srv_providers.put(sb.getGroup(), sbs);
					providers.put(sb.getName(),sb);			
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}			
			}	
			
			// Runs whether or not the provider block ran or failed. It registers under plain
			// bean_id, the same id the cloud branch gives its HSF consumer, but only one of the
			// two branches runs per call.
			try {
				Class.forName(interfaceClass);
				//定义bean
				SpringBean bean = new SpringBean();
				bean.setId(bean_id);
				// The consumer helper bean's class comes from the sp.helper.consumer property.
				bean.setClass_path(sp_helper_consumer);
				bean.addProperty(new SpringBeanProperty("consumerClass",	consumerClass,""));
				bean.addProperty(new SpringBeanProperty("interfaceClass",	interfaceClass,""));
				bean.addProperty(new SpringBeanProperty("version",			version,""));
				bean.addProperty(new SpringBeanProperty("group",			group,""));
				bean.addProperty(new SpringBeanProperty("timeout",	Integer.toString(timeout),""));	        
				
				SpringDynaRegister.registerBean(bean);		
				logger.debug("service_consumer register success:"+group+" "+bean_id+" "+version+" "+className+"   interfaceClass="+interfaceClass);		
				
				ServiceBean sb = new ServiceBean();
				// Consumer entries store the interface as classpath and the bean name as
				// description.
				sb.setType("consumer");
				sb.setClasspath(interfaceClass);
				sb.setDesc(bean_id);
				sb.setGroup(group);
				sb.setName(bean_id);
				sb.setVersion(version);			
				ArrayList<ServiceBean> sbs = srv_consumers.get(sb.getGroup());
				if(sbs==null) {
					sbs = new ArrayList<ServiceBean>();
				}
				sbs.add(sb);
				srv_consumers.put(sb.getGroup(), sbs);
				consumers.put(sb.getName(),sb);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	}	
	
	/**
	 * Registers the class under the annotation's name and records it in actions. A second class
	 * with the same name replaces the earlier map entry.
	 */
	private void addAction(String className,AnnotationMetadata am)
	{
		Map<String, Object> values = am.getAnnotationAttributes(WDKAction.class.getName());
		String bean_id 			= (String) values.get("name");
		String bean_class 		= className;
		SpringDynaRegister.registerBean(bean_id,bean_class);//注册到Spring容器
		logger.debug("action register success:"+bean_id+"="+bean_class); 
		
		ActionBean ab = new ActionBean();
		ab.setClasspath(bean_class);
		ab.setName(bean_id);
		
		actions.put(ab.getName(), ab);		
	}
	
	/**
	 * Same flow as addAction, recorded in the webservices map.
	 */
	private void addWebservice(String className,AnnotationMetadata am)
	{
		Map<String, Object> values = am.getAnnotationAttributes(WDKWebService.class.getName());
		String bean_id 			= (String) values.get("name");
		String bean_class 		= className;
		SpringDynaRegister.registerBean(bean_id,bean_class);//注册到Spring容器
		logger.debug("webservice register success:"+bean_id+"="+bean_class); 
		
		WebserviceBean wb = new WebserviceBean();
		wb.setClasspath(bean_class);
		wb.setName(bean_id);
		
		webservices.put(wb.getName(), wb);
	}	

	/**
	 * The URL pattern itself becomes the Spring bean id. Servlets are registered only and kept in
	 * no map.
	 */
	private void addServlet(String className,AnnotationMetadata am)
	{
		Map<String, Object> values = am.getAnnotationAttributes(WDKServlet.class.getName());
		//依次给定servlet的urlpattern与servletclass值
		String url_pattern		= (String) values.get("url_pattern");
		SpringBean sb = new SpringBean();
		sb.setId(url_pattern);
		sb.setClass_path(className);
		SpringDynaRegister.registerBean(sb);
		logger.debug("Servlet Register Success:url_pattern="+url_pattern+"   servlet_class="+className);	
	}
	
	/**
	 * Registers a filter only if its exact name appears in the comma-separated filter.whitelist
	 * property.
	 */
	private void addFilter(String className,AnnotationMetadata am)
	{
		Map<String, Object> values = am.getAnnotationAttributes(WDKFilter.class.getName());
		//依次给定filter的name、urlpattern与exclusions值
		String name				= (String) values.get("name");
		String url_pattern		= (String) values.get("url_pattern");		
		String exclusions		= (String) values.get("exclusions");	
		
		//只注册白名单中的filter
		String whitelist = WDK.getProperties("filter.whitelist");
		// Wrapping the list in commas lets every name be matched as ",name,". With whitelist
		// "auth,log", "log" matches but "lo" does not. An entry written with a space, such as
		// "auth, log", does not match "log".
		whitelist=","+whitelist+",";
		if(-1==whitelist.indexOf(","+name+",")) {
			logger.debug("Filter Register Refused:"+name+" is not in whitelist !");
			return;
		}
		SpringBean sb = new SpringBean();
		sb.setId(name);
		sb.setClass_path(className);
		SpringDynaRegister.registerBean(sb);
		logger.debug("Filter Register Success:url_pattern="+url_pattern+"   filter_class="+className);
		
		WDKFilterBean wfb = new WDKFilterBean();
		wfb.setName(name);
		wfb.setUrl_pattern(url_pattern);
		wfb.setExclusions(exclusions);
		filters.put(name, wfb);
	}	

	/**
	 * Copies each annotation attribute into a ConsumerScanBean and hands it to ConsumerConn.build.
	 * Nothing is kept in this class's maps.
	 */
	private void addOnsConsumer(String className,AnnotationMetadata am)
	{
		Map<String, Object> values = am.getAnnotationAttributes(WDKOnsConsumer.class.getName());
		String consumer_id		= (String)values.get("consumer_id");
		String message_model	= (String)values.get("message_model");
		String topic		    = (String)values.get("topic");
		String tag		        = (String)values.get("tag");
		String sharding_key		= (String)values.get("sharding_key");
		boolean	txc_enable		= (Boolean)values.get("txc_enable");
		boolean is_transation 	= (Boolean)values.get("is_transation");
		String log_level		= (String)values.get("log_level");
		boolean monitor_enable	= (Boolean)values.get("monitor_enable");
		int monitor_buffer_size = (Integer)values.get("monitor_buffer_size");
		boolean active_enable	= (Boolean)values.get("active_enable");
		
		ConsumerScanBean csb = new ConsumerScanBean();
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
		
		ConsumerConn.build(csb);
	}
	
	/**
	 * Copies five annotation attributes into a ProducerScanBean, keeping the "log_leve" key as it
	 * stands, and passes it to ProducerConn.build.
	 */
	private void addOnsTransationProducer(String className,AnnotationMetadata am)
	{
		Map<String, Object> values = am.getAnnotationAttributes(WDKOnsTransationProducer.class.getName());
		String producer_id		= (String)values.get("producer_id");
		String topic		    = (String)values.get("topic");
		String log_leve		    = (String)values.get("log_leve");
		boolean monitor_enable	= (Boolean)values.get("monitor_enable");
		boolean active_enable	= (Boolean)values.get("active_enable");
		
		ProducerScanBean psb = new ProducerScanBean();
		psb.setTransation_producer_class(className);
		psb.setProducer_id(producer_id);
		psb.setTopic(topic);
		psb.setLog_leve(log_leve);
		psb.setMonitor_enable(monitor_enable);
		psb.setActive_enable(active_enable);
		
		ProducerConn.build(psb);
	}	
	
	/**
	 * Standalone check that turns a comma-separated wildcard list into a regex and matches it
	 * against a URL with its query string removed.
	 */
	public static void main(String[] args)
	{
		String url = "http://localhost:8080/eap/cas1/wdk/index.jsp?aaa=1&bbb=2";
		
		String target = ("*.jsp,/menu");
		
		// Dots must be escaped before stars are expanded; otherwise the dot inside ".*" would
		// itself become "[.]". Here "*.jsp,/menu" becomes "*[.]jsp,/menu" and then
		// ".*[.]jsp,/menu".
		target= target.replaceAll("[.]", "[.]");
		target= target.replaceAll("[*]", ".*");	
		System.out.println(target);
		
		// Drops everything from "?" on, so the sample URL ends in "index.jsp" and the "$" anchors
		// below can match.
		if(-1!=url.indexOf("?")) {
			url = url.substring(0,url.indexOf("?"));
		}
		
		String[] urls = target.split(",");
		String url_pattern = new String();
		for(int i=0;i<urls.length;i++) {
			if(i>0)
				url_pattern+="|";
			// Each alternative is anchored to the end, giving ".*[.]jsp$|/menu$" for the sample.
			url_pattern+=urls[i]+"$";
		}
		
	    Pattern p = Pattern.compile(url_pattern);
	    Matcher m = p.matcher(url);

	    String strRes = "没有找到";

	    // The greedy ".*" lets the first find cover the whole URL, so the loop prints the same
	    // text twice and runs once.
	    while (m.find()) {
	        System.out.println(m.group());
	        String str = url.substring(m.start(), m.end());
	        System.out.println(str);
	        strRes = "查找成功！";
	    }
	    System.out.println(strRes);		
	}

	/**
	 * Returns the live static map itself, so changes made by callers are seen by every later
	 * reader.
	 */
	public static HashMap<String, WDKFilterBean> getFilters() {
		return filters;
	}
}
