/*
 * Mounts the workflow module at startup. It loads the mapping and Spring bean files named in
 * WFConstant and registers WQL from a classpath package. It then reads custom properties into the
 * static initParamMap and creates the designer and frame handlers from configured class names.
 * WFEngine.init runs last, after these statics are set.
 */
package org.telnotro.module.wf.mount;

import java.util.HashMap;

import org.telnotro.WDK;
import org.telnotro.WDKConstant;
import org.telnotro.core.base.BaseMount;
import org.telnotro.core.base.BaseWFDesigner;
import org.telnotro.core.base.BaseWFFrame;
import org.telnotro.core.spring.dynamic.SpringDynaRegister;
import org.telnotro.core.util.uPropeReader;
import org.telnotro.module.wf.source.engine.WFEngine;

public class WFStart extends BaseMount {

	public static HashMap<String, String> initParamMap = new HashMap<String, String>();

	// 流程设计器：继承BaseWFDesigner
	public static BaseWFDesigner handler_designer = null;

	// WEBUI生成器：继承BaseWFFrame
	public static BaseWFFrame handler_wfframe = null;

	@Override
	public void start() throws Exception {

		// 从classpath加载hbm映射
		SpringDynaRegister.loadHbmMappings(WFConstant.PATH_JPBM_HBM);
		SpringDynaRegister.loadBeanFile(WFConstant.PATH_JPBM);

		// 从classpath包名加载全部wql
		SpringDynaRegister.registerWQL("org/telnotro/module/wf/mount/wql");

		// 初始化WF参数
		initParamMap = uPropeReader.readAll("org/telnotro/module/wf/mount/conf/custom.properties");

		// 初始化绑定处理引擎
		String _designer = WDK.getProperties(WDKConstant.PROP_cfg_handler_wfdesigner);
		String _wfframe = WDK.getProperties(WDKConstant.PROP_cfg_handler_wfframe);
		// A wrong configured class name, or a class with no public no-argument constructor, throws
		// here, and the engine is then not initialised.
		handler_designer = (BaseWFDesigner) Class.forName(_designer).newInstance();
		handler_wfframe = (BaseWFFrame) Class.forName(_wfframe).newInstance();

		// 引擎初始化
		WFEngine.init();
	}
}
