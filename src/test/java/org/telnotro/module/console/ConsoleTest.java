/*
 * Drives the console over HTTP using WebTestServer's helpers: call() sends an action with query
 * parameters and an optional session cookie, json(), text() and bytes() read the reply, and
 * upload() posts a file. The server starts once for the class, and a single admin login is shared
 * by all tests as the session cookie. Tests that pass null instead of the cookie check how a
 * request without a login is refused. Some tests call PublicService, AttachUtil or ExportExcel
 * directly, and rows that tests create are deleted again in finally blocks.
 */
package org.telnotro.module.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.telnotro.WebTestServer.bytes;
import static org.telnotro.WebTestServer.call;
import static org.telnotro.WebTestServer.enc;
import static org.telnotro.WebTestServer.json;
import static org.telnotro.WebTestServer.login;
import static org.telnotro.WebTestServer.text;
import static org.telnotro.WebTestServer.upload;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.telnotro.WDK;
import org.telnotro.WebTestServer;
import org.telnotro.core.bean.WDKException;
import org.telnotro.core.cache.WDKCache;
import org.telnotro.core.env.context.ServiceContext;
import org.telnotro.core.spring.SpringContext;
import org.telnotro.core.util.uSession;
import org.telnotro.core.wql.core.bean.WQLObject;
import org.telnotro.module.attach.source.AttachUtil;
import org.telnotro.module.console.source.ExportExcel;
import org.telnotro.module.console.source.service.PublicService;

/**
 * The console action wdk.pub, attachments on local disk and print templates, reached as the browser
 * reaches them: /wdk?action=wdk.pub&method=... in an embedded Jetty with the real web.xml.
 */
public class ConsoleTest {

	/**
	 * The cookie from the single login in start(), sent with every request that needs a login.
	 */
	private static String session;

	@BeforeClass
	public static void start() throws Exception {
		WebTestServer.start("wdk_console", false);
		session = login();
	}

	@AfterClass
	public static void stop() throws Exception {
		WebTestServer.stop();
	}

	/**
	 * _DATA is URL-encoded here, but rs is appended as given, so callers must encode any JSON they
	 * put in it.
	 */
	private static String service(String srv, String method, String data, String rs) throws Exception {
		return text(call("call_service", "_SRVNAME=" + srv + "&_SRVMETHOD=" + method + "&_DATA=" + enc(data)
				+ (rs == null ? "" : rs), session));
	}

	@Test
	public void loginRefusesAWrongPasswordAndLogoutEndsTheSession() throws Exception {
		HttpURLConnection wrong = call("login", "loginname=admin&password=nope", null);
		// A refused login answers with code 0 and sets no cookie.
		assertEquals("0", json(wrong).getString("code"));
		assertNull(wrong.getHeaderField("Set-Cookie"));

		HttpURLConnection ok = call("login", "loginname=admin&password=admin", null);
		JSONObject res = json(ok);
		assertEquals("org01", res.getJSONObject("su").getString("org_id"));
		// Only name=value is kept; the attributes after the first semicolon do not belong in a
		// request Cookie header.
		String cookie = ok.getHeaderField("Set-Cookie").replaceAll(";.*", "");
		assertEquals("1", json(call("session_test", null, cookie)).getString("code"));
		json(call("logout", null, cookie));
		// After logout, the same cookie no longer counts as a session.
		assertEquals("0", json(call("session_test", null, cookie)).getString("code"));
	}

	@Test
	public void menusLoadAsATree() throws Exception {
		// The reply is a JSON array of root menus, each holding its children.
		JSONArray tree = JSONArray.fromObject(text(call("menu_load", null, session)));
		JSONObject sys = tree.getJSONObject(0);
		assertEquals("sys", sys.getString("id"));
		assertEquals("sys.grid", sys.getJSONArray("children").getJSONObject(0).getString("id"));
	}

