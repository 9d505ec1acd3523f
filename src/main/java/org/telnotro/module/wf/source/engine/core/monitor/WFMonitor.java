/*
 * Runs the overdue-watch pass for workflow process instances and tasks. Trigger rows are stored
 * and read through WQL statements and turned into WFOverdueBean objects, and each bean is checked
 * against its working calendar. process_detect loads every stored trigger and drops those whose
 * process instance or task no longer exists. It then fires the yellow, red and overdue handlers
 * and sends each bean's updated fields back. Rows queued for deletion are removed only after the
 * whole scan, so the list being iterated is not changed during the loop. addMonitor writes a
 * single trigger and loadOverdue fetches one.
 */
package org.telnotro.module.wf.source.engine.core.monitor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.jbpm.api.ProcessInstance;
import org.jbpm.api.task.Task;
import org.telnotro.WDK;
import org.telnotro.core.wql.WQL;
import org.telnotro.module.wf.source.engine.WFEngine;
import org.telnotro.module.wf.source.engine.core.bean.WFBean;

/**
 * 
 * <p>
 * Description: 超期监控
 * </p>
 */
public class WFMonitor implements Serializable, Cloneable {

    private static final long serialVersionUID = 2349632595182408097L;

    public WFMonitor() {
        super();
    }
    
    /**
     * 新增一条超期触发器
     */
    public static void addMonitor(WFOverdueBean wfob) {
        // Stores the bean's fields from toMap, plus flag "1" and status "1", through statement
        // UWDKWF1002.
        WQL.getWO("UWDKWF1002").addParam("flag", "1").addParamMap(wfob.toMap()).addParam("status", "1").process().isSuccess();

        System.out.println("监控执行成功！");
        return;
    }

    /**
     * 获取所有超期的数据
     */
    private static ArrayList<WFOverdueBean> loadAllOverdue() {
        ArrayList<WFOverdueBean> list = new ArrayList<WFOverdueBean>();
        // Reads every trigger row from the first result set; each row becomes one bean, in query
        // order.
        JSONArray jovers = WQL.getWO("QWDKWF1002").addParam("flag", "1").process().getResultJSONArray(0);
        
        for (Iterator it = jovers.iterator(); it.hasNext();) {
            JSONObject jover = (JSONObject)it.next();
            
            // A missing key falls back to an empty string, so a row without an id reaches the skip
            // check below instead of failing on the lookup.
            String id = jover.has("id") ? jover.getString("id") : "";
            String pdid = jover.has("pdid") ? jover.getString("pdid") : "";
            String piid = jover.has("piid") ? jover.getString("piid") : "";
            String taskid = jover.has("taskid") ? jover.getString("taskid") : "";
            String type = jover.has("type") ? jover.getString("type") : "";
            String calendar = jover.has("calendar") ? jover.getString("calendar") : "";
            String deadprocess = jover.has("deadprocess") ? jover.getString("deadprocess") : "";
            String createdt = jover.has("createdt") ? jover.getString("createdt") : "";
            String strDeadline = jover.has("deadline") ? jover.getString("deadline") : "";
            // Deadline and warning thresholds go through WDK.parseInt, while the counter fields
            // below use Integer.parseInt, which throws NumberFormatException on an empty or
            // non-numeric string; nothing in this method catches it.
            int deadline = WDK.parseInt(strDeadline);
            String strWarnyellow = jover.has("warnyellow") ? jover.getString("warnyellow") : "";
            int warnyellow = WDK.parseInt(strWarnyellow);
            String strWarnred = jover.has("warnred") ? jover.getString("warnred") : "";
            int warnred = WDK.parseInt(strWarnred);
            
            String strWarnamount = jover.has("warnamount") ? jover.getString("warnamount") : "";
            int warnamount = Integer.parseInt(strWarnamount);
            String strWarnperiod = jover.has("warnperiod") ? jover.getString("warnperiod") : "";
            int warnperiod = Integer.parseInt(strWarnperiod);
            String strWarncount = jover.has("warncount") ? jover.getString("warncount") : "";
            int warncount = Integer.parseInt(strWarncount);
            String strPeriodcount = jover.has("periodcount") ? jover.getString("periodcount") : "";
            int periodcount = Integer.parseInt(strPeriodcount);
            String strYellowcount = jover.has("yellowcount") ? jover.getString("yellowcount") : "";
            int yellowcount = Integer.parseInt(strYellowcount);
            String strRedcount = jover.has("redcount") ? jover.getString("redcount") : "";
            int redcount = Integer.parseInt(strRedcount);
            String status = jover.has("status") ? jover.getString("status") : "";

            // Rows without an id could not be matched later for write-back or deletion, so they
            // are left out of the list.
            if (id == null || "".equals(id)) { continue; }

            WFOverdueBean wfob = new WFOverdueBean(pdid, piid, taskid, type, calendar, deadprocess, createdt, deadline, warnyellow, warnred, warnamount, warnperiod, warncount, periodcount, yellowcount, redcount);
            // The constructor assigns a fresh UUID, so the stored id is set back here; without it
            // the write-back and the id match in process_detect would address a row that does not
            // exist.
            wfob.setId(id);

            list.add(wfob);
        }

        return list;
    }

