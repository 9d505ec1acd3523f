/*
 * Console public service. Most of its methods build a ServiceResultBean by querying a WQLObject
 * table or running a named WQL, and put the rows under result. Login stores a new session user
 * under a fresh UUID with the configured expiry, and logout removes it. The srv_ methods reflect
 * over classes registered in WDKScan, and the wql_ methods share wo to create a work object and
 * copy JSON params into it. Single-row lookups go through rowResult, which fails with a message
 * when the row is missing.
 */
package org.telnotro.module.console.source.service;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.telnotro.WDK;
import org.telnotro.WDKCore;
import org.telnotro.core.base.BaseService;
import org.telnotro.core.base.BaseSessionUser;
import org.telnotro.core.bean.ServiceBean;
import org.telnotro.core.bean.ServiceMethodParamBean;
import org.telnotro.core.bean.ServiceResultBean;
import org.telnotro.core.cache.WDKCache;
import org.telnotro.core.env.context.ServiceContext;
import org.telnotro.core.spring.annotation.scan.WDKScan;
import org.telnotro.core.util.uJson;
import org.telnotro.core.util.uSession;
import org.telnotro.core.wql.WQL;
import org.telnotro.core.wql.core.bean.WQLObject;
import org.telnotro.core.wql.core.engine.object.WO;

/**
 * 控制台公共服务 service.wdk.pub：登录、菜单、表格、服务登记、WQL 查询、缓存、附件目录与附件记录
 */
public class PublicServiceImpl extends BaseService implements PublicService {

	/** 账号密码正确且有效时建立会话，result 为会话用户（带 session_id） */
	public ServiceResultBean login(ServiceContext context, String account, String password) {
		ServiceResultBean srb = new ServiceResultBean();
		// Account and password are bound parameters, and only rows with status '1' match; the
		// password is compared exactly as stored in account_pwd.
		JSONObject jrow = WQLObject.getWQLObject("wdk_account")
				.query("account_name=? and account_pwd=? and status='1'", new String[] { account, password }, "account_id")
				.uniqueResult(0);
		if (jrow == null) {
			srb.setFailure();
			srb.setDesc("登录失败");
			return srb;
		}
		BaseSessionUser su = new BaseSessionUser();
		su.parseJSON(jrow);
		// Each login gets a new UUID, so logging in twice creates two independent sessions.
		String session_id = WDK.getUUID();
		su.setSession_id(session_id);
		uSession.save(session_id, su);
		// The expiry is set right after the save, so the session lives SESSION_EXPIRE_SECONDS from
		// login.
		uSession.expire(session_id, WDKCore.SESSION_EXPIRE_SECONDS);
		srb.addJSON("result", su.toJSON());
		srb.setDesc("登录成功");
		return srb;
	}

	/** 注销会话 token（须属于该账号） */
	public ServiceResultBean logout(ServiceContext context, String account, String token) {
		ServiceResultBean srb = new ServiceResultBean();
		BaseSessionUser su = uSession.query(token);
		// The account may be given as either the name or the id; a token owned by another account
		// is reported as missing and is not removed.
		if (su == null || !(account.equals(su.getAccount_name()) || account.equals(su.getAccount_id()))) {
			srb.setFailure();
			srb.setDesc("会话不存在");
			return srb;
		}
		uSession.remove(token);
		srb.setDesc("注销成功");
		return srb;
	}

	/** 菜单树（按 ordercode）；给出 menuCode 时为该菜单下的子树 */
	public ServiceResultBean menu_load(ServiceContext context, JSONObject params, String menuCode) {
		// All menus are loaded with no per-user filter, ordered by ordercode, and built into a
		// tree keyed by menucode and parentmenucode.
		JSONArray jmenus = WQLObject.getWQLObject("wdk_menu").query("", "ordercode asc").getResultJSONArray(0);
		JSONArray tree = WDK.DataFormat_Tree(jmenus, "menucode", "menuname", "parentmenucode", "menuicon",
				"menuurl,ordercode,menuparam");
		// A null or empty menuCode returns the full tree.
		if (menuCode != null && !"".equals(menuCode)) {
			tree = subTree(tree, menuCode);
		}
		ServiceResultBean srb = new ServiceResultBean();
		srb.addJSON("result", tree);
		return srb;
	}

