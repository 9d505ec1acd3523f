package org.telnotro.module.ons.source.producer;

import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.ONSFactory;
import com.aliyun.openservices.ons.api.PropertyKeyConst;
import com.aliyun.openservices.ons.api.SendResult;
import com.aliyun.openservices.ons.api.transaction.TransactionProducer;
import com.aliyun.openservices.ons.api.transaction.TransactionStatus;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.telnotro.WDKCore;
import org.telnotro.core.bean.ServiceResultBean;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.util.uPropeReader;

@Deprecated
public class WDKOnsTransationContainer {

	static WDKLogger logger = new WDKLogger(WDKOnsTransationContainer.class.getName());//日志体系
	/**
	 * One producer per producer_id, keys and address, shared by the instances with those settings.
	 */
	private static HashMap<String,TransactionProducer> producers = new HashMap<String,TransactionProducer>();//物理连接实例
	private TransactionProducer producer;//本实例所用的连接
	/** 本地事务未决（Unknow）的消息ID到发送它的容器的回查体，回查有结果后移除 */
	private static final ConcurrentHashMap<String,WDKOnsTransationChecker> checkers = new ConcurrentHashMap<String,WDKOnsTransationChecker>();

	private ServiceResultBean srb;//事务实例
	
	//默认配置信息
	private String producer_id;//生产者ID
	private String app_key;//密钥信息
	private String app_secret;//密钥信息
	private String addr;//接入点
	
	//消息基础信息
	private String topic;//主题
	private String tag;//标签
	private String message_key;//消息唯一标识
	private String message;//消息内容
	
	private WDKOnsTransationExecuter executer;//本地事务体
	private WDKOnsTransationChecker checker;//消息回查体
	
	/**
	 * 创建消息实体对象
	 * @param producer_id
	 * @param app_key
	 * @param app_secret
	 * @param addr
	 * @param topic
	 * @param tag
	 * @param message_key
	 * @param message
	 * @param executer
	 * @param checker
	 */
	private void init(ServiceResultBean srb,String producer_id,String app_key, String app_secret, String addr, String topic, String tag, String message_key, String message, WDKOnsTransationExecuter executer, WDKOnsTransationChecker checker) throws Exception{
		//验证必要参数
		if(tag==null||"".equals(tag))throw new Exception("tag必须指定，不能为空");
		//默认配置信息
		HashMap<String,String> props = WDKCore.Prop_WDK;
		// Held only in a local, so the wdk file is read again on each init while WDKCore.Prop_WDK
		// is empty.
		if(props.keySet().size()==0) props = uPropeReader.readAll("wdk");
		//初始化模块默认配置
		if(srb==null||"".equals(srb))srb=new ServiceResultBean();
		if(producer_id==null||"".equals(producer_id))producer_id=props.get("ons.producer_id");
		if(app_key==null||"".equals(app_key))app_key=props.get("ons.app_key");
		if(app_secret==null||"".equals(app_secret))app_secret=props.get("ons.app_secret");
		if(addr==null||"".equals(addr))addr=props.get("ons.addr");
		if(topic==null||"".equals(topic))topic=props.get("ons.topic");
		if(tag==null||"".equals(tag))tag="";
		if(message_key==null||"".equals(message_key))message_key="";
		
		//设置实体属性信息
		this.srb = srb;
		this.producer_id = producer_id;
		this.app_key = app_key;
		this.app_secret = app_secret;
		this.addr = addr;
		this.topic = topic;
		this.tag = tag;
		this.message_key = message_key;//自定义消息唯一标识
		this.message = message;
		this.executer = executer;
		this.checker = checker;
		//初始化生产者配置
		this.producer = initProducer(this.producer_id,this.app_key,this.app_secret,this.addr,this.checker);
	}
	
	public WDKOnsTransationContainer(ServiceResultBean srb,String producer_id,String app_key, String app_secret, String addr, String topic, String tag, String message_key, String message, WDKOnsTransationExecuter executer, WDKOnsTransationChecker checker) throws Exception{
		init(srb,producer_id,app_key,app_secret,addr,topic,tag,message_key,message,executer,checker);
	}
	
	public WDKOnsTransationContainer(String producer_id,String app_key, String app_secret, String addr, String topic, String tag, String message_key, String message, WDKOnsTransationExecuter executer, WDKOnsTransationChecker checker) throws Exception{
		// A null srb makes init create a new ServiceResultBean.
		init(null,producer_id,app_key,app_secret,addr,topic,tag,message_key,message,executer,checker);
	}
	
