package org.telnotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.net.InetAddress;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/** WDK's static helpers; none of them needs the framework started. */
public class WDKHelpersTest {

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
		assertFalse(kids.getJSONObject(1).has("children"));
		assertEquals("02", tree.getJSONObject(1).getString("id"));
	}

	@Test
	public void treeWithCompositeKeys() {
		JSONArray rows = JSONArray.fromObject("[{org:'A',code:'1',porg:'',pcode:'',name:'A1'},"
				+ "{org:'B',code:'1',porg:'',pcode:'',name:'B1'},{org:'B',code:'2',porg:'B',pcode:'1',name:'B2'}]");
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
		assertFalse(tree.getJSONObject(0).has("state"));
		assertEquals("closed", tree.getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("state"));
		assertEquals("closed", tree.getJSONObject(1).getString("state"));
	}

	@Test
	public void comboxAndSort() {
		JSONArray rows = JSONArray.fromObject("[{c:'x',n:'X',ordercode:'10'},{c:'y',n:'Y',ordercode:'9'},{c:'z',n:'Z',ordercode:'-1'}]");
		assertEquals("[{\"id\":\"x\",\"text\":\"X\"}]", WDK.DataFormat_Combox(JSONArray.fromObject("[{c:'x',n:'X'}]"), "c", "n").toString());
		WDK.sortJSONArray(rows, "ordercode");
		assertEquals("z", rows.getJSONObject(0).getString("c"));
		assertEquals("y", rows.getJSONObject(1).getString("c"));
		assertEquals("x", rows.getJSONObject(2).getString("c"));
	}

	@Test
	public void fileNameAndExt() {
		assertEquals("report.2024", WDK.getFileName("C:\\docs\\report.2024.xlsx"));
		assertEquals("xlsx", WDK.getFileExt("C:\\docs\\report.2024.xlsx"));
		assertEquals("readme", WDK.getFileName("/a.b/readme"));
		assertEquals("", WDK.getFileExt("/a.b/readme"));
		assertEquals("application/vnd.ms-excel", WDK.getContentType("XLS"));
		assertEquals("image/png", WDK.getContentType("png"));
		assertEquals("application/octet-stream", WDK.getContentType("nosuchext"));
	}

	@Test
	public void encodeFileNameFollowsBrowser() {
		assertEquals("%E6%8A%A5%E8%A1%A8%201.xls", WDK.encodeFileName(request("Mozilla/5.0 Chrome/120.0 Safari/537.36"), "报表 1.xls"));
		assertEquals("\u00e6\u008a\u00a5.xls", WDK.encodeFileName(request("Mozilla/5.0 Gecko/20100101 Firefox/120.0"), "报.xls"));
	}

	@Test
	public void parseIntIsLenientAndTimesHaveTheirFormats() throws Exception {
		assertEquals(12, WDK.parseInt(" 12 "));
		assertEquals(0, WDK.parseInt(null));
		assertEquals(0, WDK.parseInt(""));
		assertEquals(0, WDK.parseInt("abc"));
		assertTrue(WDK.getDateTime2().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
		assertTrue(WDK.getSeconds().matches("\\d{14}"));
		InetAddress.getByName(WDK.getLocalIp());
	}

	private static HttpServletRequest request(final String agent) {
		return (HttpServletRequest) Proxy.newProxyInstance(WDKHelpersTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class },
				(p, m, a) -> "getHeader".equals(m.getName()) && "User-Agent".equals(a[0]) ? agent : null);
	}
}
