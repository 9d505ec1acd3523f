/*
 * Holds the settings of one named database connection: driver class, URL, user, password, maximum
 * connection count and database type. Every value, including the connection limit, is kept as a
 * string, and none is checked or parsed here.
 */
package org.telnotro.core.wql.core.db;

import java.io.Serializable;

/**
 * 数据库连接配置：db.<连接名>.<属性>
 */
public class DBConnBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String drivers;		//驱动类
	private String url;			//连接串
	private String user;		//用户
	private String password;	//密码
	private String maxconn;		//最大连接数
	private String dbtype;		//数据库类型（大写），见DataType

	public String getDrivers() {
		return drivers;
	}

	public void setDrivers(String drivers) {
		this.drivers = drivers;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMaxconn() {
		return maxconn;
	}

	public void setMaxconn(String maxconn) {
		this.maxconn = maxconn;
	}

	public String getDbtype() {
		return dbtype;
	}

	public void setDbtype(String dbtype) {
		this.dbtype = dbtype;
	}
}
