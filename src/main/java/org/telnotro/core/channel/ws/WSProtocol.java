/*
 * Builds the wdk message text: a route element carrying method, appcode and verifycode, followed
 * by the body, all inside a wdk root. The object form stores those four values and renders them
 * through the same static method. getOutstr assembles a reply from an already rendered route
 * string and a body.
 */
package org.telnotro.core.channel.ws;

/**
 * 报文协议
 * <wdk>
 * 	<route method="方法" appcode="应用代码" verifycode="验证串"/>
 *  <data>正文</data>
 * </wdk> 
 */
public class WSProtocol {
	private String method;
	//appcode wdk_appcode
	private String appcode;
	private String verifycode;
	private String instr;
	
	public WSProtocol(String method, String instr, String appcode, String verifycode) {
		this.method = method;
		this.appcode = appcode;
		this.verifycode = verifycode;
		this.instr = instr;
	}

	public WSProtocol(String method, String instr) {
		this.method = method;
		// The two-argument form leaves both codes empty, giving appcode="" and verifycode="" in
		// the output.
		this.appcode = "";
		this.verifycode = "";
		this.instr = instr;
	}
	
	/**
	 * 输出成指定报文格式
	 */
	@Override
	public String toString(){
		return WSProtocol.getWSProtocol(method, instr, appcode, verifycode);
	}
	
	/**
	 * 输出成指定报文格式
	 */
	public static String getWSProtocol(String method, String instr, String appcode, String verifycode) {
		StringBuffer sb = new StringBuffer();
		sb.append("<wdk>");
		sb.append("\t<route method=\"" + method + "\" appcode=\"" + appcode + "\" verifycode=\"" + verifycode + "\"/>");
		// instr is appended as is, so callers pass the complete data element, as WSClient's
		// callers do.
		sb.append(instr);
		sb.append("</wdk>");
		return sb.toString();
	}
	
	/**
	 * 输出成指定报文格式
	 */
	public static String getWSProtocol(String method, String instr) {
		String appcode = "";
		String verifycode = "";
		
		return getWSProtocol(method, instr, appcode, verifycode);
	}
	
	/**
	 * 输出成指定报文格式
	 */
	public static String getOutstr(String route, String outstr) {
		StringBuffer sb = new StringBuffer();
		sb.append("<wdk>");
		sb.append(route);
		sb.append(outstr);
		sb.append("</wdk>");
		return sb.toString();
	}
	
	
	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getAppcode() {
		return appcode;
	}

	public void setAppcode(String appcode) {
		this.appcode = appcode;
	}

	public String getVerifycode() {
		return verifycode;
	}

	public void setVerifycode(String verifycode) {
		this.verifycode = verifycode;
	}

	public String getInstr() {
		return instr;
	}

	public void setInstr(String instr) {
		this.instr = instr;
	}

}
