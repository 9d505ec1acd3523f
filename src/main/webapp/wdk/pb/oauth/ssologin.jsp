<%@ page contentType="text/html;charset=UTF-8" %>
<%
	// 已登录：带着授权码回到接入应用（OAuthServerAction 给出 location）
	String location = String.valueOf(request.getAttribute("location")).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><meta http-equiv="refresh" content="0;url=<%= location %>"><title>统一认证</title></head>
<body>
<p>已登录，正在进入应用……<a href="<%= location %>">继续</a></p>
</body>
</html>
