/*
 * WebLogic pool that reads a DataSource and the UserTransaction from JNDI through a context built
 * with the WebLogic initial context factory. getInstance probes both once, using the default
 * database name, and marks the pool usable only if both are found; DBConnection then reads that
 * cached flag. Each lookup opens its own context and closes it in a finally block, so no context
 * outlives a single call. Connections are returned by closing them.
 */
package org.telnotro.core.wql.core.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.wql.WQLCore;

public class DBPoolWeblogic {

	private static WDKLogger logger =new WDKLogger(DBPoolWeblogic.class.getName());
	
	private static DBPoolWeblogic instance;  
	
    private static boolean Useful = false;  
            
    private static String PROVIDER_URL = "t3://127.0.0.1:7001";
    
    /**
     * 判断DBPoolWeblogic是否可用
     * @return 是否可用
     */
    public static boolean isUseful() {
        return Useful;
    }  

    
    private static void setUseful(boolean isuse) {
        if(isuse){
           logger.debug("Weblogic连接池启用 \n");  
        }else{
           logger.debug("Weblogic连接池不启用 \n");
        }
        Useful = isuse;
    }
    
    public static synchronized DBPoolWeblogic getInstance() {  
        if (instance == null) {
            instance = new DBPoolWeblogic();
             // DBPoolWeblogic是否可用?
            Connection conn = getConnection();
            UserTransaction ut = getTransaction();
            //连接池初始化完成,把连接池状态设为true
            if ((conn!=null)&&(ut!=null)) {
               setUseful(true);
            }else{
                setUseful(false);
            }
            // Only the probe connection is closed here; the singleton keeps nothing but the flag.
            freeConnection(conn);
            conn = null;
            ut = null;
        }  
        return instance;
    } 

    private DBPoolWeblogic() {  
    }  
    
    public static Connection getConnection(String dbname) {  

        Connection conn = null;  
        InitialContext ctx = null;  
        try {  
            ctx = getInitialContext();  
            // dbname is used as the full JNDI name, with no java:comp/env prefix, unlike the
            // Tomcat pool.
            DataSource ds = (DataSource) ctx.lookup(dbname);  
            conn = ds.getConnection();  
        } catch (Exception e) {  
            logger.errorWithNoException("不能获得Weblogic连接池中的数据库连接:" + e.toString());  
        } finally {
            // The context is closed once the connection has been taken, or the lookup failed.
            if (ctx != null) freeContext(ctx);
        }  
        return conn;
    }  
    
    public static Connection getConnection() {  
    	return getConnection(WQLCore.defalutDBName);
    }  
    
    public static UserTransaction getTransaction(String dbname) {  
    	// dbname is ignored, so every database shares the one UserTransaction found under the
    	// standard name.
    	return getTransaction();	
    }  
    
    public static UserTransaction getTransaction() {  
        UserTransaction ut = null;  
        InitialContext ctx = null;  
        try {  
            ctx = getInitialContext();  
            // A failure to find or cast the object is logged, and null is returned.
            ut = (UserTransaction) ctx.lookup("javax.transaction.UserTransaction");  
        } catch (Exception e) {  
            logger.errorWithNoException("不能获得Weblogic事务管理:" + e.toString());  
        } finally {
            if (ctx != null) freeContext(ctx);
        }  
        return ut;
    }  
    
    public static void freeConnection(Connection conn) {    
        try {  
           if(conn!= null){
        	  conn.close();  
           }
        } catch (SQLException e) {  
        	// Close errors are logged and not rethrown, so the caller carries on as if the close
        	// succeeded.
        	logger.errorWithNoException("数据库连接关闭:" + e.toString());  
        }  
    }  
    
    private static InitialContext getInitialContext() throws NamingException {  
        // Only the factory is set here; any further settings, such as the provider address or
        // credentials, come from system properties or jndi.properties as standard JNDI does.
        Hashtable env = new Hashtable();  
        env.put(Context.INITIAL_CONTEXT_FACTORY,  
                "weblogic.jndi.WLInitialContextFactory");  
        return new InitialContext(env);  
    }   
    
    private static void freeContext(InitialContext ctx) {
        try {
           // A close failure is logged but does not change the connection or transaction already
           // returned to the caller.
           ctx.close();
        }catch (NamingException e){
           logger.errorWithNoException("Weblogic上下文关闭出错:" + e.toString());  
        }
        ctx = null;
    }
   
    /**
     * Running this class on its own performs the one-time probe and logs whether the pool is
     * usable.
     */
    public static void main(String[] args) {
    	DBPoolWeblogic.getInstance();
    }
    
}
