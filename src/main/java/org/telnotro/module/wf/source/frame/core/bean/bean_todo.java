/*
 * Wraps a query result row as a string map with lowercase keys, so the getters find columns
 * whatever case the source row used.
 */
package org.telnotro.module.wf.source.frame.core.bean;

import java.util.HashMap;
import java.util.Iterator;

import net.sf.json.JSONObject;

/**
 * 待办记录（表 wdk_wf_todo）：按行的列名保存，如 id、piid、taskid、subtaskid、nodename、nodetype、actorid、status
 */
public class bean_todo extends BaseBean {

	private static final long serialVersionUID = -6150880386305315907L;
	private HashMap<String, String> row = new HashMap<String, String>();

	public bean_todo(JSONObject jrow) {
		for (Iterator<?> it = jrow.keys(); it.hasNext();) {
			String key = (String) it.next();
			// Lowercasing makes "ID" and "id" the same entry; if a row holds both, the one the
			// iterator yields last wins. optString turns each value into text.
			row.put(key.toLowerCase(), jrow.optString(key));
		}
	}

	@Override
	public JSONObject toJSON() {
		return JSONObject.fromObject(row);
	}

	@Override
	public HashMap<String, String> toMap() {
		return new HashMap<String, String>(row);
	}

	public String getId() {
		// Null when the row had no id column in any case.
		return row.get("id");
	}

	public String getNodetype() {
		return row.get("nodetype");
	}
}