	/**
	 * Depth-first search that returns the children of the first node whose id equals id, or an
	 * empty array when that node has none; a null nodes array yields null.
	 */
	private static JSONArray subTree(JSONArray nodes, String id) {
		for (int i = 0; nodes != null && i < nodes.size(); i++) {
			JSONObject node = nodes.getJSONObject(i);
			// optString gives "" for a missing id, so such nodes never match a non-empty code.
			if (id.equals(node.optString("id"))) {
				JSONArray children = node.optJSONArray("children");
				return children == null ? new JSONArray() : children;
			}
			JSONArray found = subTree(node.optJSONArray("children"), id);
			if (found != null) {
				return found;
			}
		}
		return nodes == null ? null : new JSONArray();
	}

	/**
	 * Looks up one menu row by menucode; accountId is not read.
	 */
	public ServiceResultBean queryMenuByCode(ServiceContext context, String menuCode, String accountId) {
		JSONObject jrow = WQLObject.getWQLObject("wdk_menu").query("menucode=?", new String[] { menuCode }, null)
				.uniqueResult(0);
		return rowResult(jrow, "菜单【" + menuCode + "】不存在");
	}

	/**
	 * Returns only the direct children, ordered by ordercode; accountId is not read.
	 */
	public ServiceResultBean queryMenuByParentMenuCode(ServiceContext context, String parentMenuCode, String accountId) {
		JSONArray jrows = WQLObject.getWQLObject("wdk_menu")
				.query("parentmenucode=?", new String[] { parentMenuCode }, "ordercode asc").getResultJSONArray(0);
		ServiceResultBean srb = new ServiceResultBean();
		srb.addJSON("result", jrows);
		return srb;
	}

	/** 全部表格定义，在 rows 中 */
	public ServiceResultBean gridLoad(ServiceContext context) {
		ServiceResultBean srb = new ServiceResultBean();
		// Runs WQL QWDKSY0005 with flag 1 and returns its first result set under rows instead of
		// result.
		srb.addJSON("rows", WQL.getWO("QWDKSY0005").addParam("flag", "1").process().getResultJSONArray(0));
		return srb;
	}

	public ServiceResultBean srv_getGroup(ServiceContext context) {
		JSONArray jrows = new JSONArray();
		// One row per group name reported by WDKScan, in that order.
		for (String group : WDKScan.getGroups()) {
			JSONObject jrow = new JSONObject();
			jrow.put("group", group);
			jrows.add(jrow);
		}
		ServiceResultBean srb = new ServiceResultBean();
		srb.addJSON("result", jrows);
		return srb;
	}

	/** 分组（group_all 为全部）中的服务 */
	public ServiceResultBean srv_getServices(ServiceContext context, String group) {
		JSONArray jrows = new JSONArray();
		ArrayList<ServiceBean> sbs = WDKScan.getConsumers(group);
		// A null list from getConsumers gives an empty result rather than an error.
		for (int i = 0; sbs != null && i < sbs.size(); i++) {
			ServiceBean sb = sbs.get(i);
			JSONObject jrow = new JSONObject();
			jrow.put("name", sb.getName());
			jrow.put("group", sb.getGroup());
			jrow.put("version", sb.getVersion());
			jrow.put("desc", sb.getDesc());
			jrow.put("classpath", sb.getClasspath());
			jrows.add(jrow);
		}
		ServiceResultBean srb = new ServiceResultBean();
		srb.addJSON("result", jrows);
		return srb;
	}

	/** 服务接口的方法（按名称排序）：name、参数个数 paramcount */
	public ServiceResultBean srv_getServiceMethods(ServiceContext context, String serviceName) {
		ServiceResultBean srb = new ServiceResultBean();
		JSONArray jrows = new JSONArray();
		// Methods come from serviceMethods, so this lists every public method of the registered
		// class, inherited ones included, sorted by name.
		for (Method m : serviceMethods(serviceName)) {
			JSONObject jrow = new JSONObject();
			jrow.put("name", m.getName());
			jrow.put("paramcount", m.getParameterTypes().length);
			jrows.add(jrow);
		}
		srb.addJSON("result", jrows);
		return srb;
	}

