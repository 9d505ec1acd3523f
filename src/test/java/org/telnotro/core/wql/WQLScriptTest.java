/*
 * Runs WQL scripts through WQL.getWO(...).process() and WQL.process(name, map), and checks their
 * rows, paging, variables and errors. WDK.startup() runs once for the class. demo() drives the
 * UWQLTEST_DEMO script with a flag and parallel arrays; the tests show flag 1 inserting rows, 2
 * updating them and 3 deleting them by id. The @After hook runs flag 3 on all three ids, and
 * demoRows() and qty() read the tagged rows back through QWQLTEST_PAGE.
 */
package org.telnotro.core.wql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.telnotro.WDK;
import org.telnotro.core.bean.WDKException;
import org.telnotro.core.wql.core.bean.ErrorBean;
import org.telnotro.core.wql.core.bean.ResultBean;
import org.telnotro.core.wql.core.bean.WQLJava;
import org.telnotro.core.wql.core.db.DBConnection;
import org.telnotro.core.wql.core.engine.object.WO;
import org.telnotro.core.wql.core.engine.syntax.wqlSELECT;

/**
 * WQL scripts (src/test/resources/wql/test) run against MariaDB; rows use demo_name TAG.
 */
public class WQLScriptTest {

	private static final String TAG = "wqltest-script";

	private static final String[] IDS = { TAG + "1", TAG + "2", TAG + "3" };

	/** CALLJAVA plug-in of QWQLTEST_MISC: twice = 2 * n */
	public static class Twice extends WQLJava {
		/**
		 * The script passes n as a String in params. The key twice in the returned map becomes a
		 * script variable, which reads back as "6" when n is 3.
		 */
		@Override
		public HashMap process(WO wo, HashMap params) {
			HashMap result = new HashMap();
			result.put("twice", Integer.parseInt((String) params.get("n")) * 2);
			return result;
		}
	}

	@BeforeClass
	public static void start() {
		WDK.startup();
	}

	@After
	public void cleanUp() {
		// The delete runs on all three ids, whether or not the test inserted them.
		demo("3", IDS, null);
	}

	private static void demo(String flag, String[] ids, String[] qtys) {
		// Every row gets demo_name TAG, so cleanUp and demoRows can find it.
		String[] names = new String[ids.length];
		java.util.Arrays.fill(names, TAG);
		// count tells the script how many array elements to process, and qtys may be null for a
		// delete.
		WQL.getWO("UWQLTEST_DEMO").addParam("flag", flag).addParam("count", String.valueOf(ids.length))
				.addParam("ids", ids).addParam("names", names).addParam("qtys", qtys).process();
	}

	private static JSONArray demoRows() {
		return WQL.getWO("QWQLTEST_PAGE").addParam("name", TAG).process().getResultJSONArray(0);
	}

	/** demo_qty of the row with the given id, null when absent */
	private static String qty(String id) {
		JSONArray rows = demoRows();
		for (int i = 0; i < rows.size(); i++) {
			if (id.equals(rows.getJSONObject(i).getString("demo_id"))) {
				return rows.getJSONObject(i).getString("demo_qty");
			}
		}
		return null;
	}

	@Test
	public void queryAppliesOptionOnlyWhenItsConditionHolds() {
		// With a pcode that matches nothing, the OPTION applies and filters out every row.
		JSONArray none = WQL.getWO("QWQLTEST_QUERY").addParam("pcode", "no.such").process().getResultJSONArray(0);
		assertEquals(0, none.size());
		// empty pcode: the OPTION is left out; the two-line ORDERBY must read "pcode DESC"
		JSONArray all = WQL.getWO("QWQLTEST_QUERY").addParam("pcode", "").addParam("sort", "1").process()
				.getResultJSONArray(0);
		assertTrue(all.toString(), all.toString().contains("\"pvalue\":\"1.0.0\""));
	}

	@Test
	public void lowerCaseOptionAndOrderbyApply() {
		// qty values 1, 2 and 3 are inserted, and the first row returned has 3, so the script's
		// lower-case orderby is in effect and sorts descending.
		demo("1", IDS, new String[] { "1", "2", "3" });
		JSONArray rows = WQL.getWO("QWQLTEST_LOWER").addParam("name", TAG).process().getResultJSONArray(0);
		assertEquals(3, rows.size());
		assertEquals("3", rows.getJSONObject(0).getString("demo_qty"));
	}

	/** The select list before the outer from becomes SELECT 1; SQL without an outer from stays. */
	@Test
	public void change2CutsAtTheOuterFrom() {
		// The leading spaces are dropped and the keywords come back in upper case, with a single
		// space added at each end.
		assertEquals(" SELECT 1 FROM t where x=1 ", wqlSELECT.change_2("  select a, b from t where x=1"));
		assertEquals("select 1", wqlSELECT.change_2("select 1"));
	}

