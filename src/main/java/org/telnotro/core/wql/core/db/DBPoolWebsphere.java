/*
 * WebSphere pool that gets a DataSource by its JNDI name and the UserTransaction from
 * java:comp/UserTransaction. It uses a default InitialContext whose settings come from the runtime
 * environment. getInstance probes both once with the default database name and marks the pool
 * usable only if both are found, and DBConnection then reads that flag. Each lookup opens its own
 * context and closes it after a successful lookup. Connections are returned by closing them.
 */
package org.telnotro.core.wql.core.db;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.wql.WQLCore;

public class DBPoolWebsphere {

	private static WDKLogger logger =new WDKLogger(DBPoolWebsphere.class.getName());
	
	private static DBPoolWebsphere instance;  
	
    /**
     * Written only during the first getInstance call, and false until then.
     */
    private static boolean Useful = false;  
            
    private static String PROVIDER_URL = "iiop://localhost:2809/";
    
    /**
     * 判断DBPoolWebsphere是否可用
     * @return 是否可用
     */
    public static boolean isUseful() {
        return Useful;
    }  

    private static void setUseful(boolean isuse) {
        if(isuse){
           logger.debug("WebShpere连接池启用 \n");  
        }else{
           logger.debug("WebSphere连接池不启用 \n");
        }
        Useful = isuse;
    }
    
    public static synchronized DBPoolWebsphere getInstance() {  
        if (instance == null) {
            instance = new DBPoolWebsphere();
             // DBPoolWebsphere是否可用?
            Connection conn = getConnection();
            // A transaction manager is required in addition to a connection for the pool to count
            // as usable.
            UserTransaction ut = getTransaction();
            //连接池初始化完成,把连接池状态设为true
            if ((conn!=null)&&(ut!=null)) {
               setUseful(true);
            }else{
                setUseful(false);
            }
            // The probe connection is closed, and only the flag is kept.
            freeConnection(conn);
            conn = null;
            ut = null;
        }  
        return instance;
    } 

    private DBPoolWebsphere() {  
    }  
    
    public static Connection getConnection(String dbname) {  

        Connection conn = null;  
        try {  
            InitialContext ctx = getInitialContext();  
            // dbname is the complete JNDI name, for example "jdbc/app", with no java:comp/env
            // prefix added.
            DataSource ds = (DataSource) ctx.lookup(dbname);  
            conn = ds.getConnection();  
            // Reached only when the lookup and getConnection succeed; an exception skips it and
            // goes straight to the catch.
            freeContext(ctx);
        } catch (Exception e) {  
        	logger.errorWithNoException("不能获得WebSphere连接池中的数据库连接:" + e.toString());  
        }  
        return conn;
    }  
    
    public static Connection getConnection() {  
    	return getConnection(WQLCore.defalutDBName);
    }  
    
    public static UserTransaction getTransaction(String dbname) {  
    	// dbname is ignored, so every database uses the one UserTransaction from the component
    	// namespace.
    	return getTransaction();	
    }  
    
    public static UserTransaction getTransaction() {  
        UserTransaction ut = null;  
        try {  
            InitialContext ctx = getInitialContext();  
            // java:comp/UserTransaction is the standard Java EE name under which the container
            // exposes its UserTransaction.
            ut = (UserTransaction) ctx.lookup("java:comp/UserTransaction");  
            freeContext(ctx);
        } catch (Exception e) {  
        	logger.errorWithNoException("不能获得WebSphere事务管理:" + e.toString());  
        }  
        return ut;
    }  
    
    public static void freeConnection(Connection conn) {    
        try {  
           if(conn!= null){
        	  conn.close();  
           }
        } catch (SQLException e) {  
        	logger.errorWithNoException("数据库连接关闭:" + e.toString());  
        }  
    }  
    
    private static InitialContext getInitialContext() throws NamingException {
    	// No environment is passed, so the factory and provider come from system properties,
    	// jndi.properties or the server itself.
    	return new InitialContext();
    }  
  
    private static void freeContext(InitialContext ctx) {
        try {
           ctx.close();
        }catch (NamingException e){
        	logger.errorWithNoException("WebSphere上下文关闭出错:" + e.toString());  
        }
        ctx = null;
    }
    
    public static void setPROVIDERURL(String PROVIDERURL){
    	PROVIDER_URL = PROVIDERURL;
    }
   
    public static void main(String[] args) {
    	// Running this class on its own performs the one-time probe and logs whether the pool is
    	// usable.
    	DBPoolWebsphere.getInstance();
    }
    
}
