/*
 * Resolves code values to display names and back for one configured code model, reading rows
 * either from a table through WQLObject or from a named WQL through WQL.getWO. query, id2name and
 * name2id pick a TableProvider or WQLProvider by datatype, case-insensitively, and build a fresh
 * provider on each call. The providers share only WQLCore.bufferModuleData, where an unconditioned
 * result list is cached under the upper-cased module code when usecache is "1". reload clears that
 * entry before re-querying, so the cache is refilled. Provider methods catch exceptions and log
 * them, then fall back to an empty list or to the input id.
 */
package org.telnotro.core.wql.core.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.telnotro.core.util.uLogger;
import org.telnotro.core.wql.WQL;
import org.telnotro.core.wql.WQLCore;

/**
 * 代码归一化的代码模型类，代表控件映射的数据库表或者WQL中一个字段的代码归一化定义
 * 本类实现从WQL底层获取数据和代码转换相关方法，用于对页面代码字段的一些处理
 */
public class WQLModule implements Serializable, Cloneable {
	private static final long serialVersionUID = 4010592182384786616L;
	
	/**
	 * Shared by the outer class and both inner providers, which call it without their own logger.
	 */
	private static uLogger logger = new uLogger(WQLModule.class.getName());
	
	private String modulecode;		//代码模型代码
	private String modulename;		//代码模型名称
	private String datatype;		//数据源类型【table表,wql】
	private String datasource;		//数据源，数据源为表时表示表名，为wql时表示wql名
	/**
	 * The setter lower-cases this, and getName and getID look rows up by
	 * getValuefield().toLowerCase(), so the key always matches in lower case.
	 */
	private String valuefield;		//代码字段，代码模型中存放代码数据的字段名
	private String namefield;		//名称字段，代码模型中存放名称数据的字段名
	private String filter;			//数据表过滤条件
	private String orderby;			//数据表查询结果排序
	/**
	 * Only the exact string "1" turns caching on in query, getName, getID and reload. canJoin
	 * instead checks for exact "0", so a null or other value is neither cached nor joinable.
	 */
	private String usecache;		//使用缓存【1是,0否】
	
	/**
	 * 根据代码模型代码从字典中取得代码模型
	 * @param modulecode 代码模型代码
	 * @return WQLModule 代码模型对象，不存在时返回NULL
	 */
	public static WQLModule getWQLModule(String modulecode) {
		// A null code throws NullPointerException here and never reaches the not-found branch.
		modulecode = modulecode.toUpperCase();
		if (WQLCore.moduleMap.containsKey(modulecode)) {
			return WQLCore.moduleMap.get(modulecode);
		} 
		
		logger.errorWithNoException("【WQL】-【WQLModule】：代码模型[" + modulecode + "]不存在！");
		
		return null;
	}
	
	/**
	 * 获取所有的代码模型
	 * @return HashMap
	 */
	public static HashMap<String, WQLModule> getWQLModuleMap() {
		// Hands back the WQLCore.moduleMap reference itself. No copy is made here, so callers see
		// and change the shared map.
		return WQLCore.moduleMap;
	}
	
