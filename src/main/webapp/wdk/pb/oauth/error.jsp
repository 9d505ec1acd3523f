<%@ page contentType="text/html;charset=UTF-8" %>
<%
	Object desc = request.getAttribute("desc");
	String text = desc == null ? "" : String.valueOf(desc).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>统一认证错误</title></head>
<body>
<h3>统一认证错误</h3>
<p class="desc"><%= text %></p>
</body>
</html>
