/*
 * Mirrors WDKScheduler for the quartzConcurrentFactoryBean scheduler, with keys in the
 * WDKSchedulerConcurrent group. init sets the public static scheduler field, which addJob and
 * shutdown need first. Removal goes through the WQL object UWDKSCH instead of calling Quartz
 * directly.
 */
package org.telnotro.module.scheduler.source;

import java.util.HashMap;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerKey;
import org.quartz.impl.JobDetailImpl;
import org.quartz.impl.triggers.CronTriggerImpl;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.spring.SpringContext;
import org.telnotro.core.wql.WQL;
import org.telnotro.module.scheduler.source.bean.JobBean;

public class WDKSchedulerConcurrent {
	
	public static WDKLogger logger = new WDKLogger(WDKSchedulerConcurrent.class.getName());
	
	public static Scheduler scheduler;
	
	
	public static void init() throws SchedulerException{
		scheduler = (Scheduler)SpringContext.getBean("quartzConcurrentFactoryBean");
	}

	public static void shutdown(){
		try{
			logger.errorWithNoException("WDKScheduler shutdown ...");
			scheduler.shutdown();
			
		}catch(Exception e){
			logger.errorWithNoException("WDKScheduler shutdown error:" + e.getMessage());
		}
	}
	
	
	/**
	 * 加载后台AFJOB定时任务，bootparam 形如 key1=value1;key2=value2
	 * @throws Exception
	 */
	public static boolean addJob(JobBean jb) throws Exception{
		
		HashMap pmap = new HashMap();
		// Same bootparam format as WDKScheduler.addJob, "k1=v1;k2=v2"; a value runs to the end of its
		// entry and may be empty. An entry without '=' throws ArrayIndexOutOfBoundsException.
		if(jb.getBootparam()!=null && !"".equals(jb.getBootparam())){
			String[] arr = jb.getBootparam().split(";");
			for(int i=0;i<arr.length;i++){
				String str = arr[i];
				String[] arr2 = str.split("=", 2);
				String key = arr2[0];
				String value = arr2[1];
				pmap.put(key, value);
			}
		}
		
		// The result of the two-argument addJob is dropped; true comes back unless an exception is
		// thrown.
		addJob(jb,pmap);
		
		return true;
	}
	
	private static String GROUP="WDKSchedulerConcurrent";
	private static JobKey getJobKey(String schid) {
		return new JobKey(schid,GROUP);
	}
	private static TriggerKey getTriggerKey(String schid) {
		return new TriggerKey(schid,GROUP);
	}
	
	public static boolean addJob(JobBean jb,HashMap param) throws Exception {
		logger.debug("【WDK】-【启动调度】：" + jb.getSchid());
		
		// 如果已经存在了该job，就不重复添加了
		JobKey jobKey = getJobKey(jb.getSchid());
		JobDetail jobDetail = scheduler.getJobDetail(jobKey);
        // An already registered schid returns true and leaves the old job and trigger untouched.
        if (jobDetail != null) {
            return true;
        }

		String jobpath = jb.getJobpath();
		// An unknown jobpath makes Class.forName throw before anything is scheduled.
		Class c = Class.forName(jobpath);
		jobDetail = new JobDetailImpl(jb.getSchid(), GROUP, c);
		if(param!=null){
			jobDetail.getJobDataMap().putAll(param);
		}
		
		System.out.println("jobDetail.isDurable()=" + jobDetail.isDurable() + "    isConcurrentExectionDisallowed=" + jobDetail.isConcurrentExectionDisallowed());
		
		TriggerKey triggerKey = getTriggerKey(jb.getSchid());
		CronTrigger trigger = (CronTrigger)scheduler.getTrigger(triggerKey);
		// A trigger found under the key is used as it is; a new cron trigger is built only when
		// none exists.
		if(trigger==null){
			 trigger = new CronTriggerImpl(jb.getSchid(), GROUP, jb.getCronexpress());
		}

		scheduler.scheduleJob(jobDetail, trigger);
		
		return true;
	}

	
	/**
	 * 删除一个调度
	 * @param schid
	 * @return
	 */
	public static boolean scheduler_remove(String schid){
		// 通过WQL UWDKSCH 处理该调度的删除
		WQL.getWO("UWDKSCH").addParam("flag", "1").addParam("schid", schid).addParam("schgroup", GROUP).process();
		
		return true;
	}

}
