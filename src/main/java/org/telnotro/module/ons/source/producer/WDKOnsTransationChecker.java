/*
 * Base class for transaction check-back handlers of the ONS producer. check delegates to the
 * subclass's process and returns its status, and a WDKException becomes RollbackTransaction.
 */
package org.telnotro.module.ons.source.producer;

import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.transaction.LocalTransactionChecker;
import com.aliyun.openservices.ons.api.transaction.TransactionStatus;

import java.util.HashMap;

import org.telnotro.core.bean.WDKException;

/**
 * 消息回查体
 */
@Deprecated
public abstract class WDKOnsTransationChecker implements LocalTransactionChecker{

	/**
	 * Set from outside through setParams and handed to subclasses through getParams.
	 */
	private HashMap<String,Object> params;//全局业务参数变量集合
	/**
	 * 消息事务回查
	 * @param msg
	 * @return
	 */
	public TransactionStatus check(Message msg) {
	    // Unknow is only a starting value: process's result or the rollback replaces it.
	    // Exceptions other than WDKException are not caught here and reach the caller.
	    TransactionStatus transactionStatus = TransactionStatus.Unknow;
	    try {
	    	transactionStatus = process(msg);
	    } catch (WDKException e) {
	        e.printStackTrace();
	        transactionStatus = TransactionStatus.RollbackTransaction;
	    }
	    return transactionStatus;
	}
	
	/**
	 * 回查逻辑主体
	 * @param msg
	 * @return
	 * @throws WDKException
	 */
	public abstract TransactionStatus process(Message msg) throws WDKException;

	public HashMap<String, Object> getParams() {
		return params;
	}

	public void setParams(HashMap<String, Object> params) {
		this.params = params;
	}
	
}
