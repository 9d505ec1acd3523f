/*
 * Hands out JDBC connections by trying five pool back ends in a fixed order: Spring, WebLogic,
 * WebSphere, Tomcat, then the local DriverManager pool. It returns a connection from the first
 * back end whose availability flag is set. Each back end probes itself on its first getInstance
 * call and keeps the result, so later calls only read the cached flag. The chosen back end is
 * stored in the static currpooltype, and freeConnection reads it to decide whether to hand the
 * connection back to Spring or simply close it. A connection should therefore be freed under the
 * same pool type it was obtained from.
 */
package org.telnotro.core.wql.core.db;

import java.sql.Connection;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceUtils;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.spring.SpringContext;
import org.telnotro.core.wql.WQLCore;

public class DBConnection {
	private static WDKLogger logger =new WDKLogger(DBConnection.class.getName());
	/**
	 * Created lazily by getInstance; no other member reads it, since every other method here is
	 * static.
	 */
	private static DBConnection instance;

    /**
     * 当前连接池类型<br>
     */
	public static int currpooltype = -1;
    /**
     * 以Spring作为连接池<br>
     */
	public static final int DBPOOLTYPE_SPRING = 1;
    /**
     * 以Weblogic作为连接池<br>
     */
    public static final int DBPOOLTYPE_WEBLOGIC = 2;
    /**
     * 以Websphere作为连接池<br>
     */
    public static final int DBPOOLTYPE_WEBSPHERE = 3;
    /**
     * 以Tomcat作为连接池<br>
     */
    public static final int DBPOOLTYPE_TOMCAT = 4;
    /**
     * 以Local作为连接池<br>
     */
    public static final int DBPOOLTYPE_LOCAL = 5;

    /**
     * 获得DBConnection的实例<br>
     *
     * @return DBConnection实例
     */
	public static synchronized DBConnection getInstance() {
        // Runs inside a synchronized method, so two threads making the first call still share one
        // instance.
        if (instance == null) {
        	instance = new DBConnection();
        }
        return instance;
    }
 
    private DBConnection() {
    }
    
    /**
     * 获取默认数据库连接<br>
     * 
     * @return Connection 从连接池获得Conection
     * @see org.telnotro.core.wql.WQLCore#defalutDBName 默认DBName
     */
	public static Connection getConnection() {
    	return getConnection(WQLCore.defalutDBName); 
    }
    
    /**
     * 根据dbName获取数据库连接<br>
     * 
     * @param  dbName 数据库链接属性的KEY
     * @return Connection 从连接池获得Conection
     * @see org.telnotro.core.wql.WQLCore#dbMap 数据连接池信息
     */
	public static Connection getConnection(String dbName) {   
        // Stays null when no pool is usable or when the chosen pool fails to connect, so callers
        // must check for null.
        Connection conn = null;
    	//首先尝试从SpringContext得到数据库连接
        DBPoolSpring.getInstance(dbName);
 		if (DBPoolSpring.isUseful()) {		
 			currpooltype = DBPOOLTYPE_SPRING;
    		//使用DBPoolSpring得到连接
        	conn = DBPoolSpring.getConnection(dbName);  
        //尝试从WebLogic得到数据库连接
    	} else {
    		// The first getInstance call probes WebLogic with the default database name and caches
    		// the result, so a back end that fails once is skipped for the rest of the process.
    		DBPoolWeblogic.getInstance();
    		if (DBPoolWeblogic.isUseful()) {
    			currpooltype = DBPOOLTYPE_WEBLOGIC;
        		//使用DBPoolWeblogic得到连接
        		conn = DBPoolWeblogic.getConnection(dbName);  
        	//尝试从Websphere得到数据库连接
        	}else{
        		DBPoolWebsphere.getInstance();
        		if (DBPoolWebsphere.isUseful()) {
        			currpooltype = DBPOOLTYPE_WEBSPHERE;
            		//使用DBPoolWebsphere得到连接
            		conn = DBPoolWebsphere.getConnection(dbName);  
            	}else{
        			//尝试从Tomcat得到数据库连接
              		DBPoolTomcat.getInstance();
              		if (DBPoolTomcat.isUseful()) {
              			currpooltype = DBPOOLTYPE_TOMCAT;
              			//使用DBPoolTomcat得到连接
              			conn = DBPoolTomcat.getConnection(dbName);  
              		//尝试从本地连接池得到数据库连接
              		} else {
              			// The local pool counts as usable when a test connection to the default
              			// database opens; unlike the application-server pools, it does not also
              			// need a transaction manager.
              			DBPool.getInstance();
              			if (DBPool.isUseful()) {
              				currpooltype = DBPOOLTYPE_LOCAL;
                    		//使用DBPool得到连接
                       		conn = DBPool.getConnection(dbName);  
              			// 所有连接池都得不到数据库连接
              			} else {
              				logger.errorWithNoException("DBConnection无法获得数据库连接资源.");
              			}            			
              		}        			
            	}        		
        	}
         	logger.errorWithNoException("DBConnection无法获得数据库连接资源.");
    	}
 		return conn;
    }   
    
    /**
     * 返回连接到连接池<br>
     * 
     * @param  conn 数据库链接
     */
	public static void freeConnection(Connection conn) {
    	freeConnection(conn,null);
    }
    
    /**
     * 返回连接到连接池<br>
     * 
     * @param  conn 数据库链接
     * @param  dbName 数据库链接属性的KEY
     */
	public static void freeConnection(Connection conn,String dbName) {    
		// Relies on currpooltype from the most recent getConnection; for example, after a Tomcat
		// connection it is 4 and the else branch closes conn directly.
		if (currpooltype == DBPOOLTYPE_SPRING) {
        	// A null or empty name falls back to the default, which is how the one-argument
        	// overload reaches the default data source.
        	if((dbName==null)||("".equals(dbName))){
        		   dbName= WQLCore.defalutDBName;
        	}
        	DataSource dataSource = (DataSource)SpringContext.getBean("datasource_"+dbName);
        	// Spring's releaseConnection keeps a connection that is bound to a Spring-managed
        	// transaction open and closes any other connection.
        	DataSourceUtils.releaseConnection(conn, dataSource);
        }else {
			try {
				if (conn != null) {  
	                 // Close errors are ignored, so a failed close gives the caller no signal.
	                 conn.close();
	                 conn = null;
	            }             	
			} catch (Exception e) {}
		}
    }    
	
    public static void main(String[] args) {
    	DBConnection.getInstance();
    	System.exit(1);
    }
    
}
