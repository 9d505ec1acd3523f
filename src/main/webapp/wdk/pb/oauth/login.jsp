<%@ page contentType="text/html;charset=UTF-8" import="java.util.UUID" %>
<%!
	// 属性值转为 HTML 文本
	static String h(Object v) {
		return v == null ? "" : String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
%>
<%
	String base = request.getContextPath();
	String uuid = UUID.randomUUID().toString().replace("-", "");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>统一认证登录</title></head>
<body>
<h3>统一认证登录 - <%= h(request.getAttribute("clientName")) %></h3>
<p class="desc"><%= h(request.getAttribute("desc")) %></p>
<form method="post" action="<%= base %>/oauth">
	<input type="hidden" name="action" value="verify">
	<input type="hidden" name="response_type" value="<%= h(request.getAttribute("response_type")) %>">
	<input type="hidden" name="client_id" value="<%= h(request.getAttribute("client_id")) %>">
	<input type="hidden" name="redirect_uri" value="<%= h(request.getAttribute("redirect_uri")) %>">
	<input type="hidden" name="state" value="<%= h(request.getAttribute("state")) %>">
	<input type="hidden" name="loginparam" value="">
	<input type="hidden" name="uuid" value="<%= uuid %>">
	<p>用户名 <input type="text" name="loginname"></p>
	<p>密码 <input type="password" name="password"></p>
	<p>验证码 <input type="text" name="verifycode" size="4">
		<img src="<%= base %>/wdk?action=wdk.pub&amp;method=verifycode&amp;w=80&amp;h=30&amp;uuid=<%= uuid %>" alt="验证码"></p>
	<p><input type="submit" value="登录"></p>
</form>
</body>
</html>
