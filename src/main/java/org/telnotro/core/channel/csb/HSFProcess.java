/*
 * Runs a service call described by a wdk XML message: route names the service method and carries
 * account credentials, and data holds a JSON object of arguments. After the account check, the
 * service bean is called by reflection with a new ServiceContext plus the JSON values; any failure
 * yields a failure result.
 */
package org.telnotro.core.channel.csb;

import java.lang.reflect.Method;
import java.util.Iterator;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.w3c.dom.Node;
import org.telnotro.WDK;
import org.telnotro.core.bean.ServiceResultBean;
import org.telnotro.core.bean.WDKException;
import org.telnotro.core.env.context.ServiceContext;
import org.telnotro.core.spring.SpringContext;
import org.telnotro.core.util.uXmlParse;
import org.telnotro.core.wql.core.bean.WQLObject;

public class HSFProcess {
	public String process(String instr) {

		ServiceResultBean srb = new ServiceResultBean();

		try {
			//解析报文
			Node root = uXmlParse.loadxmlString(instr);
			//路由
			Node node_route = uXmlParse.findNode(root, "/wdk/route");
			String method = uXmlParse.findAttributeValue(node_route, "method");
			//权限
			checkAccount(node_route);
			// The method attribute splits at its last dot, e.g. service.usr.mu.create gives bean
			// service.usr.mu and method create; a value without a dot throws and ends in the
			// failure result.
			String _SRVNAME = method.substring(0, method.lastIndexOf("."));
			String _SRVMETHOD = method.substring(method.lastIndexOf(".") + 1, method.length());

			//是否存在此方法
			Object o = SpringContext.getBean(_SRVNAME);
			Method[] ms = o.getClass().getDeclaredMethods();
			Method m = null;
			// Only the bean class's own declared methods are searched, and the first name match
			// wins, so overloads are not distinguished.
			for (int i = 0; i < ms.length; i++) {
				if (ms[i].getName().equals(_SRVMETHOD)) {
					m = ms[i];
					break;
				}
			}
			if (m == null) {
				throw new WDKException("服务[" + _SRVNAME + "]的方法[" + _SRVMETHOD + "]没有找到");
			}

			//解析数据，包含了参数
			Node node_data = uXmlParse.findNode(root, "/wdk/data");
			String strData = uXmlParse.getTextContents(node_data);
			JSONObject jdata = JSONObject.fromObject(strData);

			Class[] param_classes = m.getParameterTypes();
			Object[] params = new Object[param_classes.length];
			//第一个参数，使用serviceContext
			params[0] = new ServiceContext(WDK.getUUID());
			//自定义的其他参数
			int i = 1;
			// Values fill parameters in the order jdata.keys() yields them, starting at index 1,
			// so the JSON key order must follow the method's parameter order.
			for (Iterator<String> it = jdata.keys(); it.hasNext();) {
				String key = it.next();
				String value = jdata.optString(key);
				//根据定义的类型进行解析，如果根据子类获得的jarrary或jobject，分别进行解析
				Class param = param_classes[i];
				if (WDK.isJSONArray(param)) {
					params[i] = JSONArray.fromObject(value);
				} else if (WDK.isJSONObject(param)) {
					params[i] = JSONObject.fromObject(value);
				} else {
					params[i] = value;
				}
				i++;
			}
			//方法调用
			srb = (ServiceResultBean) m.invoke(o, params);

			System.out.println("srb=" + srb);
		} catch (Exception e) {
			e.printStackTrace();
			srb.setFailure();
			srb.setDesc("服务执行失败");
		}

		return srb.toString();

	}

	/** 权限：路由的 account_name、account_pwd 须是有效账号（wdk_account） */
	public static void checkAccount(Node node_route) throws Exception {
		String account_name = uXmlParse.findAttributeValue(node_route, "account_name");
		String account_pwd = uXmlParse.findAttributeValue(node_route, "account_pwd");
		// Passes only when a row with status '1' matches both name and password.
		if (WQLObject.getWQLObject("wdk_account").query("account_name=? and account_pwd=? and status='1'",
				new String[] { account_name, account_pwd }, "account_id").uniqueResult(0) == null) {
			throw new WDKException("账号或密码错误");
		}
	}
}