	@Test
	public void gridInitAndPersonalFormatSaveAndReset() throws Exception {
		// Any format saved earlier is cleared first so the defaults below hold; getResponseCode()
		// only makes the request actually go out.
		call("grid_resetFormat", "gridcode=WDK_GRID", session).getResponseCode();
		JSONObject init = json(call("grid_init", "gridcode=WDK_GRID", session));
		assertEquals("表格定义", init.getJSONObject("grid").getString("gridname"));
		// WDK_GRID defines three fields.
		assertEquals(3, init.getJSONArray("fields").size());
		// Without a login, grid_init answers code -1, while saveFormat and resetFormat below
		// answer 0.
		assertEquals("-1", json(call("grid_init", "gridcode=WDK_GRID", null)).getString("code"));
		assertTrue(JSONArray.fromObject(text(call("grid_load", null, session))).toString().contains("WDK_GRID"));

		// A personal format that puts gridname first, 300 wide.
		String jrows = "{\"allrows\":[{\"fieldcode\":\"gridname\",\"width\":\"300\",\"ordercode\":\"0\"}]}";
		assertEquals("0", json(call("grid_saveFormat", "gridcode=WDK_GRID&jrows=" + enc(jrows), null)).getString("code"));
		assertEquals("0", json(call("grid_resetFormat", "gridcode=WDK_GRID", null)).getString("code"));
		assertEquals("1", json(call("grid_saveFormat", "gridcode=WDK_GRID&jrows=" + enc(jrows), session)).getString("code"));
		JSONObject first = json(call("grid_loadFormat", "gridcode=WDK_GRID", session)).getJSONArray("rows").getJSONObject(0);
		assertEquals("gridname", first.getString("fieldcode"));
		assertEquals("300", first.getString("width"));

		// a saved format that names a field the grid no longer has
		WQLObject.getWQLObject("wdk_grid_format").update(JSONObject.fromObject(
				"{personid:'admin',gridcode:'WDK_GRID',fieldstyle:'[{\"fieldcode\":\"gone\",\"ordercode\":\"0\"},"
						+ "{\"fieldcode\":\"gridcode\",\"ordercode\":\"1\"}]'}"));
		// The stored format lists a field the grid no longer has, then gridcode. grid_init returns
		// only gridcode, so the unknown field is dropped and, as the count of 1 shows, so are
		// fields the format does not list.
		JSONArray fields = json(call("grid_init", "gridcode=WDK_GRID", session)).getJSONArray("fields");
		assertEquals(1, fields.size());
		assertEquals("gridcode", fields.getJSONObject(0).getString("fieldcode"));

		assertEquals("1", json(call("grid_resetFormat", "gridcode=WDK_GRID", session)).getString("code"));
		first = json(call("grid_loadFormat", "gridcode=WDK_GRID", session)).getJSONArray("rows").getJSONObject(0);
		assertEquals("gridcode", first.getString("fieldcode"));
		// After the reset, the default order starts with gridcode and the default width is 150.
		assertEquals("150", first.getString("width"));
	}

	@Test
	public void dynamicGridOfATable() throws Exception {
		// With tbname instead of gridcode, the fields come from the table's columns.
		JSONObject init = json(call("grid_init", "tbname=wdk_sysparam", session));
		assertEquals("pcode", init.getJSONArray("fields").getJSONObject(0).getString("fieldcode"));
		JSONObject page = json(call("grid_dyna_data", "tbname=wdk_sysparam&page=1&rows=10&orderbyfield=pcode", session));
		assertTrue(page.getInt("total") >= 1);
		// a sort that names no field is left out; no rows without a login
		assertTrue(json(call("grid_dyna_data", "tbname=wdk_sysparam&page=1&rows=10&orderbyfield=nosuch", session)).getInt("total") >= 1);
		// Without a login the request is refused with code -1.
		assertEquals("-1", json(call("grid_dyna_data", "tbname=wdk_sysparam&page=1&rows=10", null)).getString("code"));

		// The tree-grid head has the same three fields as WDK_GRID.
		assertEquals(3, json(call("treegrid_loadHead", "gridcode=WDK_GRID", session)).getJSONArray("fields").size());
		// rows=2 caps the page at 2 rows, while total counts every field row.
		page = json(call("gridfield_load", "page=1&rows=2", session));
		assertTrue(page.getInt("total") >= 3);
		assertEquals(2, page.getJSONArray("rows").size());
	}

