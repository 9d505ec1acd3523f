/*
 * Builds a small .docx template in a temporary folder with Apache POI, runs
 * uWordUtil.makeFromTemplate over it, and reads the output back with POI to check the text and the
 * table. Each test brackets the run with init() and release(), with release() in a finally block
 * so it runs even when makeFromTemplate throws. The formatter maps each bookmark name to a type,
 * and for a cell bookmark its key names the data array whose elements become rows.
 */
package org.telnotro.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

import net.sf.json.JSONObject;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STMerge;

/**
 * uWordUtil fills a .docx template's bookmarks (through the stubs/jacob stand-in for Word): a
 * "normal" bookmark rendered from the data, a "cell" bookmark split into one cell per array row.
 */
public class uWordUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * json-lib accepts the unquoted keys and single quotes used here. name and count fill the
	 * title bookmark, and rows holds the two items the cell bookmark is split into.
	 */
	private static final JSONObject DATA = JSONObject.fromObject(
			"{name:'Report',count:2,rows:[{no:1,label:'apple'},{no:2,label:'pear'}]}");

	@Test
	public void fillsNormalBookmarkAndSplitsCellBookmarkPerRow() throws Exception {
		File template = template();
		File out = new File(folder.getRoot(), "out.docx");
		JSONObject formatter = JSONObject.fromObject(
				"{title:{type:'normal'},rows:{type:'cell',key:'rows'}}");

		uWordUtil.init();
		try {
			uWordUtil.makeFromTemplate(template.getPath(), out.getPath(), DATA, formatter);
		} finally {
			uWordUtil.release();
		}

		try (InputStream in = new FileInputStream(out); XWPFDocument doc = new XWPFDocument(in)) {
			// The title placeholders are filled from DATA (name Report, count 2) and follow the
			// unbookmarked "Title: " run.
			assertEquals("Title: Report has 2 items", doc.getParagraphs().get(0).getText());
			XWPFTable table = doc.getTables().get(0);
			// The header row plus one row per element of rows gives 1 + 2 = 3.
			assertEquals(3, table.getNumberOfRows());
			assertEquals("1. apple", table.getRow(1).getCell(0).getText());
			assertEquals("2. pear", table.getRow(2).getCell(0).getText());
			// The row's other cell spans both rows.
			assertEquals("side", table.getRow(1).getCell(1).getText());
			// The neighbouring cell, which has no bookmark, is merged down over the new rows:
			// RESTART marks the first cell of the merge, and CONTINUE marks the cell below, which
			// holds no text.
			assertEquals(STMerge.RESTART, table.getRow(1).getCell(1).getCTTc().getTcPr().getVMerge().getVal());
			assertEquals(STMerge.CONTINUE, table.getRow(2).getCell(1).getCTTc().getTcPr().getVMerge().getVal());
			assertEquals("", table.getRow(2).getCell(1).getText());
		}
	}

	@Test
	public void missingBookmarkFailsAndWritesNothing() throws Exception {
		File template = template();
		File out = new File(folder.getRoot(), "out.docx");

		uWordUtil.init();
		try {
			uWordUtil.makeFromTemplate(template.getPath(), out.getPath(), DATA,
					JSONObject.fromObject("{nosuch:{type:'normal'}}"));
			fail("a bookmark the template lacks must fail");
		} catch (Exception e) {
			// The message starts with the module's fixed failure prefix and names the bookmark the
			// template lacks.
			assertTrue(e.getMessage(), e.getMessage().startsWith("生成WORD失败"));
			assertTrue(e.getMessage(), e.getMessage().contains("nosuch"));
		} finally {
			uWordUtil.release();
		}
		// The failure comes before anything is written to the output path.
		assertFalse(out.exists());
	}

	/** "Title: " + bookmark title; a table No/Item over a row with bookmark rows and "side". */
	private File template() throws Exception {
		// newFile creates an empty file, which the write below overwrites.
		File file = folder.newFile("template.docx");
		try (XWPFDocument doc = new XWPFDocument(); OutputStream out = new FileOutputStream(file)) {
			XWPFParagraph title = doc.createParagraph();
			title.createRun().setText("Title: ");
			// Bookmark ids 1 and 2 must differ because each bookmark end is paired with its start
			// by id.
			bookmark(title, 1, "title", "${name} has ${count} items");
			XWPFTable table = doc.createTable(2, 2);
			table.getRow(0).getCell(0).setText("No");
			table.getRow(0).getCell(1).setText("Item");
			bookmark(table.getRow(1).getCell(0).getParagraphs().get(0), 2, "rows", "${no}. ${label}");
			table.getRow(1).getCell(1).setText("side");
			doc.write(out);
		}
		return file;
	}

	/**
	 * Adds a bookmark named name around a new run holding text. The start carries the id and the
	 * name, and the end carries only the same id, so together they enclose that run.
	 */
	private static void bookmark(XWPFParagraph p, int id, String name, String text) {
		CTP ctp = p.getCTP();
		CTBookmark start = ctp.addNewBookmarkStart();
		start.setId(BigInteger.valueOf(id));
		start.setName(name);
		p.createRun().setText(text);
		ctp.addNewBookmarkEnd().setId(BigInteger.valueOf(id));
	}
}
