/*
 * Adapts a subclass's executeProcess and checkProcess to the ONS transaction executer and checker
 * interfaces, and gives each instance its own id from WDK.getUUID().
 */
package org.telnotro.module.ons.v2.source.base;

import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.transaction.LocalTransactionChecker;
import com.aliyun.openservices.ons.api.transaction.LocalTransactionExecuter;
import com.aliyun.openservices.ons.api.transaction.TransactionStatus;

import org.telnotro.WDK;
import org.telnotro.core.bean.WDKException;

public abstract class BaseTransationProducer implements LocalTransactionChecker,LocalTransactionExecuter {  
    
	private String uuid;
	
    public BaseTransationProducer(){
    	uuid = WDK.getUUID();
    }
    
    /**  
     * 处理本地事务（必须实现此方法） 
     * 
     * @return 
     */  
    public abstract TransactionStatus executeProcess(Message msg);  
      
    /**  
     * 检查本地事务（必须实现此方法） 
     * 
     * @return 
     */  
    public abstract TransactionStatus checkProcess(Message msg);

	public String getUUID() {
		return uuid;
	}
	
	/**
	 * The second argument is ignored. A WDKException from executeProcess is printed and reported
	 * as Unknow, while any other exception passes to the caller.
	 */
	public TransactionStatus execute(Message message, Object obj) {
		TransactionStatus transactionStatus = TransactionStatus.Unknow;
        try {
        	transactionStatus = executeProcess(message);
		} catch (WDKException e) {
			e.printStackTrace();
            transactionStatus = TransactionStatus.Unknow;
		}
        
        return transactionStatus;
	}

	/**
	 * There is no catch here, so any exception from checkProcess reaches the caller.
	 */
	public TransactionStatus check(Message message) {
		 return checkProcess(message);
	}
      
}
