/*
 * Decimal arithmetic on numbers passed in and returned as strings, done with BigDecimal so the
 * digits are exact before rounding. Each of add, subtract, multiply and divide has a
 * three-argument form that delegates with half-up rounding, and a four-argument form that takes
 * any BigDecimal rounding mode. Blank operands and a negative scale raise WDKException before any
 * parsing. min and max fold over their varargs. compare orders by value when both sides are plain
 * decimals and falls back to string order otherwise.
 */
package org.telnotro.core.util;

import java.math.BigDecimal;
import java.util.regex.Pattern;

import org.telnotro.core.bean.WDKException;

/**
 * 数学运算
 */
public class uMath {

	//**************** 辅助方法 *************
	public static int min4IntArray(int[] arr){		
		// arr[0] is read first, so an empty array throws ArrayIndexOutOfBoundsException and a null
		// array throws NullPointerException.
		int nMin=arr[0];
		for(int i=0;i<arr.length;i++){
			if(nMin>arr[i])nMin=arr[i];
		}	
		return nMin;
	}

	//**************** 基本四则运算 *************

	/**
	 * 提供（相对）精确的加法运算，由scale参数指定精度，以后的数字四舍五入。
	 * 
	 * @param s1 加数
	 * @param s2 加数
	 * @param newScale 表示需要精确到小数点以后几位。
	 * @return 精确到小数点以后几位的和
	 */
	public static String add(String s1, String s2, int newScale){
		// For example, add("1.005", "0", 2) gives "1.01", because half-up rounds the 5 away from
		// zero.
		return add(s1, s2, newScale, BigDecimal.ROUND_HALF_UP);
	}
	
	public static String add(String s1, String s2, int newScale, int roundingMode) {
		if(uString.isBlank( s1 )||uString.isBlank( s2 )){
			throw new WDKException("加法运算数字不能为空");
		}
		
		if(newScale<0){
			throw new WDKException("保留小数位数[newScale]不能小于0");
		}		
	    // Text that passes the blank check but is not a decimal makes the BigDecimal constructor
	    // throw NumberFormatException.
	    BigDecimal b1 = new BigDecimal(s1);
	    BigDecimal b2 = new BigDecimal(s2);
	    // The exact sum is rounded only once, at setScale, so "0.1" plus "0.2" with scale 1 gives
	    // exactly "0.3".
	    return b1.add(b2).setScale(newScale, roundingMode).toString();
	}
	
	/**
	 * 提供（相对）精确的减法运算，由scale参数指定精度，以后的数字四舍五入。
	 * 
	 * @param s1 被减数
	 * @param s2 减数
	 * @param newScale 表示需要精确到小数点以后几位。
	 * @return 精确到小数点以后几位的差
	 */
	public static String subtract(String s1, String s2, int newScale){
		return subtract(s1, s2, newScale, BigDecimal.ROUND_HALF_UP);
	}
	
	public static String subtract(String s1, String s2, int newScale, int roundingMode) {
		if(uString.isBlank( s1 )||uString.isBlank( s2 )){
			throw new WDKException("减法运算数字不能为空");
		}
		
		if(newScale<0){
			throw new WDKException("保留小数位数[newScale]不能小于0");
		}				
	    BigDecimal b1 = new BigDecimal(s1);
	    BigDecimal b2 = new BigDecimal(s2);
	    // For example, "5" minus "7.125" at scale 2 is -2.125, which rounds half-up to "-2.13".
	    return b1.subtract(b2).setScale(newScale, roundingMode).toString();
	}
	
	/**
	 * 提供（相对）精确的乘法运算，由scale参数指定精度，以后的数字四舍五入。
	 * 
	 * @param s1 乘数
	 * @param s2 乘数
	 * @param newScale 表示需要精确到小数点以后几位。
	 * @return 精确到小数点以后几位的积
	 */
	public static String multiply(String s1, String s2, int newScale){
		return multiply(s1, s2, newScale, BigDecimal.ROUND_HALF_UP);
	}
	
