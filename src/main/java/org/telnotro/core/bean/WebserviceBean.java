/*
 * Plain holder pairing a web service's name with its class path, set and read through getters and
 * setters.
 */
package org.telnotro.core.bean;

/**
 * 扫描得到的WebService
 */
public class WebserviceBean {

	private String name;
	private String classpath;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClasspath() {
		return classpath;
	}

	public void setClasspath(String classpath) {
		this.classpath = classpath;
	}
}
