/*
 * Spring before-advice for provider-side service methods that only builds and logs a debug message
 * listing the service name, target, method and named arguments. It finds the WDKService annotation
 * on the direct interfaces of the target's runtime class and reads parameter names from the
 * provider registered in WDKScan under that name. Unlike the consumer advice, it has no consumer
 * fallback and leaves the arguments untouched.
 */
package org.telnotro.core.spring.proxy;

import java.lang.reflect.Method;

import org.springframework.aop.MethodBeforeAdvice;
import org.telnotro.core.bean.ServiceBean;
import org.telnotro.core.bean.ServiceMethodBean;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.env.context.ServiceContext;
import org.telnotro.core.spring.annotation.WDKService;
import org.telnotro.core.spring.annotation.scan.WDKScan;

/**
 * <b>function:</b>服务提供方调用前记录所有入参<br><br>
 */
public class ServiceProviderCallBeforeProxy implements MethodBeforeAdvice{
	// 日志
	private static WDKLogger logger	= new WDKLogger(ServiceProviderCallBeforeProxy.class.getName()); 	
	/**
	 * <b>function:</b> PROXY before Method
	 */
	public void before(Method method,Object[] args, Object target) throws Throwable {
		// StringBuffer 
		StringBuffer sStr   = new StringBuffer();	
		sStr.append("\n[ServiceProviderCallBeforeProxy]类" + target.getClass().getName() + "方法" + method.getName() + "开始执行");
		Class<?> interfaces[]= target.getClass().getInterfaces();
		// Annotation {@link WDKService}
		WDKService serviceAnn = null;
		for (int i = 0; i < interfaces.length; i++) {
			Class<?> inter = interfaces[i];
			serviceAnn = inter.getAnnotation(WDKService.class);
			if (serviceAnn != null){
				break;
			}
		}
		// A target whose class implements no annotated interface returns here without logging
		// anything, not even the header line.
		if (serviceAnn == null) {
			return;
		}
		serviceAnn.needvalidation();
		// 获得服务名称
		String service_name = serviceAnn.name();
		// 方法名
		String methodParam	= method.getName();
		// 服务提供者
		ServiceBean sb		= WDKScan.getProvider(service_name);
		// 方法
		ServiceMethodBean smb= sb.getMethodByName(methodParam);			
		if (serviceAnn != null){
			sStr.append("\n [srv_name]:\t" + serviceAnn.name());
			sStr.append("\n [srv_class]:\t" + serviceAnn.target());
			sStr.append("\n [srv_method]:\t" + method.getName());					
			sStr.append("\n [srv_param]:");
			// As on the consumer side, parameters are listed only when args[0] is a
			// ServiceContext, and one index i reads both args and the registered params.
			for (int i = 0; i < args.length; i++) {
				// 操作参数
				Object arg = args[i];
				// 首字段ServiceContext
				if (i == 0) {
					if (arg instanceof ServiceContext) {
						continue;
					} else {
						break;
					}
				}
				// 参数名							
				String arg_name =smb.getParams().get(i).getParam_name();
				// 参数值
				String arg_value= (arg == null ? "null": arg.toString());
				// 输出参数
				sStr.append("\n \t" + arg_name + "\t=\t" + arg_value);						
			}
		}
		logger.debug(sStr.toString());
	}
}
