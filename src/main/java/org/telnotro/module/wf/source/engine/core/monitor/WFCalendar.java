/*
 * Holds a working calendar read from the first sheet of an .xls file. The rules map links a key,
 * either a weekday number or an ISO date, to {work flag, start, end}. rule looks up a date's rule
 * by the exact date first, then by weekday, and otherwise treats it as a full working day.
 * isWorkTime, getPastDays and getEndDate all rely on that lookup.
 */
package org.telnotro.module.wf.source.engine.core.monitor;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;

import jxl.Sheet;
import jxl.Workbook;

import org.telnotro.WDKConstant;

/**
 * 工作日历：由 calendar 目录下的一个 .xls 文件读入（文件名即日历名）。第一张表每行一条规则，
 * 第1列为星期（1 周一 … 7 周日）或日期 yyyy-MM-dd（文本），第2列 1 工作日 / 0 休息日，
 * 第3、4列为上班、下班时间 HH:mm（空为 00:00、24:00）；日期规则优先于星期规则，
 * 无规则的日子是全天工作日。其它行（如表头）忽略。
 */
public class WFCalendar implements Serializable {

	private static final long serialVersionUID = -4731606113417389062L;

	private HashMap<String, String[]> rules = new HashMap<String, String[]>();

	public WFCalendar(String dir, String xlsFileName) {
		Workbook wb = null;
		try {
			wb = Workbook.getWorkbook(new File(dir, xlsFileName));
			Sheet sheet = wb.getSheet(0);
			for (int r = 0; r < sheet.getRows(); r++) {
				String key = cell(sheet, 0, r);
				// A key must be one digit from 1 to 7 or have the shape yyyy-MM-dd, so header rows
				// are skipped. A later row with the same key replaces the earlier one.
				if (key.matches("[1-7]|\\d{4}-\\d{2}-\\d{2}")) {
					String start = cell(sheet, 2, r);
					String end = cell(sheet, 3, r);
					rules.put(key, new String[] { cell(sheet, 1, r), "".equals(start) ? "00:00" : start,
							"".equals(end) ? "24:00" : end });
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("工作日历读取失败：" + xlsFileName, e);
		} finally {
			if (wb != null) {
				wb.close();
			}
		}
	}

	private static String cell(Sheet sheet, int c, int r) {
		// A column beyond the sheet's width reads as empty, so short rows get the default times.
		return c < sheet.getColumns() ? sheet.getCell(c, r).getContents().trim() : "";
	}

	private String[] rule(LocalDate d) {
		String[] rule = rules.get(d.toString());
		if (rule == null) {
			// LocalDate weekday values run from 1 for Monday to 7 for Sunday, which matches the
			// sheet's keys.
			rule = rules.get(Integer.toString(d.getDayOfWeek().getValue()));
		}
		return rule == null ? new String[] { "1", "00:00", "24:00" } : rule;
	}

	private boolean isWorkDay(LocalDate d) {
		return "1".equals(rule(d)[0]);
	}

	/**
	 * 时刻 yyyy-MM-dd HH:mm:ss 是否在工作日的上班时间内
	 */
	public boolean isWorkTime(String datetime) {
		String[] rule = rule(LocalDate.parse(datetime.substring(0, 10)));
		String time = datetime.substring(11, 16);
		// HH:mm strings compare correctly as text. The end is exclusive, so with 08:00-17:00 a
		// time of 17:00 falls outside, and the default end 24:00 sorts after every real time.
		return "1".equals(rule[0]) && time.compareTo(rule[1]) >= 0 && time.compareTo(rule[2]) < 0;
	}

	/**
	 * from 之后到 to 为止（含 to 当日）的工作日天数
	 */
	public int getPastDays(String from, String to) {
		LocalDate d = LocalDate.parse(from.substring(0, 10));
		LocalDate end = LocalDate.parse(to.substring(0, 10));
		int days = 0;
		// Counting starts the day after from. With weekends off, Friday to the next Monday gives
		// 1, and a to that is not after from gives 0.
		while (d.isBefore(end)) {
			d = d.plusDays(1);
			if (isWorkDay(d)) {
				days++;
			}
		}
		return days;
	}

	/**
	 * 从 d 起经过 days 个工作日到达的时刻（同一钟点），格式 yyyy-MM-dd HH:mm:ss
	 */
	public String getEndDate(Date d, int days) {
		LocalDate day = d.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		// Counting starts with the next day, so days of 0 or less keeps the date of d.
		for (int n = 0; n < days;) {
			day = day.plusDays(1);
			if (isWorkDay(day)) {
				n++;
			}
		}
		// Takes the time of d, formatted with FORMAT_date from character 10 on, and appends it to
		// the new date.
		String time = new SimpleDateFormat(WDKConstant.FORMAT_date).format(d).substring(10);
		return day.toString() + time;
	}
}
