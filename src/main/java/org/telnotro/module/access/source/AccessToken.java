/*
 * Holds a session id, a token string and an expiration date as a plain mutable bean. It has a
 * no-argument constructor and getters and setters that do no checks.
 */
package org.telnotro.module.access.source;

import java.util.Date;

/**
 * 本地保存的访问令牌：认证服务的会话 sid、JWT 和它的过期时间
 */
public class AccessToken {

	private String sid;
	private String token;
	private Date expiration;

	public AccessToken() {
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Date getExpiration() {
		return expiration;
	}

	public void setExpiration(Date expiration) {
		this.expiration = expiration;
	}
}