	/** 方法的参数，methodName 写作 服务名.方法名：param_name、param_type（位置0为 ServiceContext） */
	public ServiceResultBean srv_getServiceMethodParams(ServiceContext context, String methodName) {
		// Splits at the last dot, so "a.b.save" gives service "a.b" and method "save".
		int dot = methodName.lastIndexOf('.');
		String serviceName = methodName.substring(0, dot);
		String method = methodName.substring(dot + 1);
		// Parameter names come from the registered method metadata; types are matched separately
		// by reflection below.
		ArrayList params = new ArrayList(WDKScan.getConsumer(serviceName).getMethodByName(method).getParams());
		Class[] types = new Class[0];
		for (Method m : serviceMethods(serviceName)) {
			// Overloads are told apart only by parameter count; the last match in name order wins,
			// and with no match every type is reported as "".
			if (m.getName().equals(method) && m.getParameterTypes().length == params.size()) {
				types = m.getParameterTypes();
			}
		}
		JSONArray jrows = new JSONArray();
		for (int i = 0; i < params.size(); i++) {
			JSONObject jrow = new JSONObject();
			jrow.put("param_name", ((ServiceMethodParamBean) params.get(i)).getParam_name());
			// Covers types being shorter than the registered parameter list.
			jrow.put("param_type", i < types.length ? types[i].getSimpleName() : "");
			jrows.add(jrow);
		}
		ServiceResultBean srb = new ServiceResultBean();
		srb.addJSON("result", jrows);
		return srb;
	}

	private static Method[] serviceMethods(String serviceName) {
		try {
			// getMethods has no fixed order, so sorting by name gives callers a stable listing.
			Method[] methods = Class.forName(WDKScan.getConsumer(serviceName).getClasspath()).getMethods();
			Arrays.sort(methods, Comparator.comparing(Method::getName));
			return methods;
		} catch (ClassNotFoundException e) {
			// A missing class becomes a WDKException naming the service.
			throw new org.telnotro.core.bean.WDKException("服务[" + serviceName + "]的类不存在", e);
		}
	}

	/** 测试调用：params 为 {srvname（已登记的服务）, srvmethod, params:[参数...]}，返回被调服务的结果 */
	public ServiceResultBean srv_test(ServiceContext context, JSONObject params) {
		JSONArray args = params.optJSONArray("params");
		// Only registered services can be called; when params.params is absent, the call gets an
		// empty argument list.
		if (WDKScan.getConsumer(params.optString("srvname")) == null) {
			throw new org.telnotro.core.bean.WDKException("服务[" + params.optString("srvname") + "]未登记");
		}
		// The called service's result bean is returned as it is.
		return WDK.call_service(context, params.optString("srvname"), params.optString("srvmethod"),
				args == null ? new Object[0] : args.toArray());
	}

	/** 执行 WQL，result 为结果集0 */
	public ServiceResultBean wql_query(ServiceContext context, String wqlName, JSONObject params) {
		ServiceResultBean srb = new ServiceResultBean();
		// Only result set 0 is returned; any later result sets of the WQL are dropped.
		srb.addJSON("result", wo(wqlName, params).process().getResultJSONArray(0));
		return srb;
	}

	/** 分页执行 WQL（上下文的 page、rows、orderbyfield，缺省排序为 params.orderby），result 为 {total, rows} */
	public ServiceResultBean wql_pageQuery(ServiceContext context, String wqlName, JSONObject params) {
		ServiceResultBean srb = new ServiceResultBean();
		// Paging and sort come from the context, and params.orderby is passed as the fallback
		// sort.
		srb.addJSON("result", wo(wqlName, params).pageQuery(context, params.optString("orderby")));
		return srb;
	}

	/** 执行 WQL，结果按 params 的 idField、textField、parentField、iconField、attrs 转为树 */
	public ServiceResultBean wql_queryTree(ServiceContext context, String wqlName, JSONObject params) {
		// The same params both feed the WQL as parameters and name the tree fields.
		JSONArray jrows = wo(wqlName, params).process().getResultJSONArray(0);
		ServiceResultBean srb = new ServiceResultBean();
		srb.addJSON("result", WDK.DataFormat_Tree(jrows, params.optString("idField"), params.optString("textField"),
				params.optString("parentField"), params.optString("iconField"), params.optString("attrs")));
		return srb;
	}

