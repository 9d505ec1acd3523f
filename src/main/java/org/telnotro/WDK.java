package org.telnotro;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.util.SerializationUtils;
import org.telnotro.core.bean.ServiceResultBean;
import org.telnotro.core.bean.WDKException;
import org.telnotro.core.env.context.ServiceContext;
import org.telnotro.core.spring.SpringContext;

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

	/**
	 * 按服务名、方法名调用服务：参数为 [ctx, params...]，字符串按参数类型转为 JSONObject/JSONArray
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
			}
			args[i] = value;
		}
		try {
			return (ServiceResultBean) m.invoke(service, args);
		} catch (Exception e) {
			throw new WDKException("服务[" + srvName + "." + srvMethod + "]调用失败", e);
		}
	}
}
