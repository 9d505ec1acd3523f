/*
 * Demo job on BaseConcurrentJob, so runs of the same job do not overlap and job data is persisted
 * after each run; process only logs and prints.
 */
package org.telnotro.module.scheduler.source.demo;

import org.quartz.JobExecutionContext;
import org.telnotro.WDK;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.module.scheduler.source.base.BaseConcurrentJob;

/**
 * 
 * 禁止并发执行的定时器演示
 * 
 */
public class ConcurrentJobDemo extends BaseConcurrentJob {
	private static final WDKLogger logger = new WDKLogger(ConcurrentJobDemo.class.getName());

	@Override
	protected void process(JobExecutionContext context) throws Exception {

		logger.info("ConcurrentJobDemo.job.......1");

		// Dividing by 1000 truncates to whole seconds, e.g. 5123 ms prints 5.
		System.out.println(WDK.getDateTime() + "  ,node1,分布式调度测试job运行，5秒一次 " + System.currentTimeMillis() / 1000);
	}
}
