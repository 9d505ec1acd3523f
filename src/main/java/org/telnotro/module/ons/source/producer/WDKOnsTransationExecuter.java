/*
 * Turns a subclass's process into the local transaction of a transaction message: execute returns
 * process's status, but a WDKException becomes RollbackTransaction. WDKOnsTransationContainer sets
 * params and srb before each send and returns srb afterwards as its result.
 */
package org.telnotro.module.ons.source.producer;

import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.transaction.LocalTransactionExecuter;
import com.aliyun.openservices.ons.api.transaction.TransactionStatus;

import java.util.HashMap;

import org.telnotro.core.bean.ServiceResultBean;
import org.telnotro.core.bean.WDKException;

/**
 * 本地事务体
 */
@Deprecated
public abstract class WDKOnsTransationExecuter implements LocalTransactionExecuter{

	/**
	 * Set again by the container before each send, so it can be read during process.
	 */
	private ServiceResultBean srb;//事务实例
	private HashMap<String,Object> params;//全局业务参数变量集合
	/**
	 * 消息事务处理
	 * @param msg
	 * @param arg
	 * @return
	 */
	public TransactionStatus execute(Message msg, Object arg) {
	    TransactionStatus transactionStatus = TransactionStatus.Unknow;
	    try {
	    	transactionStatus = process(msg);
	    } catch (WDKException e) {
	        e.printStackTrace();
	        // After a rollback the container's send throws, and the container returns getSrb
	        // instead of rethrowing.
	        transactionStatus = TransactionStatus.RollbackTransaction;
	    }
	    return transactionStatus;
	}
	
	/**
	 * 业务逻辑主体
	 * @param msg
	 * @return
	 * @throws WDKException
	 */
	public abstract TransactionStatus process(Message msg) throws WDKException;

	public ServiceResultBean getSrb() {
		return srb;
	}

	public void setSrb(ServiceResultBean srb) {
		this.srb = srb;
	}

	public HashMap<String, Object> getParams() {
		return params;
	}

	public void setParams(HashMap<String, Object> params) {
		this.params = params;
	}
	
}
