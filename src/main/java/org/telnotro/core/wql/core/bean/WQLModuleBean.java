/*
 * Holds one row of code model data: the code value, its display name and the full row as a string
 * map. setRow replaces the map as a whole from a JSON object. It lower-cases the keys and turns
 * null or JSON-null values into "", so every stored column reads as non-null text.
 */
package org.telnotro.core.wql.core.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

/**
 * 代码模型数据中的一行：代码值、名称及整行数据
 */
public class WQLModuleBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name = "";	//名称
	private String value = "";	//代码值
	private HashMap<String, String> row = new HashMap<String, String>();	//整行数据，键为小写列名

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public HashMap<String, String> getRow() {
		return row;
	}

	/**
	 * 行数据转为 HashMap&lt;String,String&gt;，列名转小写，空值为 ""
	 */
	public void setRow(JSONObject jrow) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (jrow != null && !jrow.isNullObject()) {
			for (Iterator it = jrow.keys(); it.hasNext();) {
				String key = (String) it.next();
				Object v = jrow.get(key);
				map.put(key.toLowerCase(), (v == null || v instanceof JSONNull) ? "" : v.toString());
			}
		}
		this.row = map;
	}
}
