/*
 * Startup hook that reads the four oss.* settings and passes them to OSSUtil.init, from which
 * OSSUtil builds its client.
 */
package org.telnotro.module.oss.mount;

import java.util.HashMap;

import org.telnotro.WDKCore;
import org.telnotro.core.base.BaseMount;
import org.telnotro.core.util.uPropeReader;
import org.telnotro.module.oss.source.OSSUtil;

/**
 * 阿里云对象文件存储服务模块初始化
 *
 */
public class OSSStart extends BaseMount{

	@Override
	public void start() throws Exception {
		//获取配置信息
		String app_key ="";
		String app_secret = "";
		String endpoint = "";
		String bucketname = "";
		//获取配置信息
		HashMap<String, String> props = WDKCore.Prop_WDK;
		// When WDKCore's cached properties are empty, the wdk properties are read directly; a
		// missing key passes null to init.
		if (props.keySet().size() == 0) {
			props = uPropeReader.readAll("wdk");
		}
		// The locals start empty, so each check always takes its value from the properties.
		if (app_key == null || "".equals(app_key)) {
			app_key = props.get("oss.app_key");
		}
		if (app_secret == null || "".equals(app_secret)) {
			app_secret = props.get("oss.app_secret");
		}
		if (endpoint == null || "".equals(endpoint)) {
			endpoint = props.get("oss.endpoint");
		}
		if (bucketname == null || "".equals(bucketname)) {
			bucketname = props.get("oss.bucketname");
		}
		//初始化阿里云对象存储文件系统模块对象
		OSSUtil.init(app_key, app_secret, endpoint, bucketname);
	}

}
