<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>WDK</title></head>
<body>
<h1>WDK</h1>
<p>Routes: <code>wdk?action=NAME&amp;method=M</code></p>
</body>
</html>
