/*
 * Produces random digit, letter and two-byte GBK character strings, and issues and verifies
 * expiring codes. encodeDynaCode puts a code and an expiry minute stamp into a small object
 * literal and encrypts it with uDes under a key from getRandomKey. dynaCheck derives the same key
 * from the code, then decrypts and parses the payload. It accepts only when the embedded code
 * equals the given one and the current minute stamp has not passed the expiry. The two pools are
 * shared static lists that are reordered in place, which is why the methods using them are
 * synchronized.
 */
package org.telnotro.core.util;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

import net.sf.json.JSONObject;

import org.telnotro.WDK;

public class uRandom {
	private static List<String> list_number=new ArrayList<String>();
	private static List<String> list_char=new ArrayList<String>();		
	
	static{	
		//-------------------- 随机数 --------------------		
		for(int i=0;i<10;i++){
			// Ten entries, the digits "0" to "9".
			list_number.add(Integer.toString(i));
		}
		
		//-------------------- 随机字符 --------------------		
		for(int i=65;i<=90;i++){
			list_char.add(Character.toString((char) i));
		}
		for(int i=97;i<=122;i++){
			list_char.add(Character.toString((char) i));
		}	
	}//end static		
	
	//-------------------- 随机数 --------------------		
	
	public static synchronized String getRandom_number(int nLen){
        // Shuffling and then taking a prefix means no digit repeats. For example, nLen 4 can give
        // "3817", nLen 0 or less gives "", and nLen above 10 throws IndexOutOfBoundsException.
        Collections.shuffle(list_number);
        String ret = "";
        for (int i = 0; i < nLen; i++) {
        	ret += list_number.get(i);
        }
		
		return ret;
	}	
	//-------------------- 随机字符 --------------------	
	public static synchronized String getRandom_char(int nLen){		
        // Same scheme as the digits: the letters are distinct, and nLen above 52 throws
        // IndexOutOfBoundsException.
        Collections.shuffle(list_char);
        String ret = "";
        for (int i = 0; i <nLen ; i++) {
        	ret += list_char.get(i);
        }
		return ret;
	}
	
	//-------------------- 随机词语 --------------------	
	public static String getRandom_word(int nLen){
		String ret="";
		
		for(int i=0;i<nLen;i++){
			String str = null;
			 int hightPos,lowPos; // 定义高低位
			 Random random = new Random();
			 // The high byte falls in 176..214 and the low byte in 161..253. Values above 127 turn
			 // into negative bytes with the same bit pattern.
			 hightPos = (176 + Math.abs(random.nextInt(39)));//获取高位值
			 lowPos = (161 + Math.abs(random.nextInt(93)));//获取低位值
			 byte[] b = new byte[2];
			 b[0] = (new Integer(hightPos).byteValue());
			 b[1] = (new Integer(lowPos).byteValue());
			 try {
				// Charset lookup ignores case. If decoding throws, str stays null and the text
				// "null" is appended.
				str= new String(b, "GBk");//转成中文
			} catch (UnsupportedEncodingException ex) {
			    ex.printStackTrace();
			}
			 ret+=str;
			 
		}
		return ret;
	}
	
	
	//-------------------- 动态验证码 --------------------	
	/**
	 * 动态验证码校验
	 * @param code 验证码
	 * @param pawd 密文
	 */
	public static boolean dynaCheck(String code,String pawd){		
		boolean isSuccess=false;	
		
		try{
			// The key depends on code, so a token decrypts correctly only with the code it was
			// issued for. A wrong pairing or damaged text throws and ends in false.
			String keystr=uDes.Decrypt(pawd, uDes.hex2byte(getRandomKey(code)));
			JSONObject jo=JSONObject.fromObject(keystr);
			String c_code=jo.optString("code");//code为唯一标识，这里可以适用account_id、email或者mobile等			
			// optString gives "" for a missing field, and parseLong("") then throws, which also
			// leads to false.
			String c_expire_str=jo.optString("expire");
			
			Long c_expire=Long.parseLong(c_expire_str);
			// Stamps in the yyyyMMddHHmm format are fixed-width digit strings, so their numeric
			// order matches time order, and comparing them as longs is valid.
			Long nDate=Long.parseLong(WDK.getDateTimeByFormat("yyyyMMddHHmm"));
			System.out.println("c_code="+c_code);
			System.out.println("c_expire="+c_expire); 
			System.out.println("nDate="+nDate); 
			//数据安全校验
			if(nDate<=c_expire && code.equals(c_code)){
				isSuccess=true;
			}else{
				isSuccess=false;
			}			
		}catch(Exception e){
			e.printStackTrace();
			isSuccess=false;
		}		
		return isSuccess;
	}
		
	
	/**
	 * @param expire_minutes 过期的分钟数
	 */
	public static String encodeDynaCode(String code,int expire_minutes){
		return encodeDynaCode(code, getRandomKey(code), expire_minutes);		
	}	
	
	private static String encodeDynaCode(String code,String key,int expire_minutes){
		// The expiry is now plus expire_minutes, with the seconds cut off by the minute format.
		// Issued at 10:07:50 with 5 minutes, it stamps 10:12, so checks pass until 10:12:59. The
		// 60000L keeps the multiplication in long.
		Long nDate=Long.parseLong(new SimpleDateFormat("yyyyMMddHHmm").format(new Date(System.currentTimeMillis()+expire_minutes*60000L)));
		
		StringBuffer sb=new StringBuffer();
		sb.append("{");
		// The payload uses single-quoted values and unquoted keys. dynaCheck reads it back through
		// JSONObject.fromObject.
		sb.append("\tcode:'"+code+"'");
		sb.append("\t,expire:'"+nDate+"'");
		sb.append("}");
		String keystr=uDes.Encrypt(sb.toString(), uDes.hex2byte(key));
		
		return keystr;
	}
	
	
	//密钥：配置项 cfg.dynakey，未配置时为本次运行的随机值（重启后已发出的验证码失效）
	private static final String RUN_KEY = WDK.getUUID();
	
	private static String getRandomKey(String code){
		String secret=WDK.getProperties("cfg.dynakey");
		// The key is the first 16 characters of uMD5.MD5 applied to the secret followed by the
		// code, and it is passed to uDes.hex2byte by both the encode and the check.
		String strKey=uMD5.MD5((uString.isBlank(secret)?RUN_KEY:secret)+code).substring(0, 16);
		return strKey;
	}
	
	
	/**
	 * Round trip demo: issue a 5-minute code for one id, then check it at once.
	 */
	public static void main(String[] args) {
		String account_id="demo_user";
		String keystr=encodeDynaCode(account_id, 5);
		
		System.out.println("keystr:"+keystr);

		boolean isCheck=dynaCheck(account_id, keystr);
		System.out.println("是否通过："+isCheck);		
	}	
}
