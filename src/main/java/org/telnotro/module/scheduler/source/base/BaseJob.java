/*
 * Wraps every Quartz run of a subclass's process method in timing and outcome bookkeeping.
 * executeInternal takes the job key name and start time, calls process, and fills a map with
 * success or failure details. In a finally block it inserts that map as a row into
 * wdk_scheduler_log through WQLObject. Exceptions from process are caught and recorded, not
 * rethrown, so Quartz does not see them. getApplicationContext returns whatever was put into the
 * scheduler context under applicationContextKey.
 */
package org.telnotro.module.scheduler.source.base;

import java.util.HashMap;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerException;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.quartz.QuartzJobBean;
import org.telnotro.WDK;
import org.telnotro.core.bean.WDKException;
import org.telnotro.core.util.uLogger;
import org.telnotro.core.wql.core.bean.WQLObject;

/**
 * 
 * 此类为BEAN入口
 * 
 */
public abstract class BaseJob extends QuartzJobBean {

	static uLogger logger = new uLogger(BaseJob.class.getName());

	/**
	 * 获得spring管理的ApplicationContext
	 * 
	 * @param jobExecutionContext
	 * @return
	 */
	public ApplicationContext getApplicationContext(JobExecutionContext jobExecutionContext) {
		ApplicationContext applicationContext;
		try {
			// The scheduler context is a map, so this returns null when nothing was stored under
			// the key.
			applicationContext = (ApplicationContext) jobExecutionContext.getScheduler().getContext()
					.get("applicationContextKey");
		} catch (SchedulerException e) {
			// Wraps the checked SchedulerException so callers need no throws clause.
			throw new RuntimeException(e);
		}
		return applicationContext;
	}

	/**
	 * 用户处理过程,由具体实现类覆写
	 * 
	 * @param context
	 * @throws Exception
	 */
	protected abstract void process(JobExecutionContext context) throws Exception;

	/**
	 * 系统调用此入口
	 */
	@Override
	protected void executeInternal(final JobExecutionContext context) throws JobExecutionException {

		HashMap<String, String> _master = new HashMap<String, String>();

		String _schid = context.getJobDetail().getKey().getName();
		String _startdt = WDK.getDateTime();
		// exec_time is the wall-clock difference in milliseconds, e.g. start 1000 and end 1250
		// give "250".
		long start_t = System.currentTimeMillis();
		try {
			process(context);
			String _enddt = WDK.getDateTime();
			long end_t = System.currentTimeMillis();
			_master.put("log_uuid", WDK.getUUID());
			_master.put("schid", _schid);// job名称
			_master.put("schtype", "");// job类型
			_master.put("exec_startdt", _startdt);// 开始执行时间
			_master.put("exec_enddt", _enddt);// 结束执行时间
			_master.put("exec_time", Long.toString(end_t - start_t));// 耗时
			_master.put("exec_host", WDK.getLocalIp());// 执行主机地址
			_master.put("exec_result", "执行成功");
			_master.put("remark", "");
		} catch (Exception e) {
			// A failure row leaves end time and duration empty, and its remark is the cause's
			// message, which is empty when the exception has no cause.
			e.printStackTrace();
			_master.put("log_uuid", WDK.getUUID());
			_master.put("schid", _schid);// job名称
			_master.put("schtype", "");// job类型
			_master.put("exec_startdt", _startdt);// 开始执行时间
			_master.put("exec_enddt", "");// 结束执行时间
			_master.put("exec_time", "");// 耗时
			_master.put("exec_host", WDK.getLocalIp());// 执行主机地址
			_master.put("exec_result", "执行失败");
			_master.put("remark", e.getCause() == null ? "" : e.getCause()
					.getMessage());
		} finally {
			// Only a WDKException from the insert is caught and logged here; the run's outcome is
			// then kept only in the debug log.
			try {
				WQLObject.getWQLObject("wdk_scheduler_log").insert(_master);
				logger.debug("调度执行完毕：" + _master);
			} catch (WDKException e) {
				e.printStackTrace();
				logger.debug("调度执行完毕，记录保存失败：" + _master);
			}
		}
	}
}
