/*
 * Tests WQLObject's row operations on the demo table, and WQLModule's translation between codes
 * and names. WDK.startup() runs once for the class. Every row a test writes carries demo_name TAG,
 * and the @After hook deletes all rows with that name, so the tests do not see each other's data.
 * rows() returns the tagged rows ordered by demo_qty, and the later assertions rely on that order
 * for their indexes.
 */
package org.telnotro.core.wql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.telnotro.WDK;
import org.telnotro.core.env.context.ServiceContext;
import org.telnotro.core.wql.core.bean.ResultBean;
import org.telnotro.core.wql.core.bean.WQLData;
import org.telnotro.core.wql.core.bean.WQLModule;
import org.telnotro.core.wql.core.bean.WQLObject;
import org.telnotro.core.wql.core.bean.XLSTableRow;

/**
 * WQLObject over the workbook table WDK_DEMO (PCODE expanded through the module SYSPARAM), and
 * WQLModule; rows use demo_name TAG.
 */
public class WQLObjectTest {

	private static final String TAG = "wqltest-object";

	@BeforeClass
	public static void start() {
		WDK.startup();
	}

	@After
	public void cleanUp() {
		demo().delete("demo_name = ?", new String[] { TAG });
	}

	private static WQLObject demo() {
		return WQLObject.getWQLObject("wdk_demo");
	}

	private static JSONArray rows() {
		// Only the first result set of the query is used.
		return demo().query("demo_name = ?", new String[] { TAG }, "demo_qty").getResultJSONArray(0);
	}

	private static void insert(String id, Object qty) {
		JSONObject row = new JSONObject();
		row.put("demo_id", id);
		row.put("demo_name", TAG);
		row.put("demo_qty", qty);
		demo().insert(row);
	}

	@Test
	public void crudRoundTripOverWQLData() {
		WQLObject wo = demo();
		WQLData wd = new WQLData(wo);
		// insert() adds a buffered row and fills demo_id with a generated 32-character value;
		// nothing reaches the table until wo.insert(wd).
		wd.insert();
		String id = wd.getValue("demo_id");
		assertEquals(32, id.length());
		wd.setValue("demo_name", TAG);
		wd.setValue("pcode", "wdk.version");
		wo.insert(wd);

		JSONObject row = wo.retrieve(wd).uniqueResult(0);
		// A quantity that was never set reads back as "".
		assertEquals("", row.getString("demo_qty"));
		// The retrieved row also carries pcodename, the name the module gives to the pcode
		// wdk.version.
		assertEquals("1.0.0", row.getString("pcodename"));

		wd.setValue("demo_qty", "3");
		wo.update(wd);
		assertEquals("3", wo.retrieve(wd).uniqueResult(0).getString("demo_qty"));

		wo.delete(wd);
		// After the delete, retrieve finds no row, so uniqueResult gives null.
		assertEquals(null, wo.retrieve(wd).uniqueResult(0));
	}

	/** A table object whose field names are in lower case: its WQLData inserts and clears rows. */
	@Test
	public void wqlDataOverLowerCaseFieldNames() {
		ArrayList<XLSTableRow> cols = new ArrayList<XLSTableRow>();
		for (String name : new String[] { "demo_id", "demo_name" }) {
			XLSTableRow col = new XLSTableRow();
			col.setEnname(name);
			cols.add(col);
		}
		// The WQLObject is built directly from a column list instead of being looked up by name.
		WQLData wd = new WQLData(new WQLObject("wdk_demo", cols));
		wd.insert();
		wd.setValue("demo_name", TAG);
		assertEquals(TAG, wd.getValue("demo_name"));
		wd.clear();
		// clear() drops every buffered row.
		assertEquals(0, wd.getRowCount());
	}

	@Test
	public void updateAllAppliesRowMarks() throws Exception {
		insert(TAG + "1", "1");
		insert(TAG + "2", "2");
		WQLObject wo = demo();
		// The WQLData is filled from the query's first result set, ordered by demo_qty, so it
		// holds the TAG1 row and then the TAG2 row.
		WQLData wd = new WQLData(wo.query("demo_name = ?", new String[] { TAG }, "demo_qty").getResultSet(0));
		wd.first();
		// The assertions show that first() followed by next() lands on the TAG1 row, whose qty
		// becomes 5 and which edit() marks for update. The following next() moves to TAG2, which
		// is marked for deletion.
		wd.next();
		wd.setValue("demo_qty", "5");
		wd.edit();
		wd.next();
		wd.setDeleteMark();
		// A new row TAG3 with qty 9 is appended. updateAll then applies the update, the delete and
		// the insert together, leaving TAG1 (5) and TAG3 (9) in qty order.
		wd.insert(false);
		wd.setValue("demo_id", TAG + "3");
		wd.setValue("demo_name", TAG);
		wd.setValue("demo_qty", "9");
		wo.updateAll(wd);

		JSONArray rows = rows();
		assertEquals(2, rows.size());
		assertEquals(TAG + "1", rows.getJSONObject(0).getString("demo_id"));
		assertEquals("5", rows.getJSONObject(0).getString("demo_qty"));
		assertEquals(TAG + "3", rows.getJSONObject(1).getString("demo_id"));
	}

	@Test
	public void insertAndUpdateFromMapsTakeNumbers() {
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put("demo_id", TAG + "1");
		values.put("demo_name", TAG);
		values.put("demo_qty", 1);
		// demo_qty is given as an Integer here, not as a String.
		demo().insert(values);
		assertEquals("1", rows().getJSONObject(0).getString("demo_qty"));
		JSONObject row = new JSONObject();
		row.put("demo_id", TAG + "1");
		row.put("demo_qty", 8);
		// The update row holds only the id and the qty. rows() still finds the row by name
		// afterwards, so the unlisted demo_name is left unchanged.
		demo().update(row);
		assertEquals("8", rows().getJSONObject(0).getString("demo_qty"));
	}

	@Test
	public void pagequeryFromContextWithoutPageGivesFirstPageAndCount() {
		insert(TAG + "1", "1");
		insert(TAG + "2", "2");
		insert(TAG + "3", "3");
		ServiceContext ctx = new ServiceContext("t");
		ctx.addParam("rows", "2");
		ctx.addParam("orderbyfield", "demo_qty desc");
		// No page parameter is set, so the first page is used: 2 of the 3 rows, sorted by the
		// context's orderbyfield, while total counts all 3.
		JSONObject page = demo().pagequery(ctx, "demo_name = ?", new String[] { TAG }, null).pageResult();
		assertEquals(3, page.getInt("total"));
		assertEquals(2, page.getJSONArray("rows").size());
		assertEquals("3", page.getJSONArray("rows").getJSONObject(0).getString("demo_qty"));
	}

	@Test
	public void moduleFromTableTranslatesIdsAndNames() {
		WQLModule wm = WQLModule.getWQLModule("sysparam");
		// A known id is translated, and the unknown id x passes through unchanged.
		assertEquals("1.0.0,x", wm.id2name("wdk.version,x"));
		assertTrue(wm.name2id("1.0.0").contains("wdk.version"));
	}
}
