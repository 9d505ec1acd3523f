/*
 * Spring-backed pool that fetches connections from Spring beans named "datasource_" plus the
 * database name. It goes through DataSourceUtils, so a connection already bound to the current
 * Spring transaction is reused. Its availability flag starts true and getInstance does no probing,
 * so DBConnection takes the Spring path first unless the flag is cleared. Transactions are left to
 * Spring, and getTransaction returns null.
 */
package org.telnotro.core.wql.core.db;

import java.sql.Connection;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

import org.springframework.jdbc.datasource.DataSourceUtils;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.spring.SpringContext;
import org.telnotro.core.wql.WQLCore;

public class DBPoolSpring {	
	private static WDKLogger logger =new WDKLogger(DBPoolSpring.class.getName());
	
	private static DBPoolSpring instance;  
	
    /**
     * Starts true, unlike the other pools, and getInstance runs no probe to change it.
     */
    private static boolean Useful = true;  

    /**
     * 判断DBPoolSpring是否可用
     * @return 是否可用
     */
    public static boolean isUseful() {
        return Useful;
    }  

    
    private static void setUseful(boolean isuse) {
        if(isuse){
           logger.debug("Spring连接池启用 \n");  
        }else{
           logger.debug("Spring连接池不启用 \n");
        }
        Useful = isuse;
    }
    
    /**
     * The dbname argument is ignored; the call only creates the singleton.
     */
    public static synchronized DBPoolSpring getInstance(String dbname) {  
        if (instance == null) {
            instance = new DBPoolSpring();
        }  
        return instance;
    } 

    private DBPoolSpring() {  
    }  
    
    public static Connection getConnection(String dbname) {  

        Connection conn = null;  
        try {  
            // For example, dbname "orders" gives the bean name "datasource_orders"; a missing bean
            // or a failed connection is logged and yields null.
            DataSource dataSource = (DataSource)SpringContext.getBean("datasource_"+dbname);            
            // DataSourceUtils returns the connection bound to the current thread's Spring
            // transaction when there is one, and otherwise a new one from the data source.
            conn = DataSourceUtils.getConnection(dataSource);
        } catch (Exception e) {  
            logger.errorWithNoException("不能获得Spring连接池中的数据库连接:" + e.toString());  
        }  
        return conn;
    }  
        
    public static Connection getConnection() {  
    	return getConnection(WQLCore.defalutDBName);
    }  
    
    /**
     * Ignores dbname and delegates to the no-argument form, which returns null.
     */
    public static UserTransaction getTransaction(String dbname) {  
    	return getTransaction();	
    }  
    
    public static UserTransaction getTransaction() {  
        return null;
    }  
    
    public static void freeConnection(Connection conn,String dbname) {   
    	// Must be given the same dbname as getConnection, so that releaseConnection sees the data
    	// source the connection came from.
    	DataSource dataSource = (DataSource)SpringContext.getBean("datasource_"+dbname);   
    	DataSourceUtils.releaseConnection(conn, dataSource);
    }  
    
    private static InitialContext getInitialContext() throws NamingException {  
        Hashtable env = new Hashtable();  
        env.put(Context.INITIAL_CONTEXT_FACTORY,  
                "weblogic.jndi.WLInitialContextFactory");  
        return new InitialContext(env);  
    }  
    
    private static void freeContext(InitialContext ctx)  {
        try {
           ctx.close();
        }catch (NamingException e){
           logger.errorWithNoException("Spring上下文关闭出错:" + e.toString());  
        }
        ctx = null;
    }
}
