/*
 * Builds an in-memory copy of a JDBC ResultSet as DynaBeans on top of Commons BeanUtils
 * RowSetDynaClass. Each constructor only forwards to the matching superclass constructor, which
 * introspects the columns and then calls copy. The overridden copy keeps the superclass row limit
 * and property order. It replaces any value whose class name starts with
 * weblogic.jdbc.wrapper.Clob with the result of that object's getVendorObj method.
 */
package org.telnotro.core.wql.core.bean;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.RowSetDynaClass;

/**
 * 重写RowSetDynaClass，复制结果集时将WebLogic的Clob包装对象替换为底层Vendor对象
 */
public class WQLRowSetDynaClass extends RowSetDynaClass {
	
	private static final long serialVersionUID = 493505458209270267L;

	public WQLRowSetDynaClass(ResultSet resultSet) throws SQLException {
        super(resultSet);
    }

    public WQLRowSetDynaClass(ResultSet resultSet, boolean lowerCase,
            boolean useColumnLabel) throws SQLException {
        super(resultSet, lowerCase, useColumnLabel);
    }

    public WQLRowSetDynaClass(ResultSet resultSet, boolean lowerCase,
            int limit, boolean useColumnLabel) throws SQLException {
        super(resultSet, lowerCase, limit, useColumnLabel);
    }

    public WQLRowSetDynaClass(ResultSet resultSet, boolean lowerCase,
            int limit) throws SQLException {
        super(resultSet, lowerCase, limit);
    }
    
    public WQLRowSetDynaClass(ResultSet resultSet, boolean lowerCase)
            throws SQLException {
        super(resultSet, lowerCase);
    }
    
    public WQLRowSetDynaClass(ResultSet resultSet, int limit)
            throws SQLException {
        super(resultSet, limit);
    }

    protected void copy(ResultSet resultSet) throws SQLException {
        // Loop through the rows of this result set
        int cnt = 0;
        while (resultSet.next()) {
            // With limit 2, the first two rows pass with cnt 0 and 1, and the third breaks the
            // loop. A negative limit copies every row.
            if (limit >= 0 && cnt++ >= limit) {
                break;
            }
            DynaBean bean = createDynaBean();
            for (int i = 0; i < properties.length; i++) {
                String name = properties[i].getName();
                
            	Object value = getObject(resultSet, name);
            	
            	if (null != value){
            		String classStr=value.getClass().getName();
            		// The check uses the class-name prefix and reflection, so WebLogic classes are
            		// not needed to compile. If getVendorObj is missing or fails, the stack trace
            		// is printed and the wrapper itself is stored.
            		if (classStr.startsWith("weblogic.jdbc.wrapper.Clob")) {//如果是Clob类型的话，获取对应的Vendor对象 
            			try {
            				Method method=value.getClass().getMethod("getVendorObj");
            				value=method.invoke(value);
            			} catch (Exception e) {
            				e.printStackTrace();
            			}                        			
            		}
            	}
            	
            	bean.set(name, value);
            }
            rows.add(bean);
        }
    }
}
