/*
 * Wraps the Quartz scheduler bean quartzFactoryBean in static methods keyed by schid, with every
 * job and trigger in the WDKScheduler group. init must run before any other call, since every
 * method uses the static scheduler field it sets. addJob parses a bootparam string into the job
 * data map and schedules the job class with a cron trigger. Pause, resume, remove and state
 * lookups act on the same job or trigger key, and the scheduler_ methods load a wdk_scheduler row
 * by schid before adding.
 */
package org.telnotro.module.scheduler.source;

import java.util.HashMap;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.impl.JobDetailImpl;
import org.quartz.impl.triggers.CronTriggerImpl;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.spring.SpringContext;
import org.telnotro.core.wql.core.bean.WQLObject;
import org.telnotro.module.scheduler.source.bean.JobBean;

public class WDKScheduler {
	
	public static WDKLogger logger = new WDKLogger(WDKScheduler.class.getName());
	
	private static Scheduler scheduler;
	
	
	public static void init() throws SchedulerException{
		scheduler = (Scheduler)SpringContext.getBean("quartzFactoryBean");
		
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
		// Entries are split on ';' and then at the first '='. For example, "a=1;b=2" gives {a=1, b=2},
		// "a=1=2" gives {a=1=2} and "a=" gives {a=}. An entry without '=' throws
		// ArrayIndexOutOfBoundsException, and a repeated key keeps the last value.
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
		
		// The boolean from the two-argument addJob is ignored; this overload returns true unless
		// parsing or scheduling throws.
		addJob(jb,pmap);
		
		return true;
	}
	
	/**
	 * Group shared by every job and trigger key here, so one schid maps to exactly one job and one
	 * trigger in this scheduler.
	 */
	private static String GROUP="WDKScheduler";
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
		// An existing job returns true without comparing its class, cron expression or parameters,
		// so a changed row has to be removed first.
		JobDetail jobDetail = scheduler.getJobDetail(jobKey);
        if (jobDetail != null) {
            return true;
        }

		String jobpath = jb.getJobpath();
		// An unknown jobpath makes Class.forName throw ClassNotFoundException before anything is
		// scheduled.
		Class c = Class.forName(jobpath);
		jobDetail = new JobDetailImpl(jb.getSchid(), GROUP, c);
		if(param!=null){
			// Bootparam entries become the job's data map, which Quartz hands to the job when it
			// runs.
			jobDetail.getJobDataMap().putAll(param);
		}
		
		System.out.println("jobDetail.isDurable()=" + jobDetail.isDurable() + "    isConcurrentExectionDisallowed=" + jobDetail.isConcurrentExectionDisallowed());
		
		TriggerKey triggerKey = getTriggerKey(jb.getSchid());
		// A trigger found under the key is passed on as found; only when none exists is a new one
		// built from cronexpress, and a malformed expression throws ParseException.
		CronTrigger trigger = (CronTrigger)scheduler.getTrigger(triggerKey);
		if(trigger==null){
			 trigger = new CronTriggerImpl(jb.getSchid(), GROUP, jb.getCronexpress());
		}

		scheduler.scheduleJob(jobDetail, trigger);
		
		return true;
	}

	
	public static boolean exist(String schid) throws SchedulerException {
        JobKey jobKey = getJobKey(schid);
        return scheduler.checkExists(jobKey);
    }
	
	
	/**
	 * 清除/删除一个调度，此时如果再启动调度，则需要使用addJob
	 * @param schid
	 * @return
	 * @throws SchedulerException
	 */
	public static boolean removeJob(String schid) throws SchedulerException {
		
        JobKey jobKey = getJobKey(schid);
        JobDetail jobDetail = scheduler.getJobDetail(jobKey);
        if (jobDetail != null) {
           // Quartz deleteJob also removes the job's triggers; a job that is not registered counts
           // as already removed and gives true.
           return scheduler.deleteJob(jobKey);
        }
        
        return true;
    }
	
	public static boolean pasuseJob(String schid) throws Exception {
		// 暂停
        JobKey jobKey = getJobKey(schid);
        JobDetail jobDetail = scheduler.getJobDetail(jobKey);
        if (jobDetail != null) {
        	scheduler.pauseJob(jobKey);
        	return true;
        }
		// Unlike removeJob, pausing or resuming a job that is not registered returns false.
		return false;
    }
	
	public static boolean resumeJob(String schid) throws SchedulerException{
		
        JobKey jobKey = getJobKey(schid);
        JobDetail jobDetail = scheduler.getJobDetail(jobKey);
        if (jobDetail != null) {
           scheduler.resumeJob(jobKey);
           return true;
        }

		return false;
    }
	
	
	public static int getJobState(String schid) throws Exception{
		TriggerKey triggerKey = getTriggerKey(schid);
        Trigger.TriggerState triggerState = scheduler.getTriggerState(triggerKey);

        // Returns the ordinal of Trigger.TriggerState in its declared order, for example NONE 0,
        // NORMAL 1, PAUSED 2; a trigger that does not exist gives NONE.
        return triggerState.ordinal();
	}
	
	
	public static boolean scheduler_pause(String schid) throws Exception{
		return pasuseJob(schid);
	}
	public static boolean scheduler_resume(String schid) throws Exception{
		return resumeJob(schid);
	}
	public static boolean scheduler_remove(String schid) throws Exception{
		return removeJob(schid);
	}
	
	public static boolean scheduler_add(String schid,HashMap param) throws Exception{
		// getObject(0, ...) takes the first row of the lookup, ordered by schid, and the given map
		// is used instead of parsing that row's bootparam.
		return addJob(WQLObject.getWQLObject("wdk_scheduler").query("schid=?", new String[] { schid }, "schid").getObject(0, JobBean.class), param);
	}
	
	public static boolean scheduler_add(String schid) throws Exception{
		return addJob(WQLObject.getWQLObject("wdk_scheduler").query("schid=?", new String[] { schid }, "schid").getObject(0, JobBean.class));
	}

}
