/*
 * Serves a wdk request by passing the whole message to the Spring BaseWS bean named by the route's
 * method attribute. It wraps the returned text in a data element after the echoed route. Failures
 * are wrapped in WDKException and rethrown.
 */
package org.telnotro.core.channel.ws;

import org.w3c.dom.Node;
import org.telnotro.core.base.BaseWS;
import org.telnotro.core.bean.WDKException;
import org.telnotro.core.bean.WDKLogger;
import org.telnotro.core.spring.SpringContext;
import org.telnotro.core.util.uXmlParse;

public class WSProcess {
	public static WDKLogger logger = new WDKLogger(WSProcess.class.getName());
	
	public String process(String instr) {
		String outstr = instr;
		try {
			Node root = uXmlParse.loadxmlString(instr);

	        Node node_route =  uXmlParse.findNode(root, "/wdk/route");
	        String method = uXmlParse.findAttributeValue(node_route, "method");
			
			// The method attribute must be a Spring bean name whose bean implements BaseWS, or the
			// lookup or cast fails into the catch below.
			BaseWS ws = (BaseWS)SpringContext.getBean(method);
			//处理业务逻辑
			String result = ws.process(instr);
			//组成输出报文
			
			StringBuffer sb = new StringBuffer();
			sb.append("<wdk>");
			
			sb.append(uXmlParse.getNodeOuterXml(node_route, false));
			
			sb.append("<data>");
			sb.append(result);
			sb.append("</data>");
			
			sb.append("</wdk>");

			outstr = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			//失败交给调用方（WebService 返回 Fault）
			throw new WDKException("WebService处理失败", e);
		}
		
		return outstr;
	}
	

}
