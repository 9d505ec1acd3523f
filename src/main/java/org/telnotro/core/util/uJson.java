/*
 * Static helpers that convert between JSON text, json-lib JSONObject and JSONArray values, XML,
 * and Java maps and lists. Parsing goes through JSONObject.fromObject or JSONArray.fromObject.
 * resolveJsonToList reuses resolveJsonToMap on each array element, so each element becomes a map
 * of string values. The class has no fields, so calls need no particular order.
 */
package org.telnotro.core.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;
import net.sf.json.xml.XMLSerializer;

/**
 * json工具,用于处理json
 */
public class uJson{

	
	public static JSONObject getJSONObject(String jsonStr) throws Exception{
		// A null jsonStr throws NullPointerException here, before json-lib sees it.
		return JSONObject.fromObject(jsonStr.toString());
	}
	
	public static Object getObject(JSONObject json, String name){
		// Any exception from get, including the NullPointerException from a null json, is turned
		// into a null return.
		try{			
			return json.get(name);
		}catch(Exception e){
			return null;
		}
	}	
	/**
	 * @description 根据键值从JSONObject中获得value,不存在时返回空字符串
	 */
	public static String getString(JSONObject jrow, String key) {
		return jrow.has(key) ? jrow.getString(key) : "";
	}
	
	/**
	 * @description 将xml转化为json字符串
	 */
	public static String xml2JSON(String xmlString) {
		XMLSerializer xmlSerializer = new XMLSerializer();
		xmlSerializer.setTypeHintsEnabled(false);
		String finalStr = xmlSerializer.read(xmlString).toString();
		//去掉属性名的@前缀，值中的@保留
		finalStr = finalStr.replaceAll("\"@([^\"\\\\]*)\":", "\"$1\":");
		return finalStr;
	}
	
	/**
	 * @description 将JSONObject转化HashMap
	 */
	public static HashMap<String, Object> JSON2Map(JSONObject jrow) {
		HashMap<String, Object> map = new HashMap<String, Object>();

		for (Iterator<String> it = jrow.keys(); it.hasNext();) {
			String key = it.next();
			Object value = jrow.opt(key);
			map.put(key, value);
		}

		return map;
	}
	
	/**
	 * @description 将json字符串转化XML
	 */
	public static String json2XML(String jsonString) {
		XMLSerializer xmlSerializer = new XMLSerializer();
		// With type hints enabled, the generated XML carries json-lib type attributes. Array
		// items, arrays and objects are written as the element names "e", "a" and "o".
		xmlSerializer.setTypeHintsEnabled(true);
		xmlSerializer.setElementName("e");
		xmlSerializer.setArrayName("a");
		xmlSerializer.setObjectName("o");

		return xmlSerializer.write(JSONSerializer.toJSON(jsonString));
	}
	
	/**
	 * 这里的json字符串不能带中括号，因为带了中括号，就不是点值对的形式了。处理JSONString to Map
	 * @param jsonString
	 * @return
	 */
	public static HashMap resolveJsonToMap(String jsonString) {
		HashMap map = new HashMap();
		// Null or empty input gives an empty map instead of a parse error.
		if (jsonString == null || jsonString.equals("")) {
			return map;
		}
		JSONObject json = JSONObject.fromObject(jsonString);
		Iterator it = json.keys();
		while (it.hasNext()) {
			String key = (String) it.next();
			Object value = json.get(key);
			// JSON null becomes "", and every value is stored through toString, so nested objects
			// and arrays become their JSON text. For example, {"a":1,"b":null} gives a="1", b="".
			if (value instanceof JSONNull) {
				value = "";
			}
			map.put(key, value.toString());
		}
		return map;
	}

	/**
	 * 处理Hashmap to JSONString，需要注意处理String时可能需要处理特殊字符：“\”
	 * @param map
	 * @return
	 */
	public static String resolveMapToJson(HashMap<String, String> map) {
		JSONObject json = JSONObject.fromObject(map);
		return json.toString();
	}
	
	/**
	 *  处理Collection to JSONString，需要注意处理String时可能需要处理特殊字符：“\”
	 * @param list
	 * @return
	 */
	public static String resolveListToJson(List list) {
		JSONArray array = JSONArray.fromObject(list);
		return array.toString();
	}

	/**
	 * 处理JSONString to List<Map<String, String>>,这里有一个问题：必须以[开始，以]结束。如果数据库存的json字符串没有中括号，读出来的时候注意处理
	 * @param jsonString
	 * @return
	 */
	public static List<Map> resolveJsonToList(String jsonString) {
		// The text must be a JSON array whose elements are all objects, since getJSONObject(i)
		// fails on any other element. Each element is printed and then parsed again by
		// resolveJsonToMap.
		JSONArray array = JSONArray.fromObject( jsonString);
		List list = new ArrayList();
		for( int i = 0 ; i  < array.size(); i++){
			HashMap map = resolveJsonToMap(array.getJSONObject(i).toString());
			list.add(map);
		}
		return list;		
	}

	/**
	 * 处理JSONString to List<String>， 必须以[开始，以]结束。
	 * @param jsonString
	 * @return
	 */
	public static List<String> resolveJsonToStringList(String jsonString) {
		JSONArray array = JSONArray.fromObject( jsonString);
		List list = new ArrayList();
		for( int i = 0 ; i  < array.size(); i++){
			// getString gives the text form of each element, so numbers and nested values also
			// become strings.
			list.add(array.getString(i));
		}
		return list;		
	}
	
}
