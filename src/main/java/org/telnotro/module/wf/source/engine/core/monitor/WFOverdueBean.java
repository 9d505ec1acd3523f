/*
 * Holds one overdue trigger for a process instance or task and decides, from its working calendar,
 * where it stands against its deadline. Remaining days are the deadline minus the calendar days
 * elapsed since createdt, and they fall into the green, yellow, red or dead bands set by
 * warnyellow and warnred. process() advances the warning counters once a trigger is past due.
 * isFirstYellow and isFirstRed mark a warning as raised so it fires once. toMap turns the
 * persisted fields into strings for WQL statements, while the WFBean is rebuilt from the
 * definition id on construction.
 */
package org.telnotro.module.wf.source.engine.core.monitor;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

import org.telnotro.WDK;
import org.telnotro.module.wf.mount.WFConstant;
import org.telnotro.module.wf.source.engine.WFEngine;
import org.telnotro.module.wf.source.engine.core.bean.WFBean;

/**
 * 
 * <p>
 * Description: 超期bean
 * </p>
 */
public class WFOverdueBean implements Cloneable, Serializable {

	private static final long serialVersionUID = 2874028451734405132L;

	private String id; // 监测编号
	private String pdid; // 流程定义编号
	private String piid; // 流程实例编号
	private String taskid; // 任务号
	private String type; // 监测类型，0： 流程超期，1: 任务超期
	private String calendar; // 工作历，决定哪些是工作日
	private String deadprocess; // 是否在警告次数用尽时删除流程实例
	private String createdt; // 创建时间，记录哪个时刻创建的此条超期data日志

	private int deadline; // 期限时长(天)
	private int warnyellow; // 黄灯警告时长（天）
	private int warnred; // 红灯警告时长(天),且此数要小于黄色警告时长
	private int warnamount; // 最大警告次数
	private int warnperiod; // 警告触发周期
	private int warncount = 0; // 已警告次数
	private int periodcount = 0; // 警告周期计数
	private int yellowcount = 0; // 是否已触发黄色警告,如果已触发则为1，未触发为0
	private int redcount = 0; // 是否已触发红色警告,如果已触发则为1，未触发为0

	// 非持久化字段
	private WFBean wb;

	/**
	 * Leaves id, calendar, thresholds and counters unset (null or zero); only the other
	 * constructor fills every persisted field.
	 */
	public WFOverdueBean(String pdid, String piid, String taskid, String type) {
		this.pdid = pdid;
		this.piid = piid;
		this.taskid = taskid;
		this.type = type;

		// Each constructor builds the handler bean from the definition id; it is not in toMap, so
		// a bean loaded from a row gets it only from this call.
		wb = WFEngine.wb_create(pdid);
	}

	public WFOverdueBean(String pdid, String piid, String taskid, String type, String calendar, String deadprocess, String createdt, int deadline, int warnyellow, int warnred, int warnamount, int warnperiod, int warncount, int periodcount, int yellowcount, int redcount) {
		// A new UUID is assigned even when the bean is rebuilt from a stored row, which is why the
		// loaders call setId afterwards.
		this.id = WDK.getUUID();
		this.createdt = createdt;
		this.warncount = 0;

		this.pdid = pdid;
		this.piid = piid;
		this.taskid = taskid;
		this.type = type;

		this.calendar = calendar;
		this.deadprocess = deadprocess;

		this.deadline = deadline;
		this.warnyellow = warnyellow;
		this.warnred = warnred;

		this.warnamount = warnamount;
		this.warnperiod = warnperiod;
		this.warncount = warncount;
		this.periodcount = periodcount;
		this.yellowcount = yellowcount;
		this.redcount = redcount;

		wb = WFEngine.wb_create(pdid);
	}

