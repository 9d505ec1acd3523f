/*
 * Fills a Word document template through JACOB COM automation and FreeMarker, then saves the
 * result under a new path. init starts one hidden Word process, kept in static fields, and must
 * run before makeFromTemplate. release quits Word and releases the COM thread afterwards. For each
 * bookmark named in the formatter, makeFromTemplate either renders the bookmark's own text as a
 * template against the whole data object, or splits the bookmark's table cell into one row per
 * array element and renders the cell text once per element.
 */
package org.telnotro.core.util;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import freemarker.cache.StringTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 
 * word模板操作类。
 */
public class uWordUtil{
	/**
	 * Shared by every caller in the JVM; null means Word is not running, which is how init and
	 * release decide whether to start or quit it.
	 */
	public static ActiveXComponent word = null;
	public static Dispatch documents = null;
	public static void init(){
		// Initialises COM for the calling thread on every call, even when Word already runs;
		// release ends with the matching ComThread.Release.
		ComThread.InitSTA();
		if(word==null){
			word = new ActiveXComponent("Word.Application");
			word.setProperty("Visible", new Variant(false));   //後台執行

		    // Cached so makeFromTemplate can open templates without looking up the collection each
		    // time.
		    documents = word.getProperty("Documents").toDispatch() ;
		}
	}

	
	/**
	 * Quits Word only if it was started and clears the field so a later init starts a fresh one;
	 * the COM thread is released in either case.
	 */
	public static void release(){
		if(word!=null){
			Dispatch.call(word, "Quit");
		    word = null ;
		}
		ComThread.Release();
	}
	/**
	 * @param filename - 模板文件地址
	 * @param outFilename 最后生成的文件路径
	 * @param data 数据语句
	 * @param formatter 以书签名为键，值的格式如下所示
	 * 
	 * {
				    "book-mark-name": {
				        type: "normal" 或 "cell",
				        key: "data中对应数组的键（cell类型使用）"
				    }
			}	 
	 * 
	 * */
	
	@SuppressWarnings("deprecation")
	public static void makeFromTemplate(String filename,String outFilename,JSONObject data,JSONObject formatter) 
			throws Exception{
		// Declared outside the try so the finally block can close the document without saving even
		// when filling fails, which leaves the template file unchanged.
		Dispatch doc = null;
	    try {
	    	/**
	    	 * 读取文件，指定要插入数据的位置
	    	 * 1.普通插入方法：用书签
	    	 * 2.单元格：用光标选中
	    	 */
	         doc = Dispatch.call(documents, "Open", filename)
	        		 .toDispatch();
	         
	         
	         
	         Dispatch bookmarks=Dispatch.get(doc, "Bookmarks").toDispatch();
	         Dispatch app=Dispatch.get(doc, "Application").toDispatch();
	         // Each formatter key must be a bookmark in the template; if it is not, the Item call
	         // throws and the whole generation fails.
	         Iterator<String> iter=formatter.keySet().iterator();
	         while(iter.hasNext()){
	        	 String bookmarkname=iter.next();
	         Dispatch bookmark=Dispatch.call(bookmarks, "Item", bookmarkname)
	        		 .toDispatch();
	         JSONObject format=formatter.optJSONObject(bookmarkname);
	         // The bookmark's current text is itself the template; in the sample run, a bookmark
	         // holding ${khjhqk.czkh} would become 12.
	         if("normal".equalsIgnoreCase(format.optString("type"))){
	         Dispatch range=Dispatch.get(bookmark, "Range").toDispatch();
	     	 String text=Dispatch.get(range, "Text").toString();
	         Configuration cfg=new Configuration(Configuration.VERSION_2_3_22);
	         // Classic compatibility makes missing values render as empty text instead of raising
	         // a template error.
	         cfg.setClassicCompatible(true);
	         StringTemplateLoader stringLoader=new StringTemplateLoader();
	         stringLoader.putTemplate(bookmarkname, text);
	         cfg.setTemplateLoader(stringLoader);
	         Template temp=cfg.getTemplate(bookmarkname, "utf-8");
	         Writer out=new StringWriter();
	         temp.process(data, out);
	         out.flush();
	     	 Dispatch.put(range, "Text",out.toString());
	         }else if("cell".equalsIgnoreCase(format.optString("type"))){
	         String key=format.optString("key");
	         JSONArray ja=data.optJSONArray(key);
	         Dispatch selection=Dispatch.get(app, "Selection").toDispatch();
	         // Moves the shared selection to the bookmark so that Cells below refers to the table
	         // cell it lies in.
	         Dispatch.call(selection, "Goto", -1,0,0,bookmarkname).toDispatch();
	         Dispatch range=Dispatch.call(selection, "Range").toDispatch();
	         String text=Dispatch.get(range, "Text").toString();
	         // The cell is emptied before the array is checked, so a missing or empty array leaves
	         // a blank cell.
	         Dispatch.put(range, "Text", "");
	         //把标签清空
	         if(ja!=null&&ja.size()!=0){
	         Configuration cfg=new Configuration(Configuration.VERSION_2_3_22);
	         cfg.setClassicCompatible(true);
	         StringTemplateLoader stringLoader=new StringTemplateLoader();
	         stringLoader.putTemplate(bookmarkname, text);
	         cfg.setTemplateLoader(stringLoader);
	         Template temp=cfg.getTemplate(bookmarkname, "utf-8");
	         Dispatch cells=Dispatch.get(selection, "Cells").toDispatch();
	         // Splits into as many rows as elements and one column; two elements, as in the sample
	         // run, give two stacked cells.
	         Dispatch.call(cells, "Split", ja.size(), 1, true);
	         Dispatch cells2=Dispatch.get(selection, "Cells").toDispatch();
	         System.out.println(Dispatch.get(cells2, "Count").toString());
	         ArrayList<Dispatch> celllist=new ArrayList<Dispatch>();
	         // Collects the cells in order; COM Item indexes start at 1, hence m+1.
	         for(int m=0;m<Integer.parseInt(Dispatch.get(cells2, "Count").toString());m++){
	        	 celllist.add(Dispatch.call(cells2, "Item", new Variant(m+1)).toDispatch());
	         }
	         // If the split produced fewer cells than elements, celllist.get throws and the outer
	         // catch reports it.
	         for(int m=0;m<ja.size();m++){
	        	try{ 
	        	 Dispatch c=celllist.get(m);
	        	 Dispatch r=Dispatch.get(c, "Range").toDispatch();
	        	 Writer out=new StringWriter();
	        	 // Each array element is the data model, so the cell template refers to element
	        	 // fields directly; ${xh} gives 1, then 2.
	        	 temp.process(ja.opt(m), out);
	        	 out.flush();
	         	 Dispatch.put(r, "Text",out.toString());
	        	}catch(Exception e){
	        		throw e;
	        	}
	         }
	         
	         
	         }
	         }
	         }
	         
	         // Saves the document Word currently has active, which is the one opened above, to
	         // outFilename.
	         Dispatch.call(Dispatch.call(word, "WordBasic").getDispatch(), "FileSaveAs", outFilename);
	    } catch (Exception e) {
	       e.printStackTrace();
	       // Wraps any failure with the full input data so the caller can see what was being
	       // rendered.
	       throw new Exception("生成WORD失败:"+e.getMessage()+"\n输入数据："+data.toString());
	    }finally{
	         if(doc!=null){
	        	 Dispatch.call(doc, "Close",new Variant(false));
	        	 
	         }
	    }
	}
	

