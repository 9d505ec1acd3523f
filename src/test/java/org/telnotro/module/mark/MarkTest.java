package org.telnotro.module.mark;

import static org.junit.Assert.assertEquals;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.telnotro.WDK;
import org.telnotro.core.wql.core.bean.WQLObject;
import org.telnotro.module.mark.source.MarkUtil;
import org.telnotro.module.ons.source.producer.WDKOnsExecuter;

/**
 * The mark audit trail as WDK starts it (wdk_ons.properties): MarkUtil sends, MarkStart's consumer writes the
 * row through UWDKMARK0001. Needs stubs/ons.
 */
public class MarkTest {

	@BeforeClass
	public static void start() throws Exception {
		// creates the topic on a fresh broker, so the consumer finds its route at once
		new WDKOnsExecuter("wdk.test.warmup", "w", "warm-up").send();
		System.setProperty("wdk.type", "wdk_ons");
		WDK.startup();
	}

	@Test
	public void addMarkEndsAsARow() throws Exception {
		String serial = WDK.getUUID();
		MarkUtil.addMark(MarkUtil.TYPE_Todo, serial, MarkUtil.DIRECTION_Request, "待办 " + serial);

		JSONArray rows = new JSONArray();
		for (int i = 0; i < 300 && rows.isEmpty(); i++) {
			Thread.sleep(300);
			rows = WQLObject.getWQLObject("wdk_mark").query("serialuuid = ?", new String[] { serial }, "").getResultJSONArray(0);
		}
		assertEquals(1, rows.size());
		JSONObject row = rows.getJSONObject(0);
		assertEquals("01", row.getString("marktype"));
		assertEquals("01", row.getString("direction"));
		assertEquals("待办 " + serial, row.getString("markcontent"));
		assertEquals(23, row.getString("createdt").length());
	}
}
