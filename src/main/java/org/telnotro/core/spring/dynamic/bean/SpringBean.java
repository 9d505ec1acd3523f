/*
 * Description of one bean to register with Spring at run time: id, class name, optional init
 * method, optional factory bean and method, and an ordered list of property settings.
 */
package org.telnotro.core.spring.dynamic.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态注册到Spring的Bean定义
 */
public class SpringBean {

	private String id;
	private String class_path;
	private String init_method;
	private String factory_bean;
	private String factory_method;
	/**
	 * Starts empty rather than null, so addProperty works on a new definition; properties keep the
	 * order in which they were added.
	 */
	private List<SpringBeanProperty> properties = new ArrayList<SpringBeanProperty>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClass_path() {
		return class_path;
	}

	public void setClass_path(String class_path) {
		this.class_path = class_path;
	}

	public String getInit_method() {
		return init_method;
	}

	public void setInit_method(String init_method) {
		this.init_method = init_method;
	}

	public String getFactory_bean() {
		return factory_bean;
	}

	public String getFactory_method() {
		return factory_method;
	}

	public void addProperty(SpringBeanProperty property) {
		properties.add(property);
	}

	/**
	 * Returns this same list, so changes made through it alter the definition.
	 */
	public List<SpringBeanProperty> getProperties() {
		return properties;
	}
}
