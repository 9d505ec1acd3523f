/*
 * Local fallback pool that opens a fresh DriverManager connection for each request, using the
 * driver class, URL, user and password stored under the database name in WQLCore.dbMap.
 * getInstance creates the singleton once and probes the default database to set the availability
 * flag that DBConnection checks. freeConnection simply closes the connection, and transactions are
 * not supported here.
 */
package org.telnotro.core.wql.core.db;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import javax.transaction.UserTransaction;

import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.wql.WQLCore;

public class DBPool {
	private static WDKLogger logger = new WDKLogger(DBPool.class.getName());
	
	private static  DBPool instance;  
	
    private static boolean Useful = false;  
    
    /**
     * Incremented on every getInstance call, including the first one.
     */
    private static int clients = 0;  

    private static Vector drivers = new Vector();  

    private static Hashtable pools = new Hashtable();  

    /**
     * 判断DBPool是否可用
     * @return 是否可用
     */
    public static boolean isUseful() {
        return Useful;
    }  

    
    private static void setUseful(boolean isuse) {
        if(isuse){
           logger.debug("Local连接池启用 \n");  
        }else{
           logger.debug("Local连接池不启用 \n");
        }
        Useful = isuse;
    }
    
    public static synchronized DBPool getInstance() {  
        if (instance == null) {
            instance = new DBPool();
             // DBPool是否可用?
            Connection conn = getConnection();
            // getTransaction here always logs an error and returns null, so its result takes no
            // part in the availability check.
            UserTransaction ut = getTransaction();
            //连接池初始化完成,把连接池状态设为true
            if (conn!=null) {
               setUseful(true);
            }else{
                setUseful(false);
            }
            // The probe connection is closed right away, and only the flag is kept.
            freeConnection(conn);
            conn = null;
            ut = null;
        }  
        clients++;
        return instance;
    } 

    private DBPool() {  
    }  
    
    public static Connection getConnection(String dbname) {  
    	
        Connection conn = null;  
        // A name missing from dbMap yields null; the next line then throws NullPointerException,
        // which the catch turns into a logged error with a null URL and a null return.
        DBConnBean dbb = WQLCore.dbMap.get(dbname);
        try {  
            // Loads, instantiates and registers the driver class on each call before connecting,
            // so every request builds its own unpooled connection.
            Driver d = (Driver)Class.forName (dbb.getDrivers()) .newInstance();  
            DriverManager.registerDriver(d);  
            conn = DriverManager.getConnection(dbb.getUrl(),dbb.getUser(),dbb.getPassword());
          
           logger.debug( "LOCAL创建一个新的连接");
        }catch (Exception e) {  
            logger.errorWithNoException("无法创建下列URL的连接:: " + (dbb == null ? null : dbb.getUrl()) +  ", 错误: " + e);  
        }  
        return conn;
    }  
    
    public static Connection getConnection() {  
    	return getConnection(WQLCore.defalutDBName);
    }  

    
    public static UserTransaction getTransaction(String dbname) {  
        logger.errorWithNoException("不能获得Local事务管理:local方式不支持事务管理");  
        return null;
    }  
    
    public static UserTransaction getTransaction() {  
    	return getTransaction(WQLCore.defalutDBName);	
    }  
    
    public static void freeConnection(Connection conn) {    
        try {  
            // Null is accepted, and close failures are ignored.
            if (conn!= null)  
               conn.close();  
        } catch (SQLException e) {  
        }  
    }  
   
}
