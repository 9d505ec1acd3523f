/*
 * Checks login details against active accounts in wdk_account, where status must be '1'.
 * verifyAccount matches name and password, and verifyAccountByLoginName matches the name only.
 * Both pass a WQL condition, its parameters and an error text to query, which reads the matching
 * row into a new BaseSessionUser.
 */
package org.telnotro.module.oauth2.source.handler;

import net.sf.json.JSONObject;

import org.telnotro.core.base.BaseAuthenServer;
import org.telnotro.core.base.BaseSessionUser;
import org.telnotro.core.bean.WDKException;
import org.telnotro.core.wql.core.bean.WQLObject;

/**
 * 缺省的统一认证账号校验：有效账号（wdk_account，status='1'），同控制台登录
 */
public class handlerAuthenServer extends BaseAuthenServer {

	@Override
	public BaseSessionUser verifyAccount(String loginname, String loginpwd, String loginparam) {
		return query("account_name=? and account_pwd=? and status='1'", new String[] { loginname, loginpwd }, "用户名或密码错误");
	}

	@Override
	public BaseSessionUser verifyAccountByLoginName(String loginname) {
		return query("account_name=? and status='1'", new String[] { loginname }, "用户不存在");
	}

	private BaseSessionUser query(String wql, String[] params, String desc) {
		JSONObject jrow = WQLObject.getWQLObject("wdk_account").query(wql, params, "account_id").uniqueResult(0);
		if (jrow == null) {
			// A missing row is reported by throwing, never by returning null, so callers get
			// either a filled user or a WDKException carrying the given message.
			throw new WDKException(desc);
		}
		BaseSessionUser su = new BaseSessionUser();
		su.parseJSON(jrow);
		return su;
	}
}