	/**
	 * 根据代码模型缓存，刷新缓存数据
	 * @throws Exception
	 */
	public void reload() throws Exception {
		try {
			if ("1".equals(usecache)) {
				// Removing the entry first makes the empty-condition query below miss the cache,
				// call loadData and store the fresh list under the same key. If that load fails,
				// the entry stays absent until a later query succeeds.
				WQLCore.bufferModuleData.remove(modulecode.toUpperCase());
				query("");
			}		
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * 代码模型数据查询
	 * @param condition '查询条件'
	 * @return ArrayList<WQLModuleBean> 查询结果对象数组对象
	 */
	public ArrayList<WQLModuleBean> query(String condition) {
		// With a datatype other than table or wql, this empty list is what the caller gets.
		ArrayList<WQLModuleBean> list = new ArrayList<WQLModuleBean>();
		
		if ("table".equalsIgnoreCase(datatype)) {
			list = new TableProvider(this).query(condition);
		} else if ("wql".equalsIgnoreCase(datatype)) {
			list = new WQLProvider(this).query(condition);
		}
		
		return list;
	}
	
	/**
	 * 用于根据代码值获取代码名称，值类型：String
	 * @param id 代码值
	 * @return String 代码名称
	 */
	public String id2name(String id) {
		return id2name(id, namefield);
	}
	
	/**
	 * 用于根据代码值获取代码名称，值类型：String
	 * @param id 代码值
	 * @param namefield 名称字段
	 * @return String 代码名称
	 */
	public String id2name(String id, String namefield) {
		// Starting from the id means an unrecognised datatype returns the input unchanged.
		String result = id;
		
		if ("table".equalsIgnoreCase(datatype)) {
			result = new TableProvider(this).getName(id, namefield);
		} else if ("wql".equalsIgnoreCase(datatype)) {
			result = new WQLProvider(this).getName(id, namefield);
		}
		
		return result;
	}
	
	/**
	 * 用于获取名称字段的代码值，值类型：String
	 * @param value 名称字段值
	 * @return List 代码值list
	 */
	@SuppressWarnings("rawtypes")
	public List name2id(String value) {
		// An unrecognised datatype yields this empty list.
		List result = new ArrayList();
		
		if ("table".equalsIgnoreCase(datatype)) {
			result = new TableProvider(this).getID(value);
		} else if ("wql".equalsIgnoreCase(datatype)) {
			result = new WQLProvider(this).getID(value);
		}
		
		return result;
	}
	
	/**
	 * 过滤标签内容，将ID值替换成名称字段值，可指定输出列
	 * @param jrows 结果集JSON对象
	 * @param keyColname id所在列
	 * @param namefield 查询名称字段
	 * @param showColname 指定输出列，为空时输出在namefield列
	 * @return 替换后的结果集
	 */
	public JSONArray filter(JSONArray jrows, String keyColname, String namefield, String showColname) {
		// The chosen namefield is also the column written when showColname is empty.
		if (namefield == null || "".equals(namefield)) {
			namefield = this.namefield;
		}
		
		// Rows are changed in place and the same array is returned. Each row calls id2name on its
		// own, so a module without caching runs one query per row.
		for(int i = 0; i < jrows.size(); i++) {
			JSONObject jrow = jrows.getJSONObject(i);
			
			// A row without the key column is looked up with "", which getName returns unchanged
			// without querying.
			String key = jrow.has(keyColname) ? jrow.getString(keyColname) : "";
			
			String tbValue = id2name(key, namefield);
			
			if(showColname != null && !"".equals(showColname)){
				jrow.put(showColname, tbValue);
			} else {
				jrow.put(namefield, tbValue);
			}
			
		}
		
		return jrows;
	}
	
	/**
	 * 判断此代码模型是否支持关联查询，判断依据：数据源不是wql，并且不使用缓存
	 * @return boolean true:数据源不是wql,并且不使用缓存,可做关联;false:数据源是wql,或使用缓存,不可做关联
	 */
	public boolean canJoin() {
		// Example: usecache "0" with datatype "table" gives true, while usecache "1" or datatype
		// "WQL" gives false.
		if ("0".equals(usecache) && !"wql".equalsIgnoreCase(datatype)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 内部类,代码模型数据提供表数据
	 */
	class TableProvider {
		private WQLModule wm;
		
		public TableProvider(WQLModule _wm) {
			wm = _wm;
		}

		@SuppressWarnings("rawtypes")
		private ArrayList<WQLModuleBean> loadData(String condition) {
			ArrayList<WQLModuleBean> ls = null;
			
			try {
				WQLObject ro = WQLObject.getWQLObject(wm.getDatasource());
				
				if (ro != null){
					
					StringBuffer sb = new StringBuffer();
					
					// The module filter comes first and the caller condition is joined with AND.
					// For example, filter status='1' and condition code='A' give status='1' AND
					// code='A'. A null filter throws here, and the catch turns that into a null
					// result.
					if (!"".equals(wm.getFilter().trim())) {
						sb.append(wm.getFilter());
					}
					
					if (condition == null) {
						condition = "";
					}
					
					if (!"".equals(condition.trim())) {
						if (sb.length() > 0) {
							sb.append(" AND ");
						}
						sb.append(condition);
					}
					
					ResultBean resultBean = ro.query(sb.toString(), wm.getOrderby());
					
					if(resultBean.isSuccess()) {
						// Only the first result set is read.
						JSONArray jrows = resultBean.getResultJSONArray(0);
						ls = new ArrayList<WQLModuleBean>();
						
						for(int i = 0; i < jrows.size(); i++) {
							JSONObject jrow = jrows.getJSONObject(i);
							
							// A missing name or value column becomes "". The whole row is kept as
							// well, because getName and getID match against the row map returned
							// by getRow.
							String _name = jrow.has(wm.getNamefield()) ? jrow.getString(wm.getNamefield()) : "";
							String _value = jrow.has(wm.getValuefield()) ? jrow.getString(wm.getValuefield()) : "";
							
							WQLModuleBean wmb = new WQLModuleBean();
							
							wmb.setName(_name);
							wmb.setValue(_value);
							wmb.setRow(jrow);
							
							ls.add(wmb);
						}
					} else {
						ArrayList errList = resultBean.getInfoError();
						for (int i = 0; i < errList.size(); i++) {
							logger.errorWithNoException(errList.get(i).toString());
						}
					}
				} else {
					logger.errorWithNoException("代码模型[" + wm.getModulecode() + "]数据源[" + wm.getDatasource() + "]不存在！");
				}
			} catch (Exception e) {
				logger.errorWithNoException(e.getMessage());
				e.printStackTrace();
			}
			return ls;
		}
		
		/**
		 * With caching on, only an empty condition uses the cache: a non-empty one always loads
		 * from the source, and a null one throws at trim, so an empty list is returned. The result
		 * is never null.
		 */
		public ArrayList<WQLModuleBean> query(String condition) {
			ArrayList<WQLModuleBean> ls = new ArrayList<WQLModuleBean>();
			
			try {
				ArrayList<WQLModuleBean> data = null;
				
				if("1".equals(wm.getUsecache())) { // 开启缓存
					if(!"".equals(condition.trim())) {
						data = loadData(condition);
					} else {
						if (WQLCore.bufferModuleData.containsKey(wm.getModulecode().toUpperCase())) {
							data = WQLCore.bufferModuleData.get(wm.getModulecode().toUpperCase());
						} else {
							data = loadData(condition);
							// A failed load is not stored, so the next call tries again.
							if (data != null) {
								WQLCore.bufferModuleData.put(wm.getModulecode().toUpperCase(), data);
							}
						}
					}
				} else {
					data = loadData(condition);
				}
				
				if (data != null) {
					ls = data;
				}

			} catch (Exception e) {
				logger.errorWithNoException("代码模型[" + wm.getModulecode() + "]数据查询错误：" + e.getMessage());
				e.printStackTrace();
			}
			
			return ls;
		}
		
		/**
		 * Turns a comma-separated id list into names, joined by commas in the same order, and
		 * leaves ids with no matching row as they are. Example: "01,02" where only 01 has a row
		 * named Male gives "Male,02".
		 */
		public String getName(String id, String namefield) {
			String result = id;
			
			try {
				// A null namefield throws here, and the catch returns the id unchanged.
				if ("".equals(namefield.trim())) {
					namefield = wm.getNamefield();
				}
				if (id != null && id.length() > 0) {
					String[] ids = id.split(",");
					
					ArrayList<WQLModuleBean> data = null;
					StringBuffer condition = new StringBuffer();
					
					// 单引号转义，防止拼接条件时注入
					if (ids.length != 1) {
						StringBuffer idstr = new StringBuffer();
						for (int i = 0; i < ids.length; i++) {
							if (i > 0)
								idstr.append(",");
							idstr.append("'").append(ids[i].replace("'", "''")).append("'");
						}
						condition.append(wm.getValuefield()).append(" in (").append(idstr).append(")");
					} else {
						condition.append(wm.getValuefield()).append("='").append(id.replace("'", "''")).append("'");
					}
					
					// With caching on, the condition built above goes unused. The whole cached
					// list is fetched and searched in memory below.
					if("1".equals(wm.getUsecache())) {
						data = query("");
					} else {
						data = query(condition.toString());
					}
					
					if (data != null) {
						StringBuffer namestr = new StringBuffer();
						
						for (int i = 0; i < ids.length; i++) {
							String name = ids[i];
							
							for (int j = 0; j < data.size(); j++) {
								HashMap<String, String> jrow = data.get(j).getRow();
								
								// The first row whose value field equals the id wins.
								if (name.equals(jrow.get(wm.getValuefield().toLowerCase()))) {
									name = jrow.get(namefield.toLowerCase());
									break;
								}
							}
							
							if (i > 0) {
								namestr.append(",");
							}
							namestr.append(name);
						}
						
						result = namestr.toString();
					} else {
						logger.debug("代码模型[" + wm.getModulecode() + "]内容为NULL");
					}
				}
			} catch (Exception e) {
				logger.errorWithNoException("代码模型[" + wm.getModulecode() + "]id(" + wm.getValuefield() + ")转name(" + namefield + ")错误：" + e.getMessage());
				e.printStackTrace();
			}
			
			return result;
		}
		
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public List getID(String value) {
			List result = new ArrayList();
			
			try {
				if (value != null && value.length() > 0) {
					String[] values = value.split(",");
					
					ArrayList<WQLModuleBean> data = null;
					StringBuffer condition = new StringBuffer();
					
					// 单引号转义，防止拼接条件时注入
					if (values.length != 1) {
						StringBuffer idstr = new StringBuffer();
						for (int i = 0; i < values.length; i++) {
							if (i > 0)
								idstr.append(",");
							idstr.append("'").append(values[i].replace("'", "''")).append("'");
						}
						// This condition filters on the name field, not the value field.
						condition.append(wm.getNamefield()).append(" in (").append(idstr).append(")");
					} else {
						condition.append(wm.getNamefield()).append("='").append(value.replace("'", "''")).append("'");
					}
					
					if ("1".equals(wm.getUsecache())) {
						data = query("");
					} else {
						data = query(condition.toString());
					}
					
					if (data != null) {
						
						for (int i = 0; i < values.length; i++) {
							String name = values[i];
							
							for (int j = 0; j < data.size(); j++) {
								HashMap<String, String> jrow = data.get(j).getRow();
								
								if (name.equals(jrow.get(wm.getNamefield().toLowerCase()))) {
									result.add(jrow.get(wm.getValuefield().toLowerCase()));
								}
							}
						}
					} else {
						logger.debug("代码模型[" + wm.getModulecode() + "]内容为NULL");
					}
				}
			} catch (Exception e) {
				logger.errorWithNoException(e.getMessage());
				e.printStackTrace();
			}
			
			return result;
		}
	}
	
	/**
	 * 内部类,代码模型数据提供WQL数据
	 */
	class WQLProvider {
		private WQLModule wm;
		
		public WQLProvider(WQLModule _wm) {
			wm = _wm;
		}
		
		@SuppressWarnings("rawtypes")
		private ArrayList<WQLModuleBean> loadData(String condition) {
			ArrayList<WQLModuleBean> ls = null;
			
			try {
				// Rather than joining filter and condition itself, it passes the module filter,
				// orderby and the caller condition to the named WQL as the parameters whereclause,
				// orderby and condition.
				ResultBean resultBean = WQL.getWO(wm.getDatasource())
					.addParam("whereclause", wm.getFilter())
					.addParam("orderby", wm.getOrderby())
					.addParam("condition", condition)
					.process();
				
				if(resultBean.isSuccess()) {
					JSONArray jrows = resultBean.getResultJSONArray(0);
					ls = new ArrayList<WQLModuleBean>();
					
					for(int i = 0; i < jrows.size(); i++) {
						JSONObject jrow = jrows.getJSONObject(i);
						
						String _name = jrow.has(wm.getNamefield()) ? jrow.getString(wm.getNamefield()) : "";
						String _value = jrow.has(wm.getValuefield()) ? jrow.getString(wm.getValuefield()) : "";
						
						WQLModuleBean wmb = new WQLModuleBean();
						
						wmb.setName(_name);
						wmb.setValue(_value);
						wmb.setRow(jrow);
						
						ls.add(wmb);
					}
				} else {
					ArrayList errList = resultBean.getInfoError();
					for (int i = 0; i < errList.size(); i++) {
						logger.errorWithNoException(errList.get(i).toString());
					}
				}
			} catch (Exception e) {
				logger.errorWithNoException(e.getMessage());
				e.printStackTrace();
			}
			
			return ls;
		}
		
		/**
		 * Uses the same cache rule and WQLCore.bufferModuleData key as TableProvider.query. For a
		 * given module code, either provider reads the same cached list.
		 */
		public ArrayList<WQLModuleBean> query(String condition) {
			ArrayList<WQLModuleBean> ls = new ArrayList<WQLModuleBean>();
			
			try {
				ArrayList<WQLModuleBean> data = null;
				
				if("1".equals(wm.getUsecache())) { // 开启缓存
					if(!"".equals(condition.trim())) {
						data = loadData(condition);
					} else {
						if (WQLCore.bufferModuleData.containsKey(wm.getModulecode().toUpperCase())) {
							data = WQLCore.bufferModuleData.get(wm.getModulecode().toUpperCase());
						} else {
							data = loadData(condition);
							if (data != null) {
								WQLCore.bufferModuleData.put(wm.getModulecode().toUpperCase(), data);
							}
						}
					}
				} else {
					data = loadData(condition);
				}
				
				if (data != null) {
					ls = data;
				}
			} catch (Exception e) {
				logger.errorWithNoException("代码模型[" + wm.getModulecode() + "]数据查询错误：" + e.getMessage());
				e.printStackTrace();
			}
			
			return ls;
		}
		
		/**
		 * The condition built here reaches the WQL only through its condition parameter, and only
		 * when caching is off.
		 */
		public String getName(String id, String namefield) {
			String result = id;
			
			try {
				if ("".equals(namefield.trim())) {
					namefield = wm.getNamefield();
				}
				if (id != null && id.length() > 0) {
					String[] ids = id.split(",");
					
					ArrayList<WQLModuleBean> data = null;
					StringBuffer condition = new StringBuffer();
					
					// 单引号转义，防止拼接条件时注入
					if (ids.length != 1) {
						StringBuffer idstr = new StringBuffer();
						for (int i = 0; i < ids.length; i++) {
							if (i > 0)
								idstr.append(",");
							idstr.append("'").append(ids[i].replace("'", "''")).append("'");
						}
						condition.append(wm.getValuefield()).append(" in (").append(idstr).append(")");
					} else {
						condition.append(wm.getValuefield()).append("='").append(id.replace("'", "''")).append("'");
					}
					
					if("1".equals(wm.getUsecache())) {
						data = query("");
					} else {
						data = query(condition.toString());
					}
					
					if (data != null) {
						StringBuffer namestr = new StringBuffer();
						
						for (int i = 0; i < ids.length; i++) {
							String name = ids[i];
							
							for (int j = 0; j < data.size(); j++) {
								HashMap<String, String> jrow = data.get(j).getRow();
								
								if (name.equals(jrow.get(wm.getValuefield().toLowerCase()))) {
									name = jrow.get(namefield.toLowerCase());
									break;
								}
							}
							
							if (i > 0) {
								namestr.append(",");
							}
							namestr.append(name);
						}
						
						result = namestr.toString();
					} else {
						logger.debug("代码模型[" + wm.getModulecode() + "]内容为NULL");
					}
				}
			} catch (Exception e) {
				logger.errorWithNoException("代码模型[" + wm.getModulecode() + "]id(" + wm.getValuefield() + ")转name(" + namefield + ")错误：" + e.getMessage());
				e.printStackTrace();
			}
			
			return result;
		}
		
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public List getID(String value) {
			List result = new ArrayList();
			
			try {
				if (value != null && value.length() > 0) {
					String[] values = value.split(",");
					
					ArrayList<WQLModuleBean> data = null;
					StringBuffer condition = new StringBuffer();
					
					// 单引号转义，防止拼接条件时注入
					if (values.length != 1) {
						StringBuffer idstr = new StringBuffer();
						for (int i = 0; i < values.length; i++) {
							if (i > 0)
								idstr.append(",");
							idstr.append("'").append(values[i].replace("'", "''")).append("'");
						}
						condition.append(wm.getNamefield()).append(" in (").append(idstr).append(")");
					} else {
						condition.append(wm.getNamefield()).append("='").append(value.replace("'", "''")).append("'");
					}
					
					if ("1".equals(wm.getUsecache())) {
						data = query("");
					} else {
						data = query(condition.toString());
					}
					
					if (data != null) {
						
						for (int i = 0; i < values.length; i++) {
							String name = values[i];
							
							for (int j = 0; j < data.size(); j++) {
								HashMap<String, String> jrow = data.get(j).getRow();
								
								if (name.equals(jrow.get(wm.getNamefield().toLowerCase()))) {
									result.add(jrow.get(wm.getValuefield().toLowerCase()));
								}
							}
						}
					} else {
						logger.debug("代码模型[" + wm.getModulecode() + "]内容为NULL");
					}
				}
			} catch (Exception e) {
				logger.errorWithNoException(e.getMessage());
				e.printStackTrace();
			}
			
			return result;
		}
	}
	
	public String getModulecode() {
		return modulecode;
	}
	public void setModulecode(String modulecode) {
		this.modulecode = modulecode;
	}
	public String getModulename() {
		return modulename;
	}
	public void setModulename(String modulename) {
		this.modulename = modulename;
	}
	public String getDatatype() {
		return datatype;
	}
	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}
	public String getDatasource() {
		return datasource;
	}
	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}
	public String getValuefield() {
		return valuefield;
	}
	/**
	 * The value is lower-cased on set, and a null argument throws NullPointerException.
	 */
	public void setValuefield(String valuefield) {
		this.valuefield = valuefield.toLowerCase();
	}
	public String getNamefield() {
		return namefield;
	}
	/**
	 * The value is lower-cased on set, which the lower-case row-key lookups in getName and getID
	 * rely on. A null argument throws.
	 */
	public void setNamefield(String namefield) {
		this.namefield = namefield.toLowerCase();
	}
	public String getFilter() {
		return filter;
	}
	public void setFilter(String filter) {
		this.filter = filter;
	}
	public String getOrderby() {
		return orderby;
	}
	public void setOrderby(String orderby) {
		this.orderby = orderby;
	}
	public String getUsecache() {
		return usecache;
	}
	public void setUsecache(String usecache) {
		this.usecache = usecache;
	}
	
	/**
	 * 转成JSON对象返回
	 * @return JSONObject
	 */
	public JSONObject toJSON(){
		// Writes all nine configuration fields under their own names, without any cached row data.
		JSONObject obj = new JSONObject();
		obj.put("modulecode", modulecode);
		obj.put("modulename", modulename);
		obj.put("datatype", datatype);
		obj.put("datasource", datasource);
		obj.put("valuefield", valuefield);
		obj.put("namefield", namefield);
		obj.put("filter", filter);
		obj.put("orderby", orderby);
		obj.put("usecache", usecache);
		return obj;
	}
}
