/*
 * Reads the first sheet of an Excel workbook into a list of rows of display strings. The input
 * stream is closed whether reading succeeds or not.
 */
package org.telnotro.core.util;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Excel 读取（Apache POI，.xls 与 .xlsx）
 */
public class uExcelUtilByPOI {

	/**
	 * 读第一张表：每行为单元格显示文本的列表（空单元格为 ""，空行为空列表），按行号排列
	 */
	public static ArrayList _readExcel(InputStream is) throws Exception {
		ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
		DataFormatter formatter = new DataFormatter();
		try (Workbook wb = WorkbookFactory.create(is)) {
			Sheet sheet = wb.getSheetAt(0);
			// Rows are walked by index up to the last row number, so missing rows stay in place as
			// empty lists and list position equals row number.
			for (int r = 0; r <= sheet.getLastRowNum(); r++) {
				ArrayList<String> cells = new ArrayList<String>();
				Row row = sheet.getRow(r);
				// getLastCellNum is one past the last cell index, so c < it visits every column;
				// missing cells inside the row become "" so positions match columns.
				for (int c = 0; row != null && c < row.getLastCellNum(); c++) {
					Cell cell = row.getCell(c);
					// DataFormatter returns the text Excel would show, such as a date or a number
					// with its format applied, rather than the raw value.
					cells.add(cell == null ? "" : formatter.formatCellValue(cell));
				}
				rows.add(cells);
			}
		} finally {
			is.close();
		}
		return rows;
	}
}
