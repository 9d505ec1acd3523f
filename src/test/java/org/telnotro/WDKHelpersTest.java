/*
 * Checks WDK's tree builders, which turn flat rows linked by parent codes into nested JSON nodes
 * with id, text, iconCls, attributes and children. The cases cover rows listed out of order, a
 * parent code that matches no row, keys made of several columns, and the asynchronous variant that
 * marks nodes for loading on demand.
 */
package org.telnotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/** WDK's tree helpers: flat rows to tree JSON. */
public class WDKHelpersTest {

	/**
	 * Builds one menu row whose icon is derived from its code, e.g. code 01 gives icon-01, which
	 * the iconCls assertion relies on.
	 */
	private static JSONObject row(String code, String name, String parent, String order) {
		JSONObject r = new JSONObject();
		r.put("menucode", code);
		r.put("menuname", name);
		r.put("parentmenucode", parent);
		r.put("menuicon", "icon-" + code);
		r.put("ordercode", order);
		return r;
	}

	@Test
	public void treeFromFlatRows() {
		JSONArray rows = new JSONArray();
		rows.add(row("0101", "Users", "01", "1")); // child listed before its parent
		rows.add(row("01", "System", "", "1"));
		rows.add(row("0102", "Roles", "01", "2"));
		rows.add(row("010101", "Detail", "0101", "1"));
		rows.add(row("02", "Report", "99", "2")); // unknown parent: a root
		// Expected shape: System (01) is a root holding Users and Roles, and Users holds Detail.
		// Report (02) is a second root because parent 99 matches no row. That makes two roots,
		// even though Users comes first in the input.
		JSONArray tree = WDK.DataFormat_Tree(rows, "menucode", "menuname", "parentmenucode", "menuicon", "ordercode");
		assertEquals(2, tree.size());
		JSONObject sys = tree.getJSONObject(0);
		assertEquals("01", sys.getString("id"));
		assertEquals("System", sys.getString("text"));
		assertEquals("icon-01", sys.getString("iconCls"));
		assertEquals("1", sys.getJSONObject("attributes").getString("ordercode"));
		JSONArray kids = sys.getJSONArray("children");
		assertEquals("0101", kids.getJSONObject(0).getString("id"));
		assertEquals("0102", kids.getJSONObject(1).getString("id"));
		assertEquals("010101", kids.getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("id"));
		// A node with no children has no children key at all, rather than an empty array.
		assertFalse(kids.getJSONObject(1).has("children"));
		assertEquals("02", tree.getJSONObject(1).getString("id"));
	}

	@Test
	public void treeWithCompositeKeys() {
		JSONArray rows = JSONArray.fromObject("[{org:'A',code:'1',porg:'',pcode:'',name:'A1'},"
				+ "{org:'B',code:'1',porg:'',pcode:'',name:'B1'},{org:'B',code:'2',porg:'B',pcode:'1',name:'B2'}]");
		// Key columns org,code and parent columns porg,pcode are compared as pairs. A1 and B1
		// share code 1 but differ in org, so B2 (parent B/1) attaches only under B1, and A1 stays
		// childless.
		JSONArray tree = WDK.DataFormat_Tree(rows, "code", "name", "pcode", "", "", "org,code", "porg,pcode");
		assertEquals(2, tree.size());
		assertFalse(tree.getJSONObject(0).has("children"));
		assertEquals("B2", tree.getJSONObject(1).getJSONArray("children").getJSONObject(0).getString("text"));
	}

	@Test
	public void asynTreeMarksUnloadedNodesClosed() {
		JSONArray rows = new JSONArray();
		rows.add(row("01", "System", "", "1"));
		rows.add(row("0101", "Users", "01", "1"));
		rows.add(row("02", "Report", "", "2"));
		JSONArray tree = WDK.DataFormat_Tree_Asyn(rows, "menucode", "menuname", "parentmenucode", "menuicon", "");
		// System's child rows were supplied, so it gets no state. Users and Report have nothing
		// below them in the input and are marked closed.
		assertFalse(tree.getJSONObject(0).has("state"));
		assertEquals("closed", tree.getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("state"));
		assertEquals("closed", tree.getJSONObject(1).getString("state"));
	}
}
