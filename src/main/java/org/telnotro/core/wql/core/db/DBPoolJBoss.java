package org.telnotro.core.wql.core.db;

/**
 * JBOSS服务器获得连接池的类<br>
 */
public class DBPoolJBoss {

}
