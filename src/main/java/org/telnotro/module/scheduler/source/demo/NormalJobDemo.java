/*
 * Demo job on plain BaseJob, so runs may overlap; process logs a line and prints the time, and
 * BaseJob records each run.
 */
package org.telnotro.module.scheduler.source.demo;

import org.quartz.JobExecutionContext;
import org.telnotro.WDK;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.module.scheduler.source.base.BaseJob;

/**
 * 普通定时器演示
 * 
 */
public class NormalJobDemo extends BaseJob {
	private static final WDKLogger logger = new WDKLogger(NormalJobDemo.class.getName());

	@Override
	public void process(JobExecutionContext context) throws Exception {

		logger.info("NormalJobDemo.executeInternal.......1");

		// The interval in the printed text is only text; nothing in this class sets the schedule.
		System.out.println(WDK.getDateTime() + "  ,node1,=======普通调度job运行，3秒一次 " + System.currentTimeMillis() / 1000);
	}
}
