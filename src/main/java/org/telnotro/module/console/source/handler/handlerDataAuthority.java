/*
 * Builds a data-authority result that carries only an orgAuthority JSON holding the session user's
 * org_id. ctx and menucode are not read, so for one user every menu gets the same result.
 */
package org.telnotro.module.console.source.handler;

import net.sf.json.JSONObject;

import org.telnotro.core.base.BaseHandlerDataAuthority;
import org.telnotro.core.base.BaseSessionUser;
import org.telnotro.core.bean.ServiceResultBean;
import org.telnotro.core.env.context.ServiceContext;

/**
 * 缺省的数据权限处理器：不限业务数据，组织数据限于会话用户所在组织（org_id）
 */
public class handlerDataAuthority extends BaseHandlerDataAuthority {

	@Override
	public ServiceResultBean getDataAuthority(ServiceContext ctx, BaseSessionUser su, String menucode) {
		ServiceResultBean srb = new ServiceResultBean();
		JSONObject org = new JSONObject();
		org.put("org_id", su.getOrg_id());
		srb.addJSON("orgAuthority", org);
		return srb;
	}
}