	/**
	 * Every int is rendered with Integer.toString, so these values parse when read back. String
	 * fields go in as they are, including null, as id is for a bean from the four-argument
	 * constructor.
	 */
	public HashMap<String, String> toMap() {
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("id", this.id);
		map.put("pdid", this.pdid);
		map.put("piid", this.piid);
		map.put("taskid", this.taskid);
		map.put("type", this.type);

		map.put("calendar", this.calendar);
		map.put("deadprocess", this.deadprocess);
		map.put("createdt", this.createdt);

		map.put("deadline", Integer.toString(this.deadline));
		map.put("warnyellow", Integer.toString(this.warnyellow));
		map.put("warnred", Integer.toString(this.warnred));

		map.put("warnamount", Integer.toString(this.warnamount));
		map.put("warnperiod", Integer.toString(this.warnperiod));
		map.put("warncount", Integer.toString(this.warncount));
		map.put("periodcount", Integer.toString(this.periodcount));
		map.put("yellowcount", Integer.toString(this.yellowcount));
		map.put("redcount", Integer.toString(this.redcount));

		return map;
	}

	// 是否流程超期
	public boolean isProcess() {
		if (WFConstant.MONITOR_TYPE_PROCESS.equals(this.type)) {
			return true;
		}
		else {
			return false;
		}
	}

	// 是否任务超期
	public boolean isTask() {
		if (WFConstant.MONITOR_TYPE_TASK.equals(this.type)) {
			return true;
		}
		else {
			return false;
		}
	}

	// 处理超期触发：返回1表示警告次数已用尽，2表示仍在警告周期内，0表示本次触发警告
	public int process() {
		// Counters only move while warnings remain. With warnamount 3 and warnperiod 2, starting
		// from 0 and 0: the first call sets periodcount to 1 and returns 2, and the second rolls
		// periodcount to 0 and warncount to 1 and returns 0. The sixth call brings warncount to 3
		// and returns 1. With warnamount 1 the first call returns 1 at once, and with warnamount 0
		// every call returns 1 without changing anything.
		if (this.warncount < this.warnamount) {
			if (this.warnamount > 1) {
				this.periodcount += 1;
				if (this.periodcount >= this.warnperiod) {
					this.warncount += 1;
					this.periodcount = 0;
				}
			}
			else {
				this.warncount += 1;
			}
		}

		int nRes = 0;
		// The result is checked after the increment, so the call that uses up the last warning
		// returns 1, not 0.
		if (this.warncount >= this.warnamount) {
			nRes = 1;
		}
		else if (this.periodcount > 0) {
			nRes = 2;
		}
		else {
			nRes = 0;
		}

		return nRes;
	}

	// 获取当前时刻距离超期的天数
	public int getRestDays() {
		// Goes negative once the elapsed days exceed the deadline; for example, deadline 10 with
		// 11 past days gives -1.
		int pastDays = getPastDays();
		return this.deadline - pastDays;
	}

	// 按工作历获取从创建时刻到现在为止经过的天数
	public int getPastDays() {
		// The calendar is looked up by name on every call, and both createdt and the current time
		// from WDK.getDateTime are passed as strings.
		WFCalendar wc = WFEngine.WF_CALENDER.get(calendar);

		String currentdt = WDK.getDateTime();
		return wc.getPastDays(this.createdt, currentdt);
	}

	// 当前时刻是否是工作时间
	public boolean isWorkTime() {
		WFCalendar wc = WFEngine.WF_CALENDER.get(calendar);

		String currentdt = WDK.getDateTime();
		return wc.isWorkTime(currentdt);
	}

	// 是否已经超期
	public boolean isDead() {
		boolean bis = false;

		int restDays = getRestDays();
		if (restDays < 0) {
			bis = true;
		}

		return bis;
	}

	public String getFlag() {
		// The bands are tested in the order yellow, red, dead; anything else counts as green.
		if (isYellow()) { return WFConstant.OVERDUE_FLAG_Yellow; }
		if (isRed()) { return WFConstant.OVERDUE_FLAG_Red; }
		if (isDead()) { return WFConstant.OVERDUE_FLAG_Dead; }
		return WFConstant.OVERDUE_FLAG_Green;
	}