	@Test
	public void loopDmlFollowsFlagBranchesAndBindsEmptyNumberAsNull() {
		// The empty second qty is bound as NULL and reads back as "".
		demo("1", new String[] { IDS[0], IDS[1] }, new String[] { "5", "" });
		assertEquals("5", qty(IDS[0]));
		assertEquals("", qty(IDS[1]));

		// Flag 2 updates both listed rows, but only IDS[1] changing from empty to 7 is checked.
		demo("2", new String[] { IDS[0], IDS[1] }, new String[] { "6", "7" });
		assertEquals("7", qty(IDS[1]));

		demo("3", new String[] { IDS[0] }, null);
		assertEquals(null, qty(IDS[0]));
		// Only IDS[1] remains.
		assertEquals(1, demoRows().size());
	}

	@Test
	public void pageQueryGivesPageAndCountThroughProcessMap() {
		demo("1", IDS, new String[] { "1", "2", "3" });
		HashMap map = new HashMap();
		map.put("name", TAG);
		// Page 2 with 2 records per page, in ascending qty: page 1 holds qty 1 and 2, page 2 holds
		// only qty 3, and total still counts all 3.
		map.put("PAGE_PAGESTART", 2);
		map.put("PAGE_PAGERECORDNUM", 2);
		map.put("SORT_ORDERBYFIELD", "demo_qty");
		JSONObject page = WQL.process("QWQLTEST_PAGE", map).pageResult();
		assertEquals(3, page.getInt("total"));
		assertEquals(1, page.getJSONArray("rows").size());
		assertEquals("3", page.getJSONArray("rows").getJSONObject(0).getString("demo_qty"));

		// a sort field without paging gives the rows, not the count
		map.remove("PAGE_PAGESTART");
		map.remove("PAGE_PAGERECORDNUM");
		ResultBean rb = WQL.process("QWQLTEST_PAGE", map);
		// One result set, holding all 3 rows.
		assertEquals(1, rb.getResultCount());
		assertEquals(3, rb.getResultSet(0).size());
	}

	@Test
	public void callWqlPassesParametersAndReturnsResultSets() {
		// QWQLTEST_CALL passes code on to the script it calls and returns that script's result set
		// as its own.
		ResultBean rb = WQL.getWO("QWQLTEST_CALL").addParam("code", "wdk.version").process();
		JSONArray rows = rb.getResultJSONArray(0);
		assertEquals(1, rows.size());
		assertEquals("1.0.0", rows.getJSONObject(0).getString("pvalue"));
	}

	@Test
	public void errorLineFailsTheRunAfterTopLevelDump() {
		// MainProcess reports the failure in the ResultBean instead of throwing. The dump holds
		// what the script logged before its error line, and the error list holds the error with
		// its code.
		ResultBean rb = WQL.getWO("QWQLTEST_ERROR").addParam("code", "x").MainProcess();
		assertFalse(rb.isSuccess());
		assertEquals("[开始 x]", rb.getInfoDump().toString());
		assertEquals("[E9001]参数 x 不合法", ((ErrorBean) rb.getInfoError().get(0)).toString());
		try {
			// process() on the same script throws instead, with the error code in the message.
			WQL.getWO("QWQLTEST_ERROR").addParam("code", "y").process();
			fail("WDKException expected");
		} catch (WDKException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("E9001"));
		}
	}

	@Test
	public void tempTableIsCreatedFromTemplateWithDataTypes() {
		// Two keys go into the temp table, but only wdk.version has a parameter row, so one row
		// comes back.
		JSONArray rows = WQL.getWO("QWQLTEST_TEMP").addParam("count", "2")
				.addParam("keys", new String[] { "wdk.version", "no.such" }).process().getResultJSONArray(0);
		assertEquals(1, rows.size());
		assertEquals("1.0.0", rows.getJSONObject(0).getString("pvalue"));
	}

	@Test
	public void bufferRefreshLoadsBufferedTablesThroughQWDKSY9999() {
		// bufferRefresh reloads the buffered tables into WQLCore.bufferData, keyed by table name.
		WQLCore.bufferRefresh();
		JSONArray rows = WQLCore.bufferData.get("wdk_sysparam");
		assertTrue(String.valueOf(rows), rows.toString().contains("\"pcode\":\"wdk.version\""));
	}

	@Test
	public void whileCallJavaAndCallProcSetVariables() throws Exception {
		Connection conn = DBConnection.getConnection();
		Statement st = conn.createStatement();
		try {
			// The procedure sets its OUT parameter to 'hello ' followed by the input, and CALLPROC
			// must copy that value into the greeting variable.
			st.execute("CREATE OR REPLACE PROCEDURE wdk_test_greet(IN p_name VARCHAR(50), OUT p_greeting VARCHAR(60))"
					+ " SET p_greeting = CONCAT('hello ', p_name)");
			WO wo = WQL.getWO("QWQLTEST_MISC").addParam("n", "3").addParam("name", "wdk");
			wo.process();
			// i ends at n = 3 after the loop, twice comes from the Twice plug-in, and greeting
			// comes from the procedure.
			assertEquals("3", wo.wp.getParamValue("i", -1));
			assertEquals("6", wo.wp.getParamValue("twice", -1));
			assertEquals("hello wdk", wo.wp.getParamValue("greeting", -1));
		} finally {
			// The procedure is dropped, the statement closed and the connection freed even when an
			// assertion fails.
			st.execute("DROP PROCEDURE IF EXISTS wdk_test_greet");
			st.close();
			DBConnection.freeConnection(conn);
		}
	}
}
