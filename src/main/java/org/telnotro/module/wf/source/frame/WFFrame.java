package org.telnotro.module.wf.source.frame;

import java.util.HashMap;

import net.sf.json.JSONObject;

import org.telnotro.WDK;
import org.telnotro.core.base.BaseWFFrame;
import org.telnotro.core.wql.core.bean.ResultBean;
import org.telnotro.core.wql.core.bean.WQLObject;
import org.telnotro.module.wf.mount.WFConstant;
import org.telnotro.module.wf.source.engine.WFEngine;
import org.telnotro.module.wf.source.engine.core.bean.WFActorBean;
import org.telnotro.module.wf.source.engine.core.bean.WFBean;
import org.telnotro.module.wf.source.engine.core.bean.WFNodeBean;
import org.telnotro.module.wf.source.frame.core.bean.bean_taskrecord;
import org.telnotro.module.wf.source.frame.core.bean.bean_todo;

/**
 * 工作流模块的WEB框架后端（cfg.handler.wfframe）：待办写入 wdk_wf_todo，任务历程写入
 * wdk_wf_taskrecord；流程结束时流程变量转入 wdk_wf_var_his，未办待办关闭
 */
public class WFFrame extends BaseWFFrame {

	@Override
	public boolean todoAdd(WFBean wb, String nodename, WFActorBean actor, String taskid, String subtaskid) {
		// wnb is used without a null check, so nodename must name a node defined in wb.
		WFNodeBean wnb = wb.getNodeBean(nodename);
		JSONObject jrow = new JSONObject();
		jrow.put("id", WDK.getUUID());
		jrow.put("pdid", wb.getPdid());
		jrow.put("piid", wb.getPiid());
		jrow.put("taskid", taskid);
		jrow.put("subtaskid", subtaskid);
		jrow.put("nodename", nodename);
		jrow.put("nodetitle", wnb.getNodetitle());
		jrow.put("nodetype", wnb.getNodetype());
		jrow.put("nodepage", wnb.getNodepage());
		jrow.put("actorid", actor.getActorId());
		jrow.put("actortype", actor.getActorType());
		jrow.put("deptuuid", actor.getDeptuuid());
		jrow.put("getactorid", "");
		jrow.put("sendactorid", wb.getVar_sendactorid());
		jrow.put("agenttype", wb.getVar_agenttype());
		jrow.put("title", wb.getVar_nexttodotitle());
		jrow.put("unitid", wb.getVar_unitid());
		jrow.put("todotype", WFConstant.TODO_Type_Normal);
		jrow.put("status", WFConstant.TODO_Status_wait);
		jrow.put("createdt", WDK.getDateTime());
		bean_todo todo = new bean_todo(jrow);
		// The insert's outcome goes back to the caller as a boolean, whereas taskrecordAdd throws
		// on failure.
		return WQLObject.getWQLObject("wdk_wf_todo").insert(todo.toMap()).isSuccess();
	}

	@Override
	public void taskrecordAdd(bean_taskrecord tr) throws Exception {
		ResultBean rb = WQLObject.getWQLObject("wdk_wf_taskrecord").insert(tr.toMap());
		if (!rb.isSuccess()) {
			throw new Exception("任务历程保存失败");
		}
	}

	@Override
	public boolean moveToHistory(WFBean wb, String operdt) {
		WFEngine.wb_save_history(wb.getPdid(), wb.getPiid(), wb);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("status", WFConstant.TODO_Status_close);
		map.put("donedt", operdt);
		WQLObject.getWQLObject("wdk_wf_todo").update(map, "piid = ? and status = ?",
				new String[] { wb.getPiid(), WFConstant.TODO_Status_wait });
		return WFEngine.wb_remove(wb.getPiid());
	}
}