	// 是否绿色
	public boolean isGreen() {
		boolean bis = false;

		int restDays = getRestDays();
		// With deadline 10, warnyellow 5 and warnred 2, 3 past days leave 7 (green) and 6 leave 4
		// (yellow). 9 leave 1 and 10 leave 0, both red, since red allows 0 while yellow and green
		// need more than 0. 11 leave -1, which is dead.
		if (restDays > 0 && restDays > this.warnyellow) {
			bis = true;
		}

		return bis;
	}

	// 是否黄色
	public boolean isYellow() {
		boolean bis = false;

		int restDays = getRestDays();
		if (restDays > 0 && restDays > this.warnred && restDays <= this.warnyellow) {
			bis = true;
		}

		return bis;
	}

	// 是否红色
	public boolean isRed() {
		boolean bis = false;

		int restDays = getRestDays();

		if (restDays >= 0 && restDays <= this.warnred) {
			bis = true;
		}

		return bis;
	}

	// 是否是首次抵达黄色报警时刻
	public boolean isFirstYellow() {
		boolean isFirst = false;

		// Testing yellowcount before incrementing makes this true at most once per stored bean;
		// the increment only lasts if the caller stores the bean afterwards.
		if (isYellow() && this.yellowcount == 0) {
			isFirst = true;
			this.yellowcount++;
		}

		return isFirst;

	}

	// 是否是首次抵达红色报警时刻
	public boolean isFirstRed() {
		boolean isFirst = false;

		// Same once-only rule as isFirstYellow, kept in redcount.
		if (isRed() && this.redcount == 0) {
			isFirst = true;
			this.redcount++;
		}

		return isFirst;

	}

	// 获取以d为起始时刻n天后按照calendar指定规则能够到达的日期时间点
	public static String getTargetDate(String calendar, Date d, String days) {
		// days is parsed with WDK.parseInt, and the end point is computed from d by the named
		// calendar's getEndDate.
		int nd = WDK.parseInt(days);

		WFCalendar wc = WFEngine.WF_CALENDER.get(calendar);
		return wc.getEndDate(d, nd);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPdid() {
		return pdid;
	}

	public void setPdid(String pdid) {
		this.pdid = pdid;
	}

	public String getPiid() {
		return piid;
	}

	public void setPiid(String piid) {
		this.piid = piid;
	}

	public String getTaskid() {
		return taskid;
	}

	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCalendar() {
		return calendar;
	}

	public void setCalendar(String calendar) {
		this.calendar = calendar;
	}

	public String getDeadprocess() {
		return deadprocess;
	}

	public void setDeadprocess(String deadprocess) {
		this.deadprocess = deadprocess;
	}

	public String getCreatedt() {
		return createdt;
	}

	public void setCreatedt(String createdt) {
		this.createdt = createdt;
	}

	public int getDeadline() {
		return deadline;
	}

	public void setDeadline(int deadline) {
		this.deadline = deadline;
	}

	public int getWarnyellow() {
		return warnyellow;
	}

	public void setWarnyellow(int warnyellow) {
		this.warnyellow = warnyellow;
	}

	public int getWarnred() {
		return warnred;
	}

	public void setWarnred(int warnred) {
		this.warnred = warnred;
	}

	public int getWarnamount() {
		return warnamount;
	}

	public void setWarnamount(int warnamount) {
		this.warnamount = warnamount;
	}

	public int getWarnperiod() {
		return warnperiod;
	}

	public void setWarnperiod(int warnperiod) {
		this.warnperiod = warnperiod;
	}

	public int getWarncount() {
		return warncount;
	}

	public void setWarncount(int warncount) {
		this.warncount = warncount;
	}

	public int getPeriodcount() {
		return periodcount;
	}

	public void setPeriodcount(int periodcount) {
		this.periodcount = periodcount;
	}

	public WFBean getWb() {
		return wb;
	}

	public void setWb(WFBean wb) {
		this.wb = wb;
	}

	public int getYellowcount() {
		return yellowcount;
	}

	public void setYellowcount(int yellowcount) {
		this.yellowcount = yellowcount;
	}

	public int getRedcount() {
		return redcount;
	}

	public void setRedcount(int redcount) {
		this.redcount = redcount;
	}
}
