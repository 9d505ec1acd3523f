/*
 * Builds an http URL from host, port and path, sends a GET or body-carrying request through
 * HttpURLConnection, and returns the response text with line breaks removed. The public entry
 * points all funnel into invokeHttpRequest. That method validates its arguments, fills in
 * defaults, applies headers, then reads either the normal or the error stream. Transport failures
 * are printed and swallowed, so callers see a possibly empty string rather than an exception.
 * signature is a separate helper that produces a Base64 HmacSHA1 digest of a string.
 */
package org.telnotro.core.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;



/**
 * http 请求 基本封装类
 */
public class uHttp {
	
	public static void main(String[] args){
		String aaa = uHttp.invokeHttpGetRequest("www.baidu.com", 80, "", null);
		System.out.println(aaa);
	}

	/**
	 * 封装POST请求
	 */
	public static String invokeHttpPostRequest(String ipAddress, int port,String body, String servicePath, Map<String, String> requestProperty){
		// Fixes the method to POST; every other argument is passed through unchanged.
		return invokeHttpRequest(ipAddress, port, body, "POST", servicePath, requestProperty);
	}
	/**
	 * 封装Get请求
	 */
	public static String invokeHttpGetRequest(String ipAddress, int port, String servicePath, Map<String, String> requestProperty) {
		// Sends an empty body because GET requests never write one.
		return invokeHttpRequest(ipAddress, port, "", "GET", servicePath, requestProperty);
	}
	
	/**
	 * 封装POST或GET请求发送与获取
	 * @param ipAddress ip地址
	 * @param port 端口
	 * @param body 访问报文[*仅限POST请求]
	 * @param requestType 请求类型POST 或 GET
	 * @param servicePath 请求路径
	 * @param requestProperty 请求属性
	 */
	public static String invokeHttpRequest(String ipAddress, int port, String body, String requestType, String servicePath, Map<String, String> requestProperty) {
		// This check runs outside the try block, so a blank host reaches the caller as an
		// exception rather than being logged and swallowed.
		if (uString.isBlank(ipAddress))
			throw new RuntimeException("主机名不能为空！");
		// A port of 0 means "use the default", so the request goes to port 80.
		if (port == 0)
			port = 80;
		// A blank method falls back to POST, which means the body is written below.
		if (uString.isBlank(requestType))
			requestType = "POST";
		// Only null is rejected here; an empty path is still allowed, and getURL turns it into
		// "/".
		if (servicePath == null)
			throw new RuntimeException("服务路径不能为空！");
		PrintWriter out = null;
		BufferedReader in = null;
		StringBuffer result = new StringBuffer();
		try {
			URL realUrl = new URL(getURL(ipAddress, port, servicePath)); //URL
			HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection(); //设置URL连接
			conn.setRequestMethod(requestType); //设置请求类型
			// Every map entry becomes a request header, and all of them are set before the
			// connection is opened.
			if (requestProperty != null && requestProperty.size() > 0) {
				Iterator<String> it = requestProperty.keySet().iterator();
				while(it.hasNext()){
					String key = it.next();
					conn.setRequestProperty(key,requestProperty.get(key));
				}
			}
			// Any method other than GET (compared case-insensitively) takes the output branch;
			// getOutputStream opens the connection itself, so only the GET branch calls connect().
			if(!"GET".equals(requestType.toUpperCase())){ //不是GET请求方式
				conn.setDoOutput(true);
				conn.setDoInput(true);
				out = new PrintWriter(conn.getOutputStream());
				out.print(body);
				out.flush();
			}else{ //GET
				conn.connect();
			}
			//get result
			System.out.println(conn.getResponseCode());
			// An error status (400 and up) is read from the error stream, any other from the input stream.
			if(conn.getResponseCode()>=400){
				in = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
			}else{
				in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			}
			String line;
			// readLine strips line terminators, so the lines are joined with no separator; for
			// example, a response of "a\nb" comes back as "ab".
			while ((line = in.readLine()) != null) {
				result.append(line);
			}
		}catch (Exception e) {
			// After a failure the caller gets whatever had been read so far, often an empty
			// string.
			System.out.println("发送 " + requestType + "请求出现异常" + e);
			e.printStackTrace();
		}finally {
			try{
				if (out != null)
					out.close();
				if (in != null)
					in.close();
			}catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return result.toString();
	}
	/**
	 * 封装URL
	 */
	private static String getURL(String ipAddress, int port, String servicePath) {
		StringBuffer sb = new StringBuffer();
		sb.append("http://").append(ipAddress).append(":").append(port);
		if (!servicePath.startsWith("/"))
			sb.append("/");
		sb.append(servicePath);
		return sb.toString();
	}

	/**
     * 数字签名(HmacSHA1,Base64编码)
     * @param data 签名字符串
     * @param key 密钥
     */
    public static String signature(String data, String key) {    
        try {
            String algorithm = "HmacSHA1";
            Charset UTF8 = Charset.forName("UTF-8");
            Mac mac = Mac.getInstance(algorithm);
            // Both the key and the data are turned into bytes as UTF-8, so the same strings always
            // produce the same digest.
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(UTF8), algorithm);
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(data.getBytes(UTF8));
            return java.util.Base64.getEncoder().encodeToString(rawHmac);
        } catch (Exception e) {
            // Checked crypto failures are rethrown as an Error, so callers need no throws clause.
            throw new Error("Failed to generate HMAC : " + e.getMessage());
        }
    } 
}