	@Test
	public void publicServiceThroughTheBean() throws Exception {
		// The Spring bean is called directly, with a fresh ServiceContext instead of an HTTP
		// request.
		PublicService ps = (PublicService) SpringContext.getBean("service.wdk.pub");
		ServiceContext ctx = new ServiceContext(WDK.getUUID());
		assertFalse(ps.login(ctx, "admin", "nope").isSuccess());
		// A successful login returns a session_id that uSession knows.
		String token = ps.login(ctx, "admin", "admin").getJSON("result").getString("session_id");
		assertNotNull(uSession.query(token));
		// Logout under another account name fails, and the session survives it, since logout with
		// the right name succeeds next and ends it.
		assertFalse(ps.logout(ctx, "other", token).isSuccess());
		assertTrue(ps.logout(ctx, "admin", token).isSuccess());
		assertNull(uSession.query(token));

		assertEquals("sys.grid", ps.menu_load(ctx, new JSONObject(), "sys").getJSONArray("result").getJSONObject(0).getString("id"));
		// An unknown menu code gives a failure, not an empty success.
		assertFalse(ps.queryMenuByCode(ctx, "nosuch", "admin").isSuccess());

		assertTrue(ps.srv_getGroup(ctx).getJSONArray("result").toString().contains("wdk\""));
		assertTrue(ps.srv_getServices(ctx, "group_all").getJSONArray("result").toString().contains("service.wdk.print"));
		assertTrue(ps.srv_getServiceMethods(ctx, "service.wdk.print").getJSONArray("result").toString().contains("\"create\""));
		JSONArray params = ps.srv_getServiceMethodParams(ctx, "service.wdk.print.queryTemplateByCode").getJSONArray("result");
		assertEquals("String", params.getJSONObject(1).getString("param_type"));
		// The call runs but fails, because no template has that code.
		assertFalse(ps.srv_test(ctx, JSONObject.fromObject("{srvname:'service.wdk.print',srvmethod:'queryTemplateByCode',"
				+ "params:['nosuch']}")).isSuccess());
		try {
			// A bean name that is not a registered service throws WDKException instead of
			// returning a failure.
			ps.srv_test(ctx, JSONObject.fromObject("{srvname:'target_service.wdk.pub',srvmethod:'gridLoad'}"));
			fail("a bean that is not a registered service");
		} catch (WDKException expected) {
		}

		// A fresh tag keeps these three rows apart from any others, and the finally block deletes
		// them again.
		String tag = WDK.getUUID();
		for (int i = 1; i <= 3; i++) {
			WQLObject.getWQLObject("wdk_demo").insert(JSONObject.fromObject("{demo_id:'" + WDK.getUUID() + "',demo_name:'" + tag
					+ "',demo_qty:'" + i + "'}"));
		}
		try {
			ServiceContext paged = new ServiceContext(WDK.getUUID());
			paged.addParam("page", "2");
			paged.addParam("rows", "2");
			// Page 2 of size 2 over qty 1, 2 and 3, sorted by demo_qty, holds only qty 3, while
			// total still counts 3.
			JSONObject page = ps.wql_pageQuery(paged, "QWQLTEST_PAGE", JSONObject.fromObject("{name:'" + tag + "',orderby:'demo_qty'}"))
					.getJSON("result");
			assertEquals(3, page.getInt("total"));
			assertEquals("3", page.getJSONArray("rows").getJSONObject(0).getString("demo_qty"));
		} finally {
			WQLObject.getWQLObject("wdk_demo").delete("demo_name=?", new String[] { tag });
		}
		// idField and textField choose the columns that come back as id and text in each combobox
		// entry.
		assertEquals("WDK_GRID", ps.wql_queryCombobox(ctx, "QWDKSY0005", JSONObject.fromObject("{flag:'1',gridcode:'WDK_GRID',"
				+ "idField:'gridcode',textField:'gridname'}")).getJSONArray("result").getJSONObject(0).getString("id"));

		String key = WDK.getUUID();
		// Entries live in WDKCache under the group and the key joined by a colon, as the check
		// after remove shows.
		ps.cache_process(ctx, "t", "put", key, JSONObject.fromObject("{value:'v1'}"));
		assertEquals("v1", ps.cache_process(ctx, "t", "get", key, null).getJSON("result").getString("value"));
		ps.cache_process(ctx, "t", "remove", key, null);
		assertNull(WDKCache.get("t:" + key));
		// An unknown operation gives a failure.
		assertFalse(ps.cache_process(ctx, "t", "drop", key, null).isSuccess());

		// An unknown catalog gives null, the temp catalog stores under the path temp, and an
		// unknown business id has no attachments.
		assertNull(AttachUtil.getCatalogBean("nosuch"));
		assertEquals("temp", AttachUtil.getCatalogBean("temp").getFilepath());
		assertEquals(0, AttachUtil.getAttachListByBussiness("nosuch", "x").size());
	}

