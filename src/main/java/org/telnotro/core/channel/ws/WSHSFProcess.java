/*
 * Serves a wdk request by calling a named service method with arguments taken from a JSON data
 * body. It then replies with the original route element and the service result in a data element.
 * Any exception yields a failure result wrapped in wdk and data, without a route.
 */
package org.telnotro.core.channel.ws;

import java.util.Iterator;

import net.sf.json.JSONObject;

import org.w3c.dom.Node;
import org.telnotro.WDK;
import org.telnotro.core.bean.ServiceResultBean;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.env.context.ServiceContext;
import org.telnotro.core.util.uXmlParse;

public class WSHSFProcess {
	public static WDKLogger logger = new WDKLogger(WSHSFProcess.class.getName());
	
	public String process(String instr) {
		String outstr = instr;
		try {
			Node root = uXmlParse.loadxmlString(instr);

	        Node node_route =  uXmlParse.findNode(root, "/wdk/route");
	        String method = uXmlParse.findAttributeValue(node_route, "method");
	        //解析方法
	        //取服务名
	        String srv_name = method.substring(0, method.lastIndexOf("."));
	        String srv_method = method.substring(method.lastIndexOf(".")+1, method.length());

	        Node node_data =  uXmlParse.findNode(root, "/wdk/data");
	        String strData = node_data.getTextContent();

	        JSONObject jdata = JSONObject.fromObject(strData);
	        
	        // Arguments are positional: the JSON values go in the order keys() returns them, and
	        // the key names are dropped.
	        Object[] srv_params = new Object[jdata.keySet().size()];
	        
	        int npos = 0;
	        
	        Iterator<String> it = jdata.keys();
	        while(it.hasNext()){
	          String key=it.next();
	          Object value=jdata.opt(key);
	          srv_params[npos] = value;
	          npos++;
	        }
	        
			//调用服务
			ServiceResultBean srb = WDK.call_service(new ServiceContext(WDK.getUUID()), srv_name, srv_method, srv_params);
			//组成输出报文
			
			StringBuffer sb = new StringBuffer();
			sb.append("<wdk>");
			
			sb.append(uXmlParse.getNodeOuterXml(node_route, false));
			
			sb.append("<data>");
			sb.append(srb.toString());
			sb.append("</data>");
			
			sb.append("</wdk>");

			outstr = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			//失败时输出失败的服务结果
			ServiceResultBean srb = new ServiceResultBean();
			srb.setFailure();
			srb.setDesc("服务执行失败");
			// Failure reply has no route element, only the result data.
			outstr = "<wdk><data>" + srb.toString() + "</data></wdk>";
		}
		
		return outstr;
	}
	

}
