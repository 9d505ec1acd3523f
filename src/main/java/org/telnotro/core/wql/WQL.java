/*
 * Runs a WO, looked up by its code, with parameters from a map. getWO upper-cases the code,
 * creates the object through WQLCore.newWO and calls its init. process passes every map entry to
 * the WO as a parameter, picks out the paging and sort keys, and then calls MainProcess.
 * WQLCore.init must run first, as main does.
 */
package org.telnotro.core.wql;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import net.sf.json.JSONArray;

import org.apache.commons.lang.StringUtils;
import org.telnotro.core.wql.core.bean.ResultBean;
import org.telnotro.core.wql.core.engine.object.WO;

public class WQL {
	
	/**
	 * 得到wo的实例
	 * @param code WO代号
	 * @return wo对象
	 */
	public static WO getWO(String code){
		
		// A null or blank code gives null, and process then returns null.
		if(code==null||"".equals(code.trim()))return null;
		
		code = code.toUpperCase();
		WO wo = WQLCore.newWO(code);
		wo.init();
		return wo;	
	}
	
	/**
	 * 使用HashMap方式，传递参数 返回ResultBean
	 * 
	 * @param woName
	 * @param map
	 * @return ResultBean ;
	 */
	public static ResultBean process(String woName,HashMap map){
		
		WO wo = getWO(woName);
		if(wo==null)return null;
		
		// Passed to the WO unchanged when the map does not contain these keys.
		int    PAGE_PAGESTART        = -99;
		int    PAGE_PAGERECORDNUM    = -99;
		String SORT_ORDERBYFIELD     = "";
		
		Set keySet = map.keySet();
		Iterator it = keySet.iterator();
		while (it.hasNext())
		{
			String key = (String)it.next();
			Object value = map.get(key); 
			
			// Every entry is set as a parameter, the paging and sort keys included.
			wo.setParam(key, value);
			
			
			// Keys match regardless of case; their values must be an Integer or a String, or the
			// casts throw ClassCastException.
			if(StringUtils.equalsIgnoreCase("PAGE_PAGESTART", key))
			{
				PAGE_PAGESTART = (Integer)value;
			}
			else if(StringUtils.equalsIgnoreCase("PAGE_PAGERECORDNUM", key))
			{
				PAGE_PAGERECORDNUM = (Integer)value; 
			}
			else if(StringUtils.equalsIgnoreCase("SORT_ORDERBYFIELD", key))
			{
				SORT_ORDERBYFIELD = (String)value;
			}
		}
		
		wo.setPage_PageStart(PAGE_PAGESTART);
		wo.setPage_PageRecordNum(PAGE_PAGERECORDNUM);
		wo.setPage_OrderByField(SORT_ORDERBYFIELD);
		
		return wo.MainProcess();
	}
	
	/**
	 * 使用test
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {	
		
		WQLCore.init();
		
		JSONArray jrows=getWO("QOMREV0004").addParam("department","103301010499").process().getResultJSONArray(0);
		System.out.println(jrows.toString());

		
	}

}