	/**
	 * Sample run with one normal bookmark and one cell bookmark fed by a two-element array; init
	 * and release bracket the call.
	 */
	public static void main(String[] args) throws Exception {
		String filename = "C:\\Users\\user\\Desktop\\客户经理月度分析.doc";
		String nfilename = "C:\\Users\\user\\Desktop\\客户经理月度分析_new.doc";
		Map<String,Object> root=new HashMap<String,Object>();
		
		Map<String,Object> khjhqk=new HashMap<String,Object>();
		khjhqk.put("czkh",12);
		khjhqk.put("zcjykh",23);
		khjhqk.put("jhkh",32);
		khjhqk.put("jhzjkh",223);
		khjhqk.put("wjhkh",234);
		khjhqk.put("wjhzjkh",654);
		root.put("khjhqk", khjhqk);
		
		ArrayList<Object> lsjggz_zysjes=new ArrayList<Object>();
		Map<String,Object> lsjggz_zysj=new HashMap<String,Object>();
		lsjggz_zysj.put("xh", 1);
		lsjggz_zysj.put("jygg",23);
		lsjggz_zysj.put("pfj",32);
		lsjggz_zysj.put("zgj",223);
		lsjggz_zysj.put("zdj",234);
		lsjggz_zysj.put("pjj",654);
		lsjggz_zysj.put("sqjj",654);
		lsjggz_zysj.put("cj",654);
		lsjggz_zysjes.add(lsjggz_zysj);
		Map<String,Object> lsjggz_zysj2=new HashMap<String,Object>();
		lsjggz_zysj2.put("xh", 2);
		lsjggz_zysj2.put("jygg",23);
		lsjggz_zysj2.put("pfj",32);
		lsjggz_zysj2.put("zgj",223);
		lsjggz_zysj2.put("zdj",234);
		lsjggz_zysj2.put("pjj",654);
		lsjggz_zysj2.put("sqjj",654);
		lsjggz_zysj2.put("cj",654);
		lsjggz_zysjes.add(lsjggz_zysj2);
		root.put("lsjggz_zysj", lsjggz_zysjes);
		
		
		JSONObject df=new JSONObject();
		
		JSONObject js_lsjggz_zysj_xh=new JSONObject();
		js_lsjggz_zysj_xh.put("type", "cell");
		js_lsjggz_zysj_xh.put("key", "lsjggz_zysj");
		
		df.put("lsjggz_zysj_xh", js_lsjggz_zysj_xh);
		
		JSONObject df_khjhqk=new JSONObject();
		df_khjhqk.put("type", "normal");
		df_khjhqk.put("key", "");
		df.put("khjhqk", df_khjhqk);
		
		try {
			init();
			makeFromTemplate(filename, nfilename, JSONObject.fromObject(root), JSONObject.fromObject(df));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			release();
		}
	} 
}
