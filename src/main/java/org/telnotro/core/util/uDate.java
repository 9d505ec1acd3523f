package org.telnotro.core.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.telnotro.WDKConstant;
import org.telnotro.core.bean.WDKException;

/**
 * 日期运算
 */
public class uDate {

	/** 单位：1年 2月 3日 4时 5分 6秒 */
	private static final int[] FIELDS = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY,
			Calendar.MINUTE, Calendar.SECOND };

	/**
	 * 时间加减
	 * @param datetime yyyy-MM-dd HH:mm:ss
	 * @param amount 数量，可为负数
	 * @param unit 单位：1年 2月 3日 4时 5分 6秒
	 * @return yyyy-MM-dd HH:mm:ss
	 */
	public static String DateAdd(String datetime, String amount, String unit) {
		int u;
		try {
			u = Integer.parseInt(unit.trim());
		} catch (Exception e) {
			throw new WDKException("时间单位[" + unit + "]不正确");
		}
		if (u < 1 || u > FIELDS.length) {
			throw new WDKException("时间单位[" + unit + "]不正确");
		}
		SimpleDateFormat fm = new SimpleDateFormat(WDKConstant.FORMAT_date);
		fm.setLenient(false);
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(fm.parse(datetime));
			c.add(FIELDS[u - 1], Integer.parseInt(amount.trim()));
			return fm.format(c.getTime());
		} catch (Exception e) {
			throw new WDKException("时间[" + datetime + "]或数量[" + amount + "]不正确", e);
		}
	}
}
