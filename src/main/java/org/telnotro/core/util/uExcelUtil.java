/*
 * Writes a styled cell into a jxl sheet from a range string such as "a,1,c,2". It parses the
 * corners and builds a bordered, wrapped, vertically centred Arial 10 format. It then writes text
 * or a number at the top-left corner, merges the range when it spans more than one cell, and may
 * set the column width.
 */
package org.telnotro.core.util;

import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;

/**
 * Excel（jxl）写单元格：区域写作 "起始列,起始行,结束列,结束行"，列为字母（a 为第1列，之后按字符顺延），行从1起
 */
public class uExcelUtil {

	public static Colour COLOR_gridHead = Colour.GREY_25_PERCENT;
	public static Colour COLOR_gridContent = Colour.WHITE;

	/** 数据类型：数值 */
	public static final int DATATYPE_Number = 1;

	/** 列字母后移 n 列 */
	public static char charAdd(char c, int n) {
		// Works on the character code, so 'a' plus 2 gives 'c'; past 'z' it continues into
		// non-letter characters.
		return (char) (c + n);
	}

	public static void insertCell(WritableSheet sheet, int width, String range, String content, String font, Colour bgcolor)
			throws Exception {
		// Uses a text cell (datatype 0) with centred alignment.
		insertCell(sheet, width, range, content, font, bgcolor, 0, "center");
	}

	/**
	 * 写入区域左上单元格，区域多于一格时合并；width 为像素宽度，只设单列区域的列宽；
	 * datatype 为 1 且内容是数字时写为数值；font 为 bold 时加粗；align 为 left/right/center
	 */
	public static void insertCell(WritableSheet sheet, int width, String range, String content, String font, Colour bgcolor,
			int datatype, String align) throws Exception {
		String[] r = range.split(",");
		// Only the first character of a column part counts, so "ab" is read as column 0. Columns
		// and rows become zero-based; e.g. "b,3,d,3" spans column 1 to column 3 on row 2.
		int c1 = r[0].trim().charAt(0) - 'a';
		int r1 = Integer.parseInt(r[1].trim()) - 1;
		int c2 = r[2].trim().charAt(0) - 'a';
		int r2 = Integer.parseInt(r[3].trim()) - 1;

		WritableFont wf = new WritableFont(WritableFont.ARIAL, 10, "bold".equals(font) ? WritableFont.BOLD : WritableFont.NO_BOLD);
		WritableCellFormat format = new WritableCellFormat(wf);
		format.setBackground(bgcolor == null ? Colour.WHITE : bgcolor);
		format.setBorder(Border.ALL, BorderLineStyle.THIN);
		format.setVerticalAlignment(VerticalAlignment.CENTRE);
		format.setAlignment("left".equals(align) ? Alignment.LEFT : "right".equals(align) ? Alignment.RIGHT : Alignment.CENTRE);
		format.setWrap(true);

		String text = content == null ? "" : content;
		WritableCell cell = new Label(c1, r1, text, format);
		if (datatype == DATATYPE_Number) {
			try {
				// Content such as " 12.5 " is written as the number 12.5; if parsing fails, the
				// Label built above is kept.
				cell = new Number(c1, r1, Double.parseDouble(text.trim()), format);
			} catch (NumberFormatException e) {
				// 非数字按文本写入
			}
		}
		sheet.addCell(cell);
		if (c2 > c1 || r2 > r1) {
			sheet.mergeCells(c1, r1, c2, r2);
		}
		if (c1 == c2 && width > 0) {
			// jxl measures column width in characters. Dividing the pixel width by 7 turns 140
			// into 20, and the result never drops below 1.
			sheet.setColumnView(c1, Math.max(width / 7, 1));
		}
	}
}