	@Test
	public void callServiceReshapesAndReportsErrors() throws Exception {
		// _RSTYPE=grid reshapes the method's result so that the array in the field named by
		// _RSFIELD is what comes back.
		JSONArray grids = JSONArray.fromObject(service("service.wdk.pub", "gridLoad", "{}", "&_RSTYPE=grid&_RSFIELD=rows&_RSPARAM={}"));
		assertTrue(grids.toString().contains("WDK_GRID"));

		// combobox mode maps the menucode and menuname columns named in _RSPARAM to id and text.
		JSONArray combo = JSONArray.fromObject(service("service.wdk.pub", "queryMenuByParentMenuCode",
				"{\"parentMenuCode\":\"sys\",\"accountId\":\"admin\"}",
				"&_RSTYPE=combobox&_RSFIELD=result&_RSPARAM=" + enc("{\"idField\":\"menucode\",\"textField\":\"menuname\"}")));
		assertEquals("表格定义", combo.getJSONObject(0).getString("text"));

		// The tree is built over WDK_GRID's fields, with parentid linking each node to its parent,
		// and it holds all three.
		JSONArray tree = JSONArray.fromObject(service("service.wdk.pub", "wql_queryTree", "{\"wqlName\":\"QWDKSY0006\","
				+ "\"params\":{\"flag\":\"1\",\"gridcode\":\"WDK_GRID\",\"idField\":\"fieldcode\",\"textField\":\"fieldname\","
				+ "\"parentField\":\"parentid\"}}", "&_RSTYPE=other&_RSFIELD=result&_DATAFILTER=1&_MENUCODE=sys"));
		assertEquals(3, tree.size());

		// An unknown method answers with code 0 and a description, not an HTTP error.
		JSONObject missing = JSONObject.fromObject(service("service.wdk.pub", "noSuchMethod", "{}", null));
		assertEquals("0", missing.getString("code"));
		assertTrue(missing.getString("desc"), missing.getString("desc").contains("没有找到"));
		// only registered services, and only with a login
		assertEquals("0", JSONObject.fromObject(service("target_service.wdk.pub", "gridLoad", "{}", null)).getString("code"));
		// Without a session the call is refused with code 0, even for a registered service.
		assertEquals("0", json(call("call_service", "_SRVNAME=service.wdk.pub&_SRVMETHOD=gridLoad&_DATA={}", null)).getString("code"));
	}

