/*
 * Servlet that reads the request parameter instr, passes it to HSFProcess and writes the returned
 * string as the response body, with POST handled by the GET path. main builds a sample wdk XML
 * message, a route element plus a JSON data block, and prints what WSProcess returns for it.
 */
package org.telnotro.core.channel;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.telnotro.core.channel.csb.HSFProcess;
import org.telnotro.core.channel.ws.WSProcess;

/**
 * CSB HTTP数据通道处理
 *
 */
public class CSBHttpChannel extends HttpServlet {
	
	 protected void doPost(HttpServletRequest req, HttpServletResponse resp)
				throws ServletException, IOException {
			doGet(req, resp);
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Encodings are set before getWriter and getParameter, since both use the encoding in
		// effect when first called.
		response.setCharacterEncoding("UTF-8");
		request.setCharacterEncoding("UTF-8");
		
		PrintWriter out = response.getWriter();
		String instr = request.getParameter("instr");
		String outstr = new HSFProcess().process(instr);
		out.print(outstr);
	}


	public static void main(String[] args) {
		StringBuffer sb = new StringBuffer();
		sb.append("<wdk>");
		sb.append("\t<route method=\"service.usr.mu.create\" account_name=\"发起方分配的账号\" account_pwd=\"发起方分配的密码\"/>");
		sb.append("\t<data>");
		sb.append("{");
		sb.append("\top_acc:'必填,操作员帐号'");
		sb.append("\t,parent_uuid:'必填,上级管理单元ID'");
		sb.append("}");
		sb.append("\t</data>");
		sb.append("</wdk>");
		
	
		String outstr = new WSProcess().process(sb.toString());
		System.out.println(outstr);
		
	}

}
