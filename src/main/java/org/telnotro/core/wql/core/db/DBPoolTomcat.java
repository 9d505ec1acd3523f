/*
 * Tomcat pool that looks up container-managed resources under java:comp/env. It finds a DataSource
 * under the database name and a UserTransaction under the same name prefixed with U. getInstance
 * probes both once for the default database and marks the pool usable only when both lookups
 * succeed. Connections come straight from the DataSource and are returned by closing them.
 */
package org.telnotro.core.wql.core.db;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.wql.WQLCore;

public class DBPoolTomcat {
	private static WDKLogger logger =new WDKLogger(DBPoolTomcat.class.getName());
	
	private static DBPoolTomcat instance;  
	
    private static boolean Useful = false;  

    /**
     * 判断DBPoolTomcat是否可用
     * @return 是否可用
     */
    public static boolean isUseful() {
        return Useful;
    }  


    private static void setUseful(boolean isuse) {
        if(isuse){
           logger.debug("Tomcat连接池启用 \n");  
        }else{
           logger.debug("Tomcat连接池不启用 \n");
        }
        Useful = isuse;
    }
    
    public static synchronized DBPoolTomcat getInstance() {  
        if (instance == null) {
            instance = new DBPoolTomcat();
             // DBPoolTomcat是否可用?
            Connection conn = getConnection();
            UserTransaction ut = getTransaction();
            //连接池初始化完成,把连接池状态设为true
            if ((conn!=null)&&(ut!=null)) {
               setUseful(true);
            }else{
                setUseful(false);
            }
            // The probe connection is closed, and the transaction object is only checked for null.
            freeConnection(conn);
            conn = null;
            ut = null;
        }  
        return instance;
    } 

    private DBPoolTomcat() {  
    }  
    
    public static Connection getConnection(String dbname) {  

        // Stays null on any naming, cast or SQL failure, which is logged rather than thrown.
        Connection conn = null;  
        try {  
            Context initCtx = new InitialContext();
            Context ctx = (Context) initCtx.lookup("java:comp/env");
            // The name is resolved relative to java:comp/env, so "jdbc/app" is looked up as
            // java:comp/env/jdbc/app.
            Object obj =  ctx.lookup(dbname);
            DataSource ds = (DataSource) obj;
            conn = ds.getConnection();
        } catch (Exception e) {  
            logger.errorWithNoException("不能获得Tomcat连接池中的数据库连接:" + e.toString());  
        }  
        return conn;
    }  
    
    public static Connection getConnection() {  
    	return getConnection(WQLCore.defalutDBName);
    }  

    
    public static UserTransaction getTransaction(String dbname) {  
        UserTransaction ut = null;  
        try {  
            Context initCtx = new InitialContext();
            Context ctx = (Context) initCtx.lookup("java:comp/env");
            // For dbname "jdbc/app", the transaction is looked up as "Ujdbc/app" under
            // java:comp/env.
            Object obj =  ctx.lookup("U"+dbname);
            ut = (UserTransaction) obj;
        } catch (Exception e) {  
            logger.errorWithNoException("不能获得Tomcat事务管理:" + e.toString());  
        }  
        return ut;
    }  
    
    public static UserTransaction getTransaction() {  
    	return getTransaction(WQLCore.defalutDBName);	
    }  
    
    public static void freeConnection(Connection conn) {    
        try {  
           if(conn!= null){
        	  conn.close();  
           }
        } catch (SQLException e) {  
        	// Close failures are printed to standard error instead of going through the logger.
        	e.printStackTrace();
        }  
    }  
   
}
