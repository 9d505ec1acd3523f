/*
 * Calls the web service operation "process" through Axis with a single string parameter, the wdk
 * message built by WSProtocol. The static helpers wrap a method name and data body with
 * WSProtocol.getWSProtocol, send through a new WSClient, and print both messages. callWS4HSF also
 * parses the reply's /wdk/data text into a ServiceResultBean. localsend skips the network: it
 * hands the message straight to the Spring bean named by its route method.
 */
package org.telnotro.core.channel.ws;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.w3c.dom.Node;
import org.telnotro.core.base.BaseWS;
import org.telnotro.core.bean.ServiceResultBean;
import org.telnotro.core.spring.SpringContext;
import org.telnotro.core.util.uXmlParse;

public class WSClient {
	public String endpoint;
	public String namespace;
	public String method;
	public String message;
	
	/**
	 * Demo: queries a local endpoint with a JSON object inside a data element and prints the
	 * parsed result.
	 */
	public static void main(String[] args) throws Exception {
		String wsaddr = "http://localhost:8080/eap_imp/services/ws4hsf?wsdl";
		String method = "service.crm.mkt.salermonthreport.queryLine";
		
		StringBuffer sb = new StringBuffer();
		sb.append("		<data>");
		sb.append("		{");
		sb.append("			manager_uuid:\"00000000000000000000000000000001\"");
		sb.append("		}");
		sb.append("		</data>");
        
    	ServiceResultBean srb = callWS4HSF(wsaddr, method, sb.toString());
    	System.out.println(srb.toString());
	}
	
	//接口需要
	public static ServiceResultBean callWS4HSF(String wsaddr, String method, String instr) throws Exception {
        String ws_namespace = "http://channel.core.telnotro.org";
    	String ws_method = "process";
    	
    	String message = WSProtocol.getWSProtocol(method, instr);
    	
        System.out.println("输入报文："+message);
        
        String res = new WSClient(wsaddr, ws_namespace, ws_method, message).send();
        System.out.println("输出报文："+res);
        
        Node root = uXmlParse.loadxmlString(res);

        Node node_data =  uXmlParse.findNode(root, "/wdk/data");

        // getTextContent returns the concatenated text inside data, so the JSON-like body is taken
        // without its element tags.
        String strData = node_data.getTextContent();

        ServiceResultBean srb = new ServiceResultBean();
        srb.parseString(strData);
        return srb;
	}
	
	/**
	 * Same request as callWS4HSF but returns the raw reply string without parsing it.
	 */
	public static String callWS(String wsaddr, String method, String instr) throws Exception {
        String ws_namespace = "http://channel.core.telnotro.org";
    	String ws_method = "process";
    	
    	String message = WSProtocol.getWSProtocol(method, instr);

        System.out.println("输入报文："+message);

        String res = new WSClient(wsaddr, ws_namespace, ws_method, message).send();
        System.out.println("输出报文："+res);
        return res;
	}
	
	/**
	 * Demo request with a fixed "ws.eap" route and an XML dataset body.
	 */
	public static String callWS() throws Exception {
		String endpoint = "http://localhost:8080/eap/services/WSChannel?wsdl";
		String namespace = "http://channel.core.telnotro.org";
		String method = "process";
		
		StringBuffer sb = new StringBuffer();
		sb.append("<DATASET>");
		sb.append("		<DATASTATUS><![CDATA[1]]></DATASTATUS>");
		sb.append("		<DATA>");
		sb.append("			<USERNAME><![CDATA[username_value]]></USERNAME>");
		sb.append("			<LOGINNAME><![CDATA[login_value]]></LOGINNAME>");
		sb.append("			<INTEREMAIL><![CDATA[interemail_value]]></INTEREMAIL>");
		sb.append("			<INTRAEMAIL><![CDATA[intraemail_value]]></INTRAEMAIL>");
		sb.append("			<PASSWORD><![CDATA[password_value]]></PASSWORD>");
		sb.append("			<PUSHTIME><![CDATA[pushtime_value]]></PUSHTIME>");
		sb.append("		</DATA>");
		sb.append("</DATASET>");
        
    	String message = WSProtocol.getWSProtocol("ws.eap", sb.toString());

        System.out.println("输入报文："+message);

        String res = new WSClient(endpoint, namespace, method, message).send();
        System.out.println("输出报文："+res);
        return res;
	}
	
	public WSClient(String endpoint, String namespace, String method, String message) {
		this.endpoint = endpoint;
		this.namespace = namespace;
		this.method = method;
		this.message = message;
	}
	
	/**
	 * Builds a dynamic Axis call: one IN parameter named instr of type xsd:string and an
	 * xsd:string return. It invokes it with the stored message.
	 */
	public String send() throws Exception {
		String res = "";
		try {
			Service service = new Service();
			Call call = (Call) service.createCall();
			call.setTargetEndpointAddress(new URL(endpoint));
			call.setOperation(method);
			// The operation QName is made from the endpoint URL and the method name.
			call.setOperationName(new QName(endpoint, method));
			call.addParameter("instr", Constants.XSD_STRING, ParameterMode.IN);// 接口的参数
			call.setReturnType(XMLType.XSD_STRING);// 设置返回类型
			// The argument array must match the single parameter added above.
			res = (String) call.invoke(new Object[] {message});//输出报文
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// Each handler prints the stack trace and rethrows the same exception, so callers
			// still see the failure.
			throw e;
		} catch (RemoteException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return res;
	}
	
    /**
     * Requires message to be a wdk document with a route element; its method attribute must name a
     * Spring bean implementing BaseWS.
     */
    public String localsend() throws Exception {
        String res = "";
      
        Node root = uXmlParse.loadxmlString(message);

        Node node_route =  uXmlParse.findNode(root, "/wdk/route");
        String method = uXmlParse.findAttributeValue(node_route, "method");
        
        //处理业务逻辑

        BaseWS ws = (BaseWS)SpringContext.getBean(method);
        res = ws.process(message);
        
        return res;
    }
    
}