	/** 执行 WQL，结果按 params 的 idField、textField 转为下拉框数据 */
	public ServiceResultBean wql_queryCombobox(ServiceContext context, String wqlName, JSONObject params) {
		JSONArray jrows = wo(wqlName, params).process().getResultJSONArray(0);
		ServiceResultBean srb = new ServiceResultBean();
		srb.addJSON("result", WDK.DataFormat_Combox(jrows, params.optString("idField"), params.optString("textField")));
		return srb;
	}

	/**
	 * Creates the work object and copies params into it as a map; null or JSON-null params add
	 * nothing.
	 */
	private static WO wo(String wqlName, JSONObject params) {
		WO wo = WQL.getWO(wqlName);
		if (params != null && !params.isNullObject()) {
			wo.addParamMap(uJson.JSON2Map(params));
		}
		return wo;
	}

	/**
	 * 缓存操作，键为 cacheName:key（cacheName 为空时为 key）：get 的 result 为 {key, value}；
	 * put 存 params.value（params.expire 为秒数时设过期）；remove 删除
	 */
	public ServiceResultBean cache_process(ServiceContext context, String cacheName, String action, String key,
			JSONObject params) throws Exception {
		ServiceResultBean srb = new ServiceResultBean();
		// For example, cacheName "user" and key "42" give "user:42", and a null or empty cacheName
		// gives "42".
		String cacheKey = cacheName == null || "".equals(cacheName) ? key : cacheName + ":" + key;
		if ("get".equals(action)) {
			Object value = WDKCache.get(cacheKey);
			JSONObject jres = new JSONObject();
			jres.put("key", cacheKey);
			// A missing value is returned as "", so absence and an empty stored string look the
			// same.
			jres.put("value", value == null ? "" : value.toString());
			srb.addJSON("result", jres);
		} else if ("put".equals(action)) {
			WDKCache.put(cacheKey, params.optString("value"));
			// optInt gives 0 for a missing or non-numeric expire, so expire is not called then.
			if (params.optInt("expire") > 0) {
				WDKCache.expire(cacheKey, params.optInt("expire"));
			}
		} else if ("remove".equals(action)) {
			WDKCache.remove(cacheKey);
		} else {
			// Any other action, null included, fails with a message instead of throwing.
			srb.setFailure();
			srb.setDesc("不支持的缓存操作：" + action);
		}
		return srb;
	}

	/** 附件目录 wdk_catalog 的一行；不存在时失败 */
	public ServiceResultBean catalog_query(ServiceContext context, String catalogCode) {
		JSONObject jrow = WQLObject.getWQLObject("wdk_catalog").query("catacode=?", new String[] { catalogCode }, null)
				.uniqueResult(0);
		return rowResult(jrow, "附件目录【" + catalogCode + "】不存在");
	}

	public ServiceResultBean attach_insert(ServiceContext context, JSONObject attach) {
		ServiceResultBean srb = new ServiceResultBean();
		// Only the insert's success flag is checked; on success the bean carries no result.
		if (!WQLObject.getWQLObject("wdk_attachments").insert(attach).isSuccess()) {
			srb.setFailure();
			srb.setDesc("附件记录保存失败");
		}
		return srb;
	}

	/** 附件记录；不存在时失败 */
	public ServiceResultBean attach_query(ServiceContext context, String attachId) {
		JSONObject jrow = WQLObject.getWQLObject("wdk_attachments").query("fileid=?", new String[] { attachId }, null)
				.uniqueResult(0);
		return rowResult(jrow, "附件【" + attachId + "】不存在");
	}

	public ServiceResultBean attach_queryByBussiness(ServiceContext context, String businessType, String businessId) {
		// Rows for one business object, ordered by ordercode.
		JSONArray jrows = WQLObject.getWQLObject("wdk_attachments")
				.query("businesstype=? and businessid=?", new String[] { businessType, businessId }, "ordercode asc")
				.getResultJSONArray(0);
		ServiceResultBean srb = new ServiceResultBean();
		srb.addJSON("result", jrows);
		return srb;
	}

	/**
	 * A null row fails with the given message; otherwise the row goes under result.
	 */
	private static ServiceResultBean rowResult(JSONObject jrow, String notFound) {
		ServiceResultBean srb = new ServiceResultBean();
		if (jrow == null) {
			srb.setFailure();
			srb.setDesc(notFound);
		} else {
			srb.addJSON("result", jrow);
		}
		return srb;
	}
}