    /**
     * 超期check
     */
    public static void process_detect() {
        // Beans to delete are collected here and removed after the scan, so nothing is deleted
        // while the trigger list is being walked.
        ArrayList<WFOverdueBean> dels = new ArrayList<WFOverdueBean>();
        ArrayList<WFOverdueBean> list = loadAllOverdue();
        boolean isSuccess = false;
        
        try {
            for (Iterator<WFOverdueBean> it = list.iterator(); it.hasNext();) {
                WFOverdueBean wfob = it.next();
                // A failing trigger (e.g. an unknown calendar) is reported and the pass goes on.
                try {

                String piid = wfob.getPiid();
                String pdid = wfob.getPdid();
                String taskid = wfob.getTaskid();

                // A process trigger is kept only while its process instance still exists, and a
                // task trigger only while its task exists; any other type is queued for deletion.
                if (wfob.isProcess()) {
                    ProcessInstance pi = WFEngine.pi_getProcessInstanceById(piid);
                    if (pi == null) {
                        dels.add(wfob);
                        continue;
                    }
                }
                else if (wfob.isTask()) {
                   Task task = WFEngine.task_queryById(taskid);
                   if (task == null) {
                       dels.add(wfob);
                       continue;
                   }
               }
                else {
                    // 未知监测类型，直接删除
                    dels.add(wfob);
                    continue;
                }

                // Outside working time for the bean's calendar the trigger is skipped entirely, so
                // no handler fires and its fields are not sent back this pass.
                boolean isWorkTime = wfob.isWorkTime();
                if (isWorkTime == false){
                    continue;
                }
                
                // Warning handlers come from the WFBean looked up by process instance id, while
                // the overdue handlers below use the bean's own WFBean, built from the definition
                // id in its constructor.
                WFBean wb = WFEngine.wb_queryByPiid(piid);
                
                // isFirstYellow and isFirstRed set yellowcount or redcount as a side effect, which
                // makes each warning fire once; the send at the end of the loop carries that mark
                // forward. The yellow and red ranges are disjoint for a given restDays, so at most
                // one of the two fires per pass.
                if (wfob.isFirstYellow()) {
                    wb.getHandler().onWarnYellow(wfob);
                }

                if (wfob.isFirstRed()) {
                    wb.getHandler().onWarnRed(wfob);
                }

                // process() advances the warning counters. Result 0 fires onOverdue, 1 closes the
                // trigger and queues it for deletion, and 2 (still inside a warning period) does
                // nothing further this pass.
                boolean isDead = wfob.isDead();
                if (isDead) {
                    int nRes = wfob.process();
                    if (nRes == 0) {
                        wfob.getWb().getHandler().onOverdue(wfob);
                    }
                    else if (1 == nRes) {
                        //达到最大触发器上限，则删除该数据
                        wfob.getWb().getHandler().onOverdueClose(wfob);
                        dels.add(wfob);

                        // With deadprocess "1", the process instance itself is removed once the
                        // warnings are used up.
                        if ("1".equals(wfob.getDeadprocess())) {
                            WFEngine.pi_remove(piid, true);
                        }
                    }
                }

                // Sends the bean's current field values through UWDKWF1002 with flag "4"; the
                // counters changed above only survive to the next pass if this statement stores
                // them.
                HashMap map = wfob.toMap();
                map.put("flag", "4");
                WQL.process("UWDKWF1002", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //删除待删除列表中的触发器记录
            for (Iterator<WFOverdueBean> it = dels.iterator(); it.hasNext();) {
                WFOverdueBean wfob = it.next();

                // Each queued bean is matched back to the loaded list by id, and the map of the
                // matching entry is sent with flag "2". The break stops at the first match, so a
                // repeated id in the list produces one call.
                for (Iterator<WFOverdueBean> it2 = list.iterator(); it2.hasNext();) {
                    WFOverdueBean wfob2 = it2.next();
                    if (wfob.getId().equals(wfob2.getId())) {
                        HashMap map = wfob2.toMap();
                        map.put("flag", "2");
                        WQL.process("UWDKWF1002", map);
                        break;
                    }
                }
            }

            isSuccess = true;
        }catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }
    }
    

    /**
     * 提取超期监测bean
     */
    public static WFOverdueBean loadOverdue(String pdid, String piid, String taskid, String type) {
        String id = "";
        String calendar = "";
        String deadprocess = "";
        String createdt = "";
        int deadline = 0;
        int warnyellow = 0;
        int warnred = 0;
        int warnamount = 0;
        int warnperiod = 0;
        int warncount = 0;
        int periodcount = 0;
        int yellowcount = 0;
        int redcount = 0;
        String status = "";

        ArrayList<WFOverdueBean> list = new ArrayList<WFOverdueBean>();
        // Looks up the trigger by definition id, process instance id, task id and type. Only the
        // first returned row is used, so several matching rows resolve to whichever one the query
        // returns first.
        JSONArray jovers = WQL.getWO("QWDKWF1002").addParam("flag", "1").addParam("pdid", pdid).addParam("piid", piid).addParam("taskid", taskid).addParam("type", type).process().getResultJSONArray(0);
        
        if (jovers.size() > 0) {
            JSONObject jover = (JSONObject) jovers.get(0);
            
            id = jover.has("id") ? jover.getString("id") : "";
            calendar = jover.has("calendar") ? jover.getString("calendar") : "";
            deadprocess = jover.has("deadprocess") ? jover.getString("deadprocess") : "";
            createdt = jover.has("createdt") ? jover.getString("createdt") : "";
            
            String strDeadline = jover.has("deadline") ? jover.getString("deadline") : "";
            deadline = WDK.parseInt(strDeadline);
            String strWarnyellow = jover.has("warnyellow") ? jover.getString("warnyellow") : "";
            warnyellow = WDK.parseInt(strWarnyellow);
            String strWarnred = jover.has("warnred") ? jover.getString("warnred") : "";
            warnred = WDK.parseInt(strWarnred);
            String strWarnamount = jover.has("warnamount") ? jover.getString("warnamount") : "";
            // As in loadAllOverdue, the counter fields use Integer.parseInt and throw on a missing
            // or non-numeric value.
            warnamount = Integer.parseInt(strWarnamount);
            String strWarnperiod = jover.has("warnperiod") ? jover.getString("warnperiod") : "";
            warnperiod = Integer.parseInt(strWarnperiod);
            String strWarncount = jover.has("warncount") ? jover.getString("warncount") : "";
            warncount = Integer.parseInt(strWarncount);
            String strPeriodcount = jover.has("periodcount") ? jover.getString("periodcount") : "";
            periodcount = Integer.parseInt(strPeriodcount);
            String strYellowcount = jover.has("yellowcount") ? jover.getString("yellowcount") : "";
            yellowcount = Integer.parseInt(strYellowcount);
            String strRedcount = jover.has("redcount") ? jover.getString("redcount") : "";
            redcount = Integer.parseInt(strRedcount);
            status = jover.has("status") ? jover.getString("status") : "";

            // Null is returned both when no row matches and when the row has no id, so callers
            // cannot tell the two cases apart.
            if (id == null || "".equals(id)) { return null; }

            // The bean keeps the caller's pdid, piid, taskid and type rather than the row's
            // values; setId then replaces the UUID the constructor generated.
            WFOverdueBean wfob = new WFOverdueBean(pdid, piid, taskid, type, calendar, deadprocess, createdt, deadline, warnyellow, warnred, warnamount, warnperiod, warncount, periodcount, yellowcount, redcount);
            wfob.setId(id);

            return wfob;
        }else{
        	return null;
        }
    }
}
