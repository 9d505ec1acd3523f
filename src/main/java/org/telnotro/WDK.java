package org.telnotro;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.util.SerializationUtils;
import org.telnotro.core.base.BaseSessionUser;
import org.telnotro.core.bean.ServiceResultBean;
import org.telnotro.core.bean.WDKException;
import org.telnotro.core.env.context.HttpContext;
import org.telnotro.core.env.context.ServiceContext;
import org.telnotro.core.spring.SpringContext;
import org.telnotro.core.util.uCookie;
import org.telnotro.core.util.uSession;

/**
 * WDK 公共入口：启动与常用静态方法
 */
public class WDK {

	/** 声明 WDKCore 的 Spring 配置（web.xml 的 ContextLoaderListener 使用同一文件） */
	public static final String SPRING_XML = "applicationContext.xml";

	/**
	 * 独立启动：建立 Spring 容器，WDKCore 在其中完成全部初始化；已启动时不再重复
	 */
	public static synchronized void startup() {
		if (WDKCore.getSpringContext() == null) {
			ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(SPRING_XML);
			context.registerShutdownHook();
		}
	}

	/** 32位无分隔符的唯一编号 */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** wdk.properties 中的配置值，不存在时为 null */
	public static String getProperties(String key) {
		return WDKCore.Prop_WDK.get(key);
	}