	public static String multiply(String s1, String s2, int newScale, int roundingMode) {
		if(uString.isBlank( s1 )||uString.isBlank( s2 )){
			throw new WDKException("乘法运算数字不能为空");
		}
		
		if(newScale<0){
			throw new WDKException("保留小数位数[newScale]不能小于0");
		}				
	    BigDecimal b1 = new BigDecimal(s1);
	    BigDecimal b2 = new BigDecimal(s2);
	    // For example, "1.5" times "1.5" is 2.25, which gives "2.3" at scale 1.
	    return b1.multiply(b2).setScale(newScale, roundingMode).toString();
	}
	
	/**
	 * 提供（相对）精确的除法运算，当发生除不尽的情况时，由scale参数指 定精度，以后的数字四舍五入。
	 * 
	 * @param s1 被除数
	 * @param s2 除数
	 * @param newScale 表示需要精确到小数点以后几位。
	 * @return 精确到小数点以后几位的商
	 */
	public static String divide(String s1, String s2, int newScale){
		return divide(s1, s2, newScale, BigDecimal.ROUND_HALF_UP);
	}
	
	public static String divide(String s1, String s2, int newScale, int roundingMode) {
		if(uString.isBlank( s1 )||uString.isBlank( s2 )){
			throw new WDKException("除法运算数字不能为空");
		}
		
		// This compares text, so only the string "0" is caught here. Other spellings such as
		// "0.00" reach BigDecimal.divide, which throws ArithmeticException on a zero divisor.
		if ("0".equals(s2)) {
			throw new WDKException("被除数["+s2+"]不能为0");
		}
		
		if(newScale<0){
			throw new WDKException("保留小数位数[newScale]不能小于0");
		}		
	    BigDecimal b1 = new BigDecimal(s1);
	    BigDecimal b2 = new BigDecimal(s2);
		// The quotient is rounded directly to newScale, so "2" divided by "3" at scale 2 gives
		// "0.67", and a quotient that does not terminate cannot cause an exception.
		return b1.divide(b2, newScale, roundingMode).toString();
	}	
	
	public static String abs(String s) {
		if(uString.isBlank( s )){
			throw new WDKException( "取绝对值的数字不能为空" );
		}		
		
	    BigDecimal b = new BigDecimal(s);
		// The input's scale is kept, so "-1.50" gives "1.50".
		return b.abs().toString();
	}	
	
	
	public static String min(String ... args) {
		if(args==null||args.length==0){
			throw new WDKException("输入参数不允许为空");
		}
		
		// The first argument seeds the fold. On a numeric tie, BigDecimal.min returns the
		// receiver, which is the later argument, so min("2", "2.0") returns "2.0".
		BigDecimal min = null;
		for (String arg : args) {
			if(uString.isBlank(arg)){
				throw new WDKException("数字不能为空");
			}
			
			BigDecimal value = new BigDecimal(arg);
			if(min==null){
				min = value;
			}else{
				min = value.min(min);
			}
		}
		return min.toString();
	}
	
	
	public static String max(String ... args) {
		if(args==null||args.length==0){
			throw new WDKException("输入参数不允许为空");
		}
		
		// As in min, a tie keeps the later argument, so max("3.0", "3") returns "3".
		BigDecimal max = null;
		for (String arg : args) {
			if(uString.isBlank(arg)){
				throw new WDKException("数字不能为空");
			}
			
			BigDecimal value = new BigDecimal(arg);
			if(max==null){
				max = value;
			}else{
				max = value.max(max);
			}
		}
		return max.toString();
	}
	
	/**
	 * An optional leading minus, then digits, then an optional fraction with at least one digit.
	 * "+1", "1e3", ".5" and "1." do not match.
	 */
	private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

	/**
	 * 是否数字（可带负号和小数）
	 */
	public static boolean isNumber(String s) {
		// Surrounding spaces are trimmed first, so " 12 " counts as a number.
		return s != null && NUMBER.matcher(s.trim()).matches();
	}

	/**
	 * 比较：两边都是数字时按数值，否则按文字
	 */
	public static int compare(String s1, String s2) {
		if (isNumber(s1) && isNumber(s2)) {
			// Both sides are trimmed again because the BigDecimal constructor rejects spaces.
			// "2.0" against "2" compares equal and gives 0.
			return new BigDecimal(s1.trim()).compareTo(new BigDecimal(s2.trim()));
		}
		// When either side is not numeric, the comparison is by character, so "10" sorts before
		// "9a". A null s1 reaches compareTo and throws NullPointerException.
		return s1.compareTo(s2);
	}

}
