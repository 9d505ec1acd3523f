/*
 * Plain mutable holder for one scheduled job's definition and its run statistics, with a getter
 * and a setter for each field and no checks on any value.
 */
package org.telnotro.module.scheduler.source.bean;

public class JobBean {

	/**
	 * Identifier of the schedule entry; nothing here enforces that it is set or unique.
	 */
	private String schid; // 主键ID
	private String module; // 所属模块
	private String schname; // 调度名称
	private String schtype; // 调度类型
	private String jobpath; // 二进制包地址
	/**
	 * Kept as raw text; whether it parses as a cron expression is not checked in this class.
	 */
	private String cronexpress; // 调度表达式
	/**
	 * Boot mode and boot parameter are free strings with no interpretation here.
	 */
	private String bootmode; // 启动方式
	private String bootparam; // 启动参数
	private String status; // 调度状态
	private String createdt; // 创建时间
	private String remark; // 备注

	/**
	 * The fields from here on describe execution rather than definition: the running instance,
	 * start time, last run time and total run count.
	 */
	private String app_id; // 执行实例
	private String start_dt; // 开始时间
	private String last_dt; // 最后执行时间
	/**
	 * The run count is held as a String, so it must be parsed before any counting or comparison.
	 */
	private String run_times; // 执行总次数

	public String getSchid() {
		return schid;
	}

	public void setSchid(String schid) {
		this.schid = schid;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getSchname() {
		return schname;
	}

	public void setSchname(String schname) {
		this.schname = schname;
	}

	public String getSchtype() {
		return schtype;
	}

	public void setSchtype(String schtype) {
		this.schtype = schtype;
	}

	public String getJobpath() {
		return jobpath;
	}

	public void setJobpath(String jobpath) {
		this.jobpath = jobpath;
	}

	public String getCronexpress() {
		return cronexpress;
	}

	public void setCronexpress(String cronexpress) {
		this.cronexpress = cronexpress;
	}

	public String getBootmode() {
		return bootmode;
	}

	public void setBootmode(String bootmode) {
		this.bootmode = bootmode;
	}

	public String getBootparam() {
		return bootparam;
	}

	public void setBootparam(String bootparam) {
		this.bootparam = bootparam;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreatedt() {
		return createdt;
	}

	public void setCreatedt(String createdt) {
		this.createdt = createdt;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getStart_dt() {
		return start_dt;
	}

	public void setStart_dt(String start_dt) {
		this.start_dt = start_dt;
	}

	public String getLast_dt() {
		return last_dt;
	}

	public void setLast_dt(String last_dt) {
		this.last_dt = last_dt;
	}

	public String getRun_times() {
		return run_times;
	}

	public void setRun_times(String run_times) {
		this.run_times = run_times;
	}

}