	@Test
	public void exportGivesAReadableXls() throws Exception {
		// h_action_type=export turns the same grid call into an .xls download, laid out by the
		// WDK_GRID definition.
		HttpURLConnection conn = call("call_service", "_SRVNAME=service.wdk.pub&_SRVMETHOD=gridLoad&_DATA={}&_RSTYPE=grid&_RSFIELD=rows"
				+ "&_RSPARAM={}&h_action_type=export&epclass=grid&gridcode=WDK_GRID&file_name=grids", session);
		// The bytes are opened with the jxl library, so they must form a real binary .xls file.
		jxl.Workbook wb = jxl.Workbook.getWorkbook(new ByteArrayInputStream(bytes(conn)));
		jxl.Sheet sheet = wb.getSheet(0);
		// The sheet is named after the grid, and the header row holds the field names in grid
		// order.
		assertEquals("表格定义", sheet.getName());
		assertEquals("表格编码", sheet.getCell(0, 0).getContents());
		assertEquals("数据类型", sheet.getCell(2, 0).getContents());
		boolean found = false;
		// Row 0 is the header, so the search starts at row 1.
		for (int r = 1; r < sheet.getRows(); r++) {
			found |= "WDK_GRID".equals(sheet.getCell(0, r).getContents());
		}
		assertTrue(found);
	}

	@Test
	public void exportMergesTheMergeColumnAndTakesAFieldWithoutParent() throws Exception {
		JSONArray fields = JSONArray.fromObject("[{fieldcode:'a',fieldname:'A',width:'100'},"
				+ "{fieldcode:'b',fieldname:'B',width:'100',ismerge:'1',parentid:''}]");
		// Column b is marked ismerge and both data rows hold x in it, so those cells merge; its
		// empty parentid must be treated as having no parent.
		ByteArrayOutputStream xls = new ExportExcel().export_excel_format("", "1", "s", fields, "[{a:'1',b:'x'},{a:'2',b:'x'}]");
		jxl.Range[] merged = jxl.Workbook.getWorkbook(new ByteArrayInputStream(xls.toByteArray())).getSheet(0).getMergedCells();
		// One range, in column 1 (b), ending at row 2, which is the second data row below header
		// row 0.
		assertEquals(1, merged.length);
		assertEquals(1, merged[0].getTopLeft().getColumn());
		assertEquals(2, merged[0].getBottomRight().getRow());
	}

	@Test
	public void uploadThenDownloadTheSameBytes() throws Exception {
		// The non-ASCII text checks that the bytes come back unchanged rather than re-encoded.
		byte[] data = "附件内容 attachment".getBytes(StandardCharsets.UTF_8);
		JSONObject up = json(upload("attachment_upload", null, session, "note.txt", data));
		String fileid = up.getString("fileid");
		HttpURLConnection down = call("attachment_download", "fileid=" + fileid, session);
		assertEquals(new String(data, StandardCharsets.UTF_8), text(down));
		// The original file name is sent back in Content-Disposition.
		assertTrue(down.getHeaderField("Content-Disposition").contains("note.txt"));

		JSONObject row = WQLObject.getWQLObject("wdk_attachments").query("fileid=?", new String[] { fileid }, null).uniqueResult(0);
		// The attachment row records the uploading account and storage type 0.
		assertEquals("admin", row.getString("personid"));
		assertEquals("0", row.getString("storagetype"));

		// An unknown fileid answers with JSON code 0 instead of a file.
		assertEquals("0", json(call("attachment_download", "fileid=nosuchfile", session)).getString("code"));
	}

