package org.telnotro.module.scheduler.source.base;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;

/**
 * 
 * 禁止并发执行的定时器，执行后持久化任务数据
 * 
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public abstract class BaseConcurrentJob extends BaseJob {
}
