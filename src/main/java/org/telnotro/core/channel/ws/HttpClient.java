/*
 * Posts a SOAP 1.1 envelope to an HTTP endpoint and returns the response body as a string with
 * HTML entities unescaped. main builds a sample envelope whose instr element carries a wdk message
 * in CDATA and sends it. send opens a new client per call and shuts its connection manager down
 * afterwards. It returns an empty string when the request fails.
 */
package org.telnotro.core.channel.ws;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpClient {
	public static void main(String[] args) {
		StringBuffer sb = new StringBuffer();
		
        sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"");
        sb.append("    xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"");
        sb.append("    xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:chan=\"http://channel.telnotro.org\">");
        sb.append("  <soapenv:Header />");
        sb.append("  <soapenv:Body>");
        sb.append("     <chan:process>");
        sb.append("        <chan:instr>");
        // CDATA keeps the inner wdk markup as plain text content of the instr element instead of
        // child XML elements.
        sb.append("				<![CDATA[");
        sb.append("	        		<wdk><route method=\"ws.todo.add\" appcode=\"发起方的应用标识\" verifycode=\"发起方验证密码串\"/>");
        sb.append("	<data label=\"服务报文\">");
        sb.append("		<appcode label=\"必填，来源应用系统标识\">oa</appcode>");
        sb.append("		<todoid label=\"必填，待办在来源系统中的待办ID\">todo1001</todoid>");
        sb.append("		<todotype label=\"允许为空，待办类型\">01</todotype>");
        sb.append("		<flowname label=\"允许为空，流程名称\">flowname11</flowname>");
        sb.append("		<flowtype label=\"允许为空，流程类型\">flowtype22</flowtype>");
        sb.append("		<nodename label=\"允许为空，当前环节名称\">nodename22</nodename>");
        sb.append("		<title label=\"必填，待办任务标题\">title3333</title>");
        sb.append("		<tasksummary label=\"允许为空，任务摘要\">tasksummary111</tasksummary>");
        sb.append("		<userid label=\"必填，处理人ID\">userid222</userid>");
        sb.append("		<tasktime label=\"必填，任务送达时间\">tasktime223213</tasktime>");
        sb.append("		<preusername label=\"允许为空，上一环节任务处理人名称\">preusername213123</preusername>");
        sb.append("		<relativepath label=\"必填，待办办理界面相对路径\">relativepath21321</relativepath>");
        sb.append("		<expirestime label=\"允许为空，待办任务逾期时间\">expirestime213</expirestime>");
        sb.append("		<warningtime label=\"允许为空，待办任务预警时间\">warningtime213213</warningtime>");
        sb.append("		<emergency label=\"允许为空，紧急程度\">emergency22</emergency>");
        sb.append("		<remark	label=\"允许为空，备注\">remark2131</remark>");
        sb.append("		<extraparam label=\"允许为空，自定义参数\">extraparam213</extraparam>");
        sb.append("	</data></wdk>");
        sb.append("				]]>");
        sb.append("			</chan:instr>");
        sb.append("      </chan:process>");
        sb.append("   </soapenv:Body>");
        sb.append("</soapenv:Envelope>");
        
		
		String endpoint = "http://localhost:8080/tieg/services/WSChannel?wsdl";

		// The constructor only stores the envelope and URL; nothing goes over the network until
		// send.
		HttpClient hc = new HttpClient(sb.toString(), endpoint);
		
		String res = hc.send();
		
		System.out.println("返回结果："+res);
	}
	
    private String soapRequestData = ""; // xml请求字符串
    private String endpoint = ""; // 地址.axis服务地址

    public HttpClient(String soapRequestData, String endpointurl) {
        this.soapRequestData = soapRequestData;
        this.endpoint = endpointurl;
    }

    public String send() {
        // DefaultHttpClient是httpclient里的，标准的客户端实现类
        DefaultHttpClient httpClient = new DefaultHttpClient();
        String res = "";
        // 创建httppost
        HttpPost httppost = new HttpPost(endpoint);
        try {
            // 建立一个请求实体，这个用来装你的请求参数的。
            HttpEntity re = new StringEntity(soapRequestData, "UTF-8");
            httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
            // SOAP 1.1 over HTTP carries a SOAPAction header; here it is sent with an empty value.
            httppost.setHeader("SOAPAction", "");
            httppost.setEntity(re);
            // 执行post方法
            HttpResponse response = httpClient.execute(httppost);
            // Prints the request body again; StringEntity can be read more than once.
            System.out.println(EntityUtils.toString(httppost.getEntity()));
            
            res = EntityUtils.toString(response.getEntity());
            // Turns entities such as &lt; in the response back into characters, so an escaped
            // inner wdk message reads as markup.
            res = StringEscapeUtils.unescapeHtml(res);
            
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 释放资源
            httpClient.getConnectionManager().shutdown();
        }

        // Stays "" when any of the caught exceptions occurred, since res is only assigned after a
        // successful execute.
        return res;
    }

}