	@Test
	public void uploadedImageIsScaledThenCropped() throws Exception {
		// A 100 × 80 image, red for x 0–49 and blue for x 50–99.
		BufferedImage img = new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 50, 80);
		g.setColor(Color.BLUE);
		g.fillRect(50, 0, 50, 80);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);

		// Scaling by 0.5 gives 50 × 40, with blue at x 25–49. The 20 × 15 crop at (30, 5) covers x
		// 30–49 and y 5–19, which is all blue.
		String fileid = json(upload("attachment_upload", "deal=resizeimage&z=0.5&x=30&y=5&w=20&h=15", session, "pic.png",
				png.toByteArray())).getString("fileid");
		BufferedImage got = ImageIO.read(new ByteArrayInputStream(bytes(call("attachment_download", "fileid=" + fileid, session))));
		assertEquals(20, got.getWidth());
		assertEquals(15, got.getHeight());
		// Pixel (10, 7) of the crop is pixel (40, 12) of the scaled image, inside the blue half.
		assertEquals(Color.BLUE.getRGB(), got.getRGB(10, 7));
		// without the crop the file is not kept
		assertEquals("0", json(upload("attachment_upload", "deal=resizeimage&z=0.5", session, "pic.png", png.toByteArray())).getString("code"));
	}

	@Test
	public void excelReadGivesTheRows() throws Exception {
		ByteArrayOutputStream xlsx = new ByteArrayOutputStream();
		try (XSSFWorkbook wb = new XSSFWorkbook()) {
			// Row 0 gets a text cell and a numeric cell.
			wb.createSheet("s").createRow(0).createCell(0).setCellValue("编码");
			wb.getSheet("s").getRow(0).createCell(1).setCellValue(12);
			wb.write(xlsx);
		}
		JSONObject res = json(upload("excel_read", null, session, "in.xlsx", xlsx.toByteArray()));
		assertEquals("1", res.getString("code"));
		// The numeric cell is read as "12", with no decimal part.
		assertEquals("[[\"编码\",\"12\"]]", res.getJSONArray("content").toString());
	}

	@Test
	public void verifyCodeIsAnImageWithItsCodeCached() throws Exception {
		String uuid = WDK.getUUID();
		// No login is needed; uuid names the cache entry that holds the code drawn in the image.
		BufferedImage img = ImageIO.read(call("verifycode", "w=80&h=30&uuid=" + uuid, null).getInputStream());
		assertEquals(80, img.getWidth());
		assertEquals(30, img.getHeight());
		// The code cached under uuid is four digits long.
		assertTrue(String.valueOf(WDKCache.get(uuid)).matches("\\d{4}"));
	}

	@Test
	public void printTemplateCreateSearchAndChange() throws Exception {
		String uuid = WDK.getUUID();
		// The uuid prefix makes the code unique, so the keyword search below finds exactly one
		// template.
		String code = "T" + uuid.substring(0, 8);
		try {
			JSONObject info = new JSONObject();
			info.put("tmpl_uuid", uuid);
			info.put("tmpl_code", code);
			info.put("tmpl_name", "出库单" + code);
			info.put("paper_width", "210");
			JSONObject data = new JSONObject();
			data.put("info", info);
			assertEquals("1", JSONObject.fromObject(service("service.wdk.print", "create", data.toString(), null)).getString("code"));

			JSONObject page = JSONObject.fromObject(service("service.wdk.print", "pageQueryTemplateByKeywords",
					"{\"keywords\":\"" + code + "\",\"order_expr\":\"tmpl_code\"}", null)).getJSONObject("result");
			assertEquals(1, page.getInt("total"));
			assertEquals("出库单" + code, page.getJSONArray("rows").getJSONObject(0).getString("tmpl_name"));

			// queryTemplateByCode takes its argument under the key c.
			JSONObject byCode = JSONObject.fromObject(service("service.wdk.print", "queryTemplateByCode", "{\"c\":\"" + code + "\"}", null));
			assertEquals(uuid, byCode.getJSONObject("result").getString("tmpl_uuid"));

			// change finds the template by tmpl_uuid.
			assertEquals("1", JSONObject.fromObject(service("service.wdk.print", "change", "{\"info\":{\"tmpl_uuid\":\"" + uuid
					+ "\",\"remark\":\"r2\"}}", null)).getString("code"));
			JSONObject absent = JSONObject.fromObject(service("service.wdk.print", "change",
					"{\"info\":{\"tmpl_uuid\":\"nosuch\",\"tmpl_name\":\"x\"}}", null));
			// Changing a template that does not exist fails with code 0.
			assertEquals("0", absent.getString("code"));
		} finally {
			// The template row is deleted whether or not the assertions pass.
			WQLObject.getWQLObject("wdk_print_template").delete("tmpl_uuid=?", new String[] { uuid });
		}
	}
}
