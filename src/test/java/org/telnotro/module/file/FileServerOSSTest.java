/*
 * Starts an embedded web server with the OSS attachment configuration and logs in once. It then
 * checks uploads and downloads through the attachment actions against the row in wdk_attachments
 * and the object read back from OSS. All tests share the session from start(), so start must run
 * before any test and stop after all of them.
 */
package org.telnotro.module.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.telnotro.WebTestServer.bytes;
import static org.telnotro.WebTestServer.call;
import static org.telnotro.WebTestServer.json;
import static org.telnotro.WebTestServer.login;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.telnotro.WebTestServer;
import org.telnotro.core.wql.core.bean.WQLObject;
import org.telnotro.module.oss.source.OSSUtil;

/**
 * Attachments on OSS (oss.runtype=2 in wdk_ossfile.properties, the local OSS stand-in on port 9955):
 * wdk.pub attachment_upload / attachment_download in an embedded Jetty with the real web.xml.
 */
public class FileServerOSSTest {

	/**
	 * Cookie from login(), sent with every download; upload takes its own cookie argument so that
	 * null can test an anonymous upload.
	 */
	private static String session;

	@BeforeClass
	public static void start() throws Exception {
		WebTestServer.start("wdk_ossfile", false);
		session = login();
	}

	@AfterClass
	public static void stop() throws Exception {
		WebTestServer.stop();
	}

	/** attachment_upload of one file (multipart), its fileid string */
	private static String upload(String query, String name, byte[] data, String cookie) throws Exception {
		// When thumbnails are requested, the fileid field holds several comma-separated ids, so
		// callers split it themselves.
		return json(WebTestServer.upload("attachment_upload", query, cookie, name, data)).getString("fileid");
	}

	private static byte[] download(String fileid) throws Exception {
		return bytes(call("attachment_download", "fileid=" + fileid, session));
	}

	private static JSONObject row(String fileid) throws Exception {
		// Expects exactly one attachment row for the fileid; its subcata is the sub-folder inside
		// the OSS key.
		return WQLObject.getWQLObject("wdk_attachments").query("fileid=?", new String[] { fileid }, null).uniqueResult(0);
	}

	@Test
	public void uploadThenDownloadTheSameBytes() throws Exception {
		byte[] data = "附件内容 on OSS".getBytes(StandardCharsets.UTF_8);
		String fileid = upload(null, "note.txt", data, session);
		assertArrayEquals(data, download(fileid));
		JSONObject row = row(fileid);
		assertEquals("admin", row.getString("personid"));
		// The OSS key is default/, the row's sub-folder, the fileid and the uploaded .txt
		// extension, so the stored object must hold exactly the uploaded bytes.
		assertArrayEquals(data, OSSUtil.read("default/" + row.getString("subcata") + "/" + fileid + ".txt").readAllBytes());

		// anonymous upload
		String anon = upload(null, "anon.txt", data, null);
		// Without a cookie the row records no user, so optString returns an empty personid.
		assertEquals("", row(anon).optString("personid"));
		assertArrayEquals(data, download(anon));

		// storage type 3: the key from the catalog path, sub-folder and file path
		String id3 = FileServerFactory.getInstance().save("three.txt", null, "temp", new ByteArrayInputStream(data), "3");
		assertEquals("3", row(id3).getString("storagetype"));
		assertArrayEquals(data, download(id3));
	}

	@Test
	public void resizedImageWithThumbnails() throws Exception {
		BufferedImage img = new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 50, 80);
		g.setColor(Color.BLUE);
		g.fillRect(50, 0, 50, 80);
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", jpg);

		// Three ids are expected: the main image, then one per ';'-separated tsize pair, each
		// suffixed w<width>h<height>, for example w16h16 and w8h4.
		String[] ids = upload("deal=resizeimage&z=0.5&x=30&y=5&w=20&h=15&act=thumbnail&tsize=16,16;8,4", "pic.jpg",
				jpg.toByteArray(), session).split(",");
		assertEquals(3, ids.length);
		assertEquals(ids[0] + "w16h16", ids[1]);
		assertEquals(ids[0] + "w8h4", ids[2]);

		BufferedImage resized = ImageIO.read(new ByteArrayInputStream(download(ids[0])));
		// The main image comes back at the requested w and h, 20 by 15.
		assertEquals(20, resized.getWidth());
		assertEquals(15, resized.getHeight());

		BufferedImage thumb = ImageIO.read(new ByteArrayInputStream(download(ids[2])));
		assertEquals(8, thumb.getWidth());
		assertEquals(4, thumb.getHeight());
		// The thumbnail's OSS key ends in .png even though a jpg was uploaded, and its object
		// metadata carries image/png.
		String key = "default/" + row(ids[2]).getString("subcata") + "/" + ids[2] + ".png";
		assertEquals("image/png", OSSUtil.readObject(key).getObjectMetadata().getContentType());
	}
}
