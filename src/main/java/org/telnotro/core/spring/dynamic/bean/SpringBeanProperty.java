/*
 * Immutable property setting made of a name plus either a literal value or the name of another
 * bean to reference.
 */
package org.telnotro.core.spring.dynamic.bean;

/**
 * 动态注册Bean的属性：值或对其他Bean的引用
 */
public class SpringBeanProperty {

	private String name;
	private String value;
	private String ref;

	public SpringBeanProperty(String name, String value, String ref) {
		this.name = name;
		this.value = value;
		this.ref = ref;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getRef() {
		return ref;
	}

	public boolean isRef() {
		// A null or empty ref means the literal value is used; e.g. ref "" with value "10" is
		// treated as the text 10.
		return ref != null && !"".equals(ref);
	}
}
