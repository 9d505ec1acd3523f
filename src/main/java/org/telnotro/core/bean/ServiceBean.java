/*
 * Describes a registered service by type, class path, description, group, name and version, and
 * builds per-method parameter info lazily. getMethodByName loads the class by its class path,
 * sizes the parameter list from the widest overload and caches the result in the methods map.
 */
package org.telnotro.core.bean;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 服务登记信息（扫描得到的提供方/消费方）
 */
public class ServiceBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private String classpath;
	private String desc;
	private String group;
	private String name;
	private String version;

	/**
	 * Cache keyed by method name, filled only by getMethodByName, so its reads and writes happen
	 * under that method's synchronized lock.
	 */
	private HashMap<String, ServiceMethodBean> methods = new HashMap<String, ServiceMethodBean>();

	/**
	 * 方法信息在首次使用时按类反射生成；参数名取 arg0..argN，参数个数取同名方法中最多的一个
	 */
	public synchronized ServiceMethodBean getMethodByName(String methodName) {
		ServiceMethodBean smb = methods.get(methodName);
		if (smb == null) {
			smb = new ServiceMethodBean(methodName);
			int count = 0;
			try {
				for (Method m : Class.forName(classpath).getMethods()) {
					if (m.getName().equals(methodName)) {
						// Overloads merge into one entry: for foo(a) and foo(a,b,c) the count is
						// 3, giving arg0, arg1, arg2.
						count = Math.max(count, m.getParameterTypes().length);
					}
				}
			} catch (ClassNotFoundException e) {
				// Nothing is cached on failure, so a later call retries the class lookup.
				throw new WDKException("服务类[" + classpath + "]不存在", e);
			}
			for (int i = 0; i < count; i++) {
				smb.getParams().add(new ServiceMethodParamBean("arg" + i));
			}
			methods.put(methodName, smb);
		}
		return smb;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getClasspath() {
		return classpath;
	}

	public void setClasspath(String classpath) {
		this.classpath = classpath;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
