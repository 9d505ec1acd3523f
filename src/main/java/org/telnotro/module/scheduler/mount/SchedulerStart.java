package org.telnotro.module.scheduler.mount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.telnotro.core.base.BaseMount;
import org.telnotro.core.spring.dynamic.SpringDynaRegister;
import org.telnotro.core.wql.core.bean.WQLObject;
import org.telnotro.module.scheduler.source.WDKScheduler;
import org.telnotro.module.scheduler.source.WDKSchedulerConcurrent;
import org.telnotro.module.scheduler.source.base.BaseConcurrentJob;
import org.telnotro.module.scheduler.source.bean.JobBean;

public class SchedulerStart extends BaseMount{
	
	public static final String Cache_Scheduler="sheduler";
	
	@Override
	public void start() throws Exception{
		// 启动spring的定时器 
		SpringDynaRegister.loadBeanFile("org/telnotro/module/scheduler/mount/xml/quartz.xml");
		SpringDynaRegister.loadBeanFile("org/telnotro/module/scheduler/mount/xml/quartz-concurrent.xml");

		// 启动后台调度
		WDKScheduler.init();
		WDKSchedulerConcurrent.init();
		
		
		// 查询后台调度列表
		ArrayList jobs = WQLObject.getWQLObject("wdk_scheduler").query().getObjects(0, JobBean.class);
		WQLObject wdk_scheduler = WQLObject.getWQLObject("wdk_scheduler");
		Iterator it = jobs.iterator();
		while(it.hasNext()){
			JobBean jb = (JobBean)it.next();

			boolean flag = true;
			// Bootmode "1" schedules the job and sets status 1. Any other value leaves it
			// unscheduled and sets status 0. A row that fails is printed and the next row goes on.
			try{
			if("1".equals(jb.getBootmode())){
				// 如果是boot模式
				// 添加该AFJOB到SCHEDULER 中
				Class c = Class.forName(jb.getJobpath());
				// schtype "1" (distributed) goes to the concurrent scheduler, as the console chooses.
				if("1".equals(jb.getSchtype())){
					flag = WDKSchedulerConcurrent.addJob(jb);
				}else{
					flag = WDKScheduler.addJob(jb);
				}
				
				
				if(flag){
					HashMap<String,String> map = new HashMap();
					map.put("status", "1");
					wdk_scheduler.update(map, new StringBuilder("schid='").append(jb.getSchid()).append("'").toString());
				}
				
			}else{
				HashMap<String,String> map = new HashMap();
				map.put("status", "0");
				wdk_scheduler.update(map, new StringBuilder("schid='").append(jb.getSchid()).append("'").toString());
			}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
