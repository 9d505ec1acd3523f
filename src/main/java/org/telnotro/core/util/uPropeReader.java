/*
 * Reads and writes .properties files at the classpath root. read and readAll load the named
 * resource as UTF-8, adding ".properties" when the name does not end in "properties". write
 * renders a map as key=value lines into a file in the directory the root resource resolves to.
 * Exceptions inside their try blocks are printed and not rethrown, so callers see "", null, an
 * empty map or false.
 */
package org.telnotro.core.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

public class uPropeReader {
	/**
	 * One logger is shared by all the static methods, which log every value they read at debug
	 * level.
	 */
	static uLogger logger = new uLogger(uPropeReader.class.getName());

	//-------------------- read --------------------
	public static String read(String filename,String key){		
		Properties p=null;
		try {				    
			// "db" becomes "db.properties". The check lacks the dot, so a name such as
			// "myproperties" is left unchanged.
			if(!filename.endsWith("properties"))filename+=".properties";
			// A missing resource gives a null stream, and the reader constructor then throws
			// before p is assigned. So a missing file yields "" below, while a missing key in an
			// existing file yields null.
			InputStreamReader in =new InputStreamReader(uPropeReader.class.getResourceAsStream("/"+filename),"UTF-8");		    
			p=new Properties();
			p.load(in);		
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		String value=(p!=null?p.getProperty(key):"");
		logger.debug("PropeReader read "+filename+"-"+key+":"+value);		
		return value;
	}
	
	public static HashMap<String,String> readAll(String filename){
		HashMap<String,String> map=new HashMap<String,String>();
		try{
			if(!filename.endsWith("properties"))filename+=".properties";
			InputStreamReader in =new InputStreamReader(uPropeReader.class.getResourceAsStream("/"+filename),"UTF-8");		    
			Properties p=new Properties();
			p.load(in);		
			Set keyset=p.keySet();
			for(Iterator it = keyset.iterator();it.hasNext();){
				String key=(String)it.next();
				String value=p.getProperty(key);
				map.put(key,value);
			}
		}catch(Exception e){
		    e.printStackTrace();
		}
		
		logger.debug("PropeReader readAll "+filename+":"+map.toString());		
		return map;
	}
	
	//-------------------- write --------------------	
	public static boolean write(String pName,HashMap map){
		boolean isok=false;
		StringBuffer sb=new StringBuffer(); 	
		try{
			// The root location comes back URL-encoded (a space appears as %20), so it is decoded
			// before being used as a file path.
			String routPathUnicode=uPropeReader.class.getResource("/").getPath();
			String routPath=URLDecoder.decode(routPathUnicode,"UTF-8");			 
		    Set keyset=map.keySet();
			for(Iterator it = keyset.iterator();it.hasNext();){
				String key=(String)it.next();
				// Each value is cast to String. Any other type throws ClassCastException, which
				// makes write return false. Keys and values are written without escaping.
				String value=(String)map.get(key);
				sb.append(key+"="+value+"\n");
			}		
			String filename=routPath+File.separator+pName+".properties";
			// FileWriter replaces the whole file, so keys not present in map are dropped from it.
			BufferedWriter output = new BufferedWriter(new FileWriter(filename));  
			output.write(sb.toString());  
			output.close(); 
			isok=true;
		}catch(Exception e){
			e.printStackTrace();
			isok=false;
		}
		return isok;
	}

	
	public static void main(String[] args) {
		System.out.println(read("db", "logfile"));
	}	
	
}