	public WDKOnsTransationContainer(ServiceResultBean srb,String tag, String message, WDKOnsTransationExecuter executer, WDKOnsTransationChecker checker) throws Exception{
		// Empty strings select the ons.* defaults, and message_key becomes "".
		init(srb,"","","","","",tag,"",message,executer,checker);
	}
	
	public WDKOnsTransationContainer(String tag, String message, WDKOnsTransationExecuter executer, WDKOnsTransationChecker checker) throws Exception{
		init(null,"","","","","",tag,"",message,executer,checker);
	}
	
	/**
	 * 发送消息（使用空的业务参数变量集合），返回本地事务体的事务实例
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public ServiceResultBean process() throws UnsupportedEncodingException{
		// Each call gets a fresh empty map, which the executer and checker share for that send.
		return this.process(new HashMap<String, Object>());
	}
	
	/**
	 * 发送消息
	 * @param params 业务参数变量集合
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public ServiceResultBean process(HashMap<String,Object> params) throws UnsupportedEncodingException{
		//事务消息单独设置异步体与参数集合
		executer.setParams(params);
		// The executer and checker read these fields, so they are set before send.
		executer.setSrb(srb);
		//回查机制设置参数集合
		checker.setParams(params);
		Message msg = new Message(
                topic,
                tag,
                message.getBytes("UTF-8"));
		// Always set, with "" when no key was given. WDKOnsExecuter instead skips empty keys.
		msg.setKey(message_key);
		
        // The null third argument is what the executer's execute receives as arg. When the local
        // transaction rolls back, the client throws after the executer has run: the message is not
        // delivered and the executer's srb is still the result.
        final TransactionStatus[] status = new TransactionStatus[1];
        SendResult sendResult;
        try {
        	sendResult = producer.send(msg,(m,arg) -> {
        		status[0] = executer.execute(m,arg);
        		if(status[0] == TransactionStatus.Unknow) checkers.put(m.getMsgID(), checker);
        		return status[0];
        	},null);
        } catch (RuntimeException e) {
        	if(status[0] != TransactionStatus.RollbackTransaction) throw e;
        	logger.debug(new Date() + " Transaction message rolled back  message.body=" + message);
        	return executer.getSrb();
        }
        logger.debug(new Date() + " Send transaction message success " + 
        		" message.id=" + sendResult.getMessageId() + 
        		"  message.body=" + new String(message.getBytes()));
		// Returns the executer's srb. This is the container's srb unless process replaced it
		// through setSrb.
		return executer.getSrb();
	}

	/**
	 * 初始化消息生产者
	 * @param producer_id
	 * @param app_key
	 * @param app_secret
	 * @param addr
	 * @param checker
	 */
	public static synchronized TransactionProducer initProducer(String producer_id,String app_key, String app_secret, String addr, WDKOnsTransationChecker checker) throws Exception{
		String key = producer_id+"\n"+app_key+"\n"+app_secret+"\n"+addr;
		TransactionProducer producer = producers.get(key);
		try{
			if(producer==null){
				Properties properties = new Properties();
		        properties.setProperty(PropertyKeyConst.ProducerId,producer_id);
		        properties.setProperty(PropertyKeyConst.AccessKey,app_key);
		        properties.setProperty(PropertyKeyConst.SecretKey,app_secret);
		        // 设置 TCP 接入域名
		        properties.setProperty(PropertyKeyConst.ONSAddr,	addr);
		        logger.debug("事务消息发送实例首次创建，将启动……");
		        // A checkback goes to the checker of the container that sent the message; the checker
		        // given here answers only for messages this run did not send.
		        producer = ONSFactory.createTransactionProducer(properties, m -> {
		        	TransactionStatus s = checkers.getOrDefault(m.getMsgID(), checker).check(m);
		        	if(s != TransactionStatus.Unknow) checkers.remove(m.getMsgID());
		        	return s;
		        });
				producer.start();
				producers.put(key, producer);
				logger.debug("事务消息发送实例首次创建，启动结束");
			}else{
				// A closed producer cannot start again, so a new one is created with this call's settings.
				if(producer.isClosed()){
					logger.debug("事务消息发送实例已关闭，将重新创建……");
					producers.remove(key);
					return initProducer(producer_id, app_key, app_secret, addr, checker);
	    		}
			}
		}catch(Exception ex){
			// Errors are logged at debug level and rethrown, so the container is not built.
			logger.debug("事务消息发送实例启动异常："+ex.getMessage());
			throw ex;
		}
		return producer;
	}
	
}