	public static boolean isCloud() {
		return WDKCore.isCloud;
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getDateTime() {
		return getDateTimeByFormat(WDKConstant.FORMAT_date);
	}

	public static String getDateTimeByFormat(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** 深拷贝（序列化） */
	public static Object cloneObject(Object o) throws Exception {
		return SerializationUtils.deserialize(SerializationUtils.serialize(o));
	}

	public static boolean isJSONArray(Class c) {
		return JSONArray.class.isAssignableFrom(c);
	}

	public static boolean isJSONObject(Class c) {
		return JSONObject.class.isAssignableFrom(c);
	}

	/** 第二种时间格式 yyyy-MM-dd HH:mm:ss.SSS（带毫秒） */
	public static String getDateTime2() {
		return getDateTimeByFormat("yyyy-MM-dd HH:mm:ss.SSS");
	}

	/** 以当前时间（到秒）组成的字符串 yyyyMMddHHmmss，用作默认文件名 */
	public static String getSeconds() {
		return getDateTimeByFormat("yyyyMMddHHmmss");
	}

	/** 宽松的整数转换：null、空串或非数字返回 0 */
	public static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 本机IP地址：优先取非回环的IPv4地址 */
	public static String getLocalIp() {
		try {
			InetAddress local = InetAddress.getLocalHost();
			if (!local.isLoopbackAddress()) {
				return local.getHostAddress();
			}
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
			return local.getHostAddress();
		} catch (Exception e) {
			return "127.0.0.1";
		}
	}

	/** 文件名（不含目录和扩展名） */
	public static String getFileName(String path) {
		if (path == null) {
			return "";
		}
		String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	/** 文件扩展名（不含点），没有时为空串 */
	public static String getFileExt(String path) {
		if (path == null) {
			return "";
		}
		String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/** 扩展名对应的 MIME 类型，未知时为 application/octet-stream */
	public static String getContentType(String ext) {
		String e = ext == null ? "" : ext.toLowerCase();
		switch (e) {
		case "xls": return "application/vnd.ms-excel";
		case "xlsx": return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
		case "doc": return "application/msword";
		case "docx": return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
		case "ppt": return "application/vnd.ms-powerpoint";
		case "pptx": return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
		case "pdf": return "application/pdf";
		case "zip": return "application/zip";
		case "rar": return "application/x-rar-compressed";
		case "txt": return "text/plain";
		case "csv": return "text/csv";
		case "json": return "application/json";
		default:
			String type = URLConnection.getFileNameMap().getContentTypeFor("f." + e);
			return type == null ? "application/octet-stream" : type;
		}
	}

	/** 下载文件名编码：Firefox/Safari 用 UTF-8 字节按 ISO-8859-1，其它浏览器用 URL 编码 */
	public static String encodeFileName(HttpServletRequest request, String name) {
		String agent = request == null ? null : request.getHeader("User-Agent");
		try {
			if (agent != null && (agent.contains("Firefox") || (agent.contains("Safari") && !agent.contains("Chrome")))) {
				return new String(name.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
			}
			return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
		} catch (Exception e) {
			return name;
		}
	}

	/** 按 key 的数值升序原地排序（非数字按字符串比较） */
	public static void sortJSONArray(JSONArray array, final String key) {
		if (array == null || array.size() < 2) {
			return;
		}
		List<Object> list = new ArrayList<Object>(array);
		list.sort(new Comparator<Object>() {
			public int compare(Object a, Object b) {
				String va = a instanceof JSONObject ? ((JSONObject) a).optString(key) : "";
				String vb = b instanceof JSONObject ? ((JSONObject) b).optString(key) : "";
				try {
					return new BigDecimal(va.trim()).compareTo(new BigDecimal(vb.trim()));
				} catch (NumberFormatException e) {
					return va.compareTo(vb);
				}
			}
		});
		for (int i = 0; i < list.size(); i++) {
			array.set(i, list.get(i));
		}
	}

	/** 下拉框数据：[{id,text}] */
	public static JSONArray DataFormat_Combox(JSONArray data, String idField, String textField) {
		JSONArray ret = new JSONArray();
		for (int i = 0; data != null && i < data.size(); i++) {
			JSONObject row = data.getJSONObject(i);
			JSONObject item = new JSONObject();
			item.put("id", row.optString(idField));
			item.put("text", row.optString(textField));
			ret.add(item);
		}
		return ret;
	}

	/**
	 * 平铺数据转为树：节点 {id,text,iconCls,attributes,children}；
	 * parent 为空或找不到上级的行为根节点；attrs 为逗号分隔的字段，放入 attributes
	 */
	public static JSONArray DataFormat_Tree(JSONArray data, String id, String text, String parent, String icon, String attrs) {
		return DataFormat_Tree(data, id, text, parent, icon, attrs, null, null);
	}

	/**
	 * 平铺数据转为树；idFields/parentFields（逗号分隔）为组合键时，按其值匹配上下级，为空时用 id/parent
	 */
	public static JSONArray DataFormat_Tree(JSONArray data, String id, String text, String parent, String icon, String attrs,
			String idFields, String parentFields) {
		return buildTree(data, id, text, parent, icon, attrs, idFields, parentFields, false);
	}

	/** 异步加载的树：未带下级数据的节点标记为 closed，展开时再加载 */
	public static JSONArray DataFormat_Tree_Asyn(JSONArray data, String id, String text, String parent, String icon, String attrs) {
		return buildTree(data, id, text, parent, icon, attrs, null, null, true);
	}

	private static JSONArray buildTree(JSONArray data, String id, String text, String parent, String icon, String attrs,
			String idFields, String parentFields, boolean asyn) {
		String[] idKeys = (idFields == null || idFields.trim().isEmpty() ? id : idFields).split(",");
		String[] parentKeys = (parentFields == null || parentFields.trim().isEmpty() ? parent : parentFields).split(",");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		Set<String> ids = new HashSet<String>();
		Map<String, List<JSONObject>> children = new HashMap<String, List<JSONObject>>();
		for (int i = 0; data != null && i < data.size(); i++) {
			JSONObject row = data.getJSONObject(i);
			rows.add(row);
			ids.add(treeKey(row, idKeys));
		}
		List<JSONObject> rootRows = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			String pkey = treeKey(row, parentKeys);
			if (pkey.replace("\u0001", "").isEmpty() || !ids.contains(pkey) || pkey.equals(treeKey(row, idKeys))) {
				rootRows.add(row);
			} else {
				children.computeIfAbsent(pkey, k -> new ArrayList<JSONObject>()).add(row);
			}
		}
		JSONArray roots = new JSONArray();
		for (JSONObject row : rootRows) {
			roots.add(treeNode(row, id, text, icon, attrs, idKeys, children, new HashSet<String>(), asyn));
		}
		return roots;
	}

	private static String treeKey(JSONObject row, String[] fields) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			sb.append(i > 0 ? "\u0001" : "").append(row.optString(fields[i].trim()));
		}
		return sb.toString();
	}

	private static JSONObject treeNode(JSONObject row, String id, String text, String icon, String attrs, String[] idKeys,
			Map<String, List<JSONObject>> children, Set<String> path, boolean asyn) {
		JSONObject node = new JSONObject();
		node.put("id", row.optString(id));
		node.put("text", row.optString(text));
		if (icon != null && !icon.isEmpty() && row.has(icon)) {
			node.put("iconCls", row.optString(icon));
		}
		if (attrs != null && !attrs.trim().isEmpty()) {
			JSONObject attributes = new JSONObject();
			for (String a : attrs.split(",")) {
				if (!a.trim().isEmpty()) {
					attributes.put(a.trim(), row.optString(a.trim()));
				}
			}
			node.put("attributes", attributes);
		}
		String key = treeKey(row, idKeys);
		JSONArray kids = new JSONArray();
		if (path.add(key)) {
			for (JSONObject child : children.getOrDefault(key, Collections.<JSONObject>emptyList())) {
				kids.add(treeNode(child, id, text, icon, attrs, idKeys, children, path, asyn));
			}
			path.remove(key);
		}
		if (!kids.isEmpty()) {
			node.put("children", kids);
		} else if (asyn) {
			node.put("state", "closed");
		}
		return node;
	}

	/**
	 * 按服务名、方法名调用服务：参数为 [ctx, params...]，按参数类型转为 JSONObject/JSONArray 或字符串
	 */
	public static ServiceResultBean call_service(ServiceContext ctx, String srvName, String srvMethod, Object[] params) {
		Object service = SpringContext.getBean(srvName);
		Method m = null;
		for (Method method : service.getClass().getMethods()) {
			if (method.getName().equals(srvMethod) && method.getParameterTypes().length == params.length + 1) {
				m = method;
				break;
			}
		}
		if (m == null) {
			throw new WDKException("服务[" + srvName + "]的方法[" + srvMethod + "]没有找到");
		}
		Class[] types = m.getParameterTypes();
		Object[] args = new Object[types.length];
		args[0] = ctx;
		for (int i = 1; i < types.length; i++) {
			Object value = params[i - 1];
			if (value instanceof String && isJSONArray(types[i])) {
				value = JSONArray.fromObject(value);
			} else if (value instanceof String && isJSONObject(types[i])) {
				value = JSONObject.fromObject(value);
			} else if (value != null && types[i] == String.class) {
				value = value.toString();
			}
			args[i] = value;
		}
		try {
			return (ServiceResultBean) m.invoke(service, args);
		} catch (Exception e) {
			throw new WDKException("服务[" + srvName + "." + srvMethod + "]调用失败", e);
		}
	}

	/** 会话用户：cookie wdk_session 对应的缓存会话，未登录时为 null */
	public static BaseSessionUser getSessionUser(HttpServletRequest request, HttpServletResponse response) {
		return uSession.query(uCookie.read(request, WDKConstant.COOKIE_Session));
	}

	/**
	 * 在同一上下文中调用 action 的方法(HttpContext)，返回该方法的输出内容；上下文原有的输出内容不变
	 */
	public static Object invokeAction(HttpContext ctx, String action, String method) throws Exception {
		Object bean = SpringContext.getBean(action);
		String printOut = ctx.getPrintOut();
		try {
			bean.getClass().getMethod(method, HttpContext.class).invoke(bean, ctx);
			return ctx.getPrintOut();
		} finally {
			ctx.setPrintOut(printOut);
		}
	}

	/**
	 * 表格数据的后端格式化（导出用）：rownum 为行号（index+1）；含 0 或 # 的为数字格式（DecimalFormat）；
	 * 含 y、M、d、H、m、s 的为日期格式（内容按 yyyy-MM-dd HH:mm:ss 或 yyyy-MM-dd 读）；含 {字段} 的为模板，
	 * {value} 为内容，其余取本行的字段值；不适用时原样返回
	 */
	public static String gridFormat(String dataformat, String content, JSONObject row, int index) {
		if (dataformat == null || dataformat.isEmpty()) {
			return content;
		}
		if ("rownum".equalsIgnoreCase(dataformat)) {
			return String.valueOf(index + 1);
		}
		if (dataformat.contains("{")) {
			Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(dataformat);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				String v = "value".equals(m.group(1)) ? content : row == null ? "" : row.optString(m.group(1));
				m.appendReplacement(sb, Matcher.quoteReplacement(v));
			}
			return m.appendTail(sb).toString();
		}
		try {
			boolean isDate = dataformat.matches(".*[yMdHms].*");
			if (!isDate && dataformat.matches(".*[#0].*")) {
				return new DecimalFormat(dataformat).format(new BigDecimal(content.trim()));
			}
			if (isDate) {
				String c = content.trim();
				Date d = new SimpleDateFormat(c.length() > 10 ? WDKConstant.FORMAT_date : "yyyy-MM-dd").parse(c);
				return new SimpleDateFormat(dataformat).format(d);
			}
		} catch (Exception e) {
			// 内容不是数字或日期
		}
		return content;
	}
}
