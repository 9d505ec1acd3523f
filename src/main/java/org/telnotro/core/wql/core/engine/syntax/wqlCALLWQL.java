/*
 * Runs another WQL by its code as a sub-call. It creates and initialises a new work object, copies
 * the block's evaluated parameters into it, and runs it. The sub-call's result sets, info messages
 * and errors are then appended to the caller's. An unknown code records E0020 and fails; otherwise
 * the sub-call's success is returned.
 */
package org.telnotro.core.wql.core.engine.syntax;

import java.util.Iterator;
import java.util.Map;

import org.telnotro.core.wql.WQLCore;
import org.telnotro.core.wql.core.bean.ResultBean;
import org.telnotro.core.wql.core.engine.object.WO;

/**
 * CALLWQL 代码 ... ENDCALLWQL：执行另一个WQL。块内每行 名称 = 表达式 为它的一个参数。
 * 被调用的WQL按自己的 [数据库] 取连接执行；它的结果集依次加在本WQL的结果集之后，
 * 输出信息和错误并入本WQL，它失败时本命令失败
 */
public class wqlCALLWQL extends IWQL {

	@Override
	public boolean exec(int nLoop) {
		// The code is upper-cased before lookup, so "qa01" and "QA01" find the same WQL.
		String code = getCmdArgs().toUpperCase();
		WO called = WQLCore.newWO(code);
		if (called == null) {
			addError("E0020", "CALLWQL：WQL【" + code + "】不存在");
			return false;
		}
		called.init();
		for (Iterator<Map.Entry<String, Object>> it = getCallParams(nLoop).entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Object> e = it.next();
			called.addParam(e.getKey(), e.getValue());
		}
		logger.debug("【" + wo.getCode() + "】CALLWQL " + code);
		ResultBean rb = called.MainProcess();
		for (int i = 0; i < rb.getResultCount(); i++) {
			wo.wp.rb.addResultSet(rb.getResultSet(i));
		}
		wo.wp.ALInfoDump.addAll(rb.getInfoDump());
		wo.wp.ALInfoError.addAll(rb.getInfoError());
		return rb.isSuccess();
	}
}
