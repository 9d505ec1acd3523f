/*
 * Runs a CALLJAVA block. It loads the named plugin class by reflection, passes the block's
 * evaluated parameters to its process method, and copies each returned entry into the work
 * object's parameters. Any exception is printed, recorded as error E0021, and makes the command
 * return false; this includes a missing class, a class that is not a WQLJava, or a failure inside
 * the plugin.
 */
package org.telnotro.core.wql.core.engine.syntax;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.telnotro.core.wql.core.bean.WQLJava;

/**
 * CALLJAVA 类名 ... ENDCALLJAVA：创建 WQLJava 插件（类名为全名，须有无参构造），
 * 以块内 名称 = 表达式 各行组成的参数表调用 process(wo, 参数表)；
 * 返回表中的每一项存为同名变量，后续语句以 输入.名称 取用。插件抛出异常时本命令失败
 */
public class wqlCALLJAVA extends IWQL {

	@Override
	public boolean exec(int nLoop) {
		String className = getCmdArgs();
		try {
			HashMap params = new HashMap(getCallParams(nLoop));
			WQLJava plugin = (WQLJava) Class.forName(className).getDeclaredConstructor().newInstance();
			logger.debug("【" + wo.getCode() + "】CALLJAVA " + className);
			HashMap result = plugin.process(wo, params);
			if (result != null) {
				for (Iterator it = result.entrySet().iterator(); it.hasNext();) {
					Map.Entry e = (Map.Entry) it.next();
					// String.valueOf turns a null key into the name "null".
					wo.wp.setParam(String.valueOf(e.getKey()), e.getValue());
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			addError("E0021", "CALLJAVA " + className + " 出错：" + e.toString());
			return false;
		}
	}
}
