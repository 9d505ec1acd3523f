/*
 * Spring before-advice for consumer-side service calls: it logs the call and its named arguments,
 * then prepares the ServiceContext passed as the first argument. The service name comes from a
 * WDKService annotation on an interface of the method's declaring class. Parameter names come from
 * the provider registered in WDKScan, or from the consumer registration when no provider is found.
 * When the first declared parameter is a ServiceContext, a null argument is replaced with a new
 * context, and the app key and secret from WDKCore are written into it.
 */
package org.telnotro.core.spring.proxy;

import java.lang.reflect.Method;

import org.springframework.aop.MethodBeforeAdvice;
import org.telnotro.WDK;
import org.telnotro.WDKCore;
import org.telnotro.core.bean.ServiceBean;
import org.telnotro.core.bean.ServiceMethodBean;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.env.context.ServiceContext;
import org.telnotro.core.spring.annotation.WDKService;
import org.telnotro.core.spring.annotation.scan.WDKScan;
import org.telnotro.core.util.uLogger;

/**
 * <b>function:</b>服务消费方调用前记录入参并设置服务上下文<br><br>
 */
public class ServiceConsumerCallBeforeProxy implements MethodBeforeAdvice{
	// 日志
	private static WDKLogger logger	= new WDKLogger(ServiceConsumerCallBeforeProxy.class.getName()); 	
	/**
	 * <b>function:</b> PROXY before Method
	 */
	public void before(Method method,Object[] args, Object target) throws Throwable {
		// StringBuffer 
		StringBuffer sStr   = new StringBuffer();	
		sStr.append("\n[ServiceConsumerCallBeforeProxy]类" + method.getDeclaringClass().getName() + "方法" + method.getName() + "开始执行");
		// Only the direct interfaces of the declaring class are searched, and the first one
		// carrying WDKService wins; if none has it, only the header line is logged.
		Class<?> interfaces[] = method.getDeclaringClass().getInterfaces();
		// Annotation {@link WDKService}
		WDKService serviceAnn = null;
		for (int i = 0; i < interfaces.length; i++) {
			Class<?> inter = interfaces[i];
			serviceAnn = inter.getAnnotation(WDKService.class);
			if (serviceAnn != null){
				break;
			}
		}
		if (serviceAnn != null){
			// 获得服务名称
			String service_name = serviceAnn.name();
			// 方法名
			String methodParam	= method.getName();
			// 服务提供者；本地未登记提供者时（云模式、仅消费分组）取消费者登记
			ServiceBean sb		= WDKScan.getProvider(service_name);
			if (sb == null) {
				sb = WDKScan.getConsumer(service_name);
			}
			// 方法
			ServiceMethodBean smb= sb.getMethodByName(methodParam);	
			if (serviceAnn != null){
				sStr.append("\n [srv_name]:\t" + serviceAnn.name());
				sStr.append("\n [srv_class]:\t" + serviceAnn.target());
				sStr.append("\n [srv_method]:\t" + method.getName());					
				sStr.append("\n [srv_param]:");
				// Parameters are listed only when args[0] is a ServiceContext; otherwise the loop
				// stops at index 0. The same index i reads args and the registered params, so
				// position 0 of that list matches the context. For example, args (ctx, "42") logs
				// params.get(1)'s name with value 42.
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
		}
		logger.debug(sStr.toString());
		// 首参数不是服务上下文的方法，不设置上下文
		if (args.length == 0 || !ServiceContext.class.isAssignableFrom(method.getParameterTypes()[0])) {
			return;
		}
		// 服务上下文
		ServiceContext ctx	= (ServiceContext)args[0];
		// A null context gets a new one with a fresh UUID, handed on to the callee. A supplied one
		// sets the global trace id from its own.
		if (ctx == null){
			// 新增上下文
			ctx	= new ServiceContext(WDK.getUUID());
			args[0] = ctx;
		}else{
			// 设置全局traceid
			uLogger.setTraceId(ctx.getTraceid());
		}
		// 添加APP KEY
		ctx.setApp_key(WDKCore.ACCESS_APP_KEY);
		// 添加APP SECRET
		ctx.setApp_secret(WDKCore.ACCESS_APP_SECRET);		
	}
}
