<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>浏览器首页</title>
</head>
<body>
<h1>浏览器首页</h1>
<p>这是测试用的起始页。</p>
<ul>
<li><a href="home.aspx">猜你喜欢</a></li>
<li><a href="ask.aspx">语音搜索</a></li>
<li><a href="MobileBrowser.apk">下载新版本</a></li>
</ul>
</body>
</html>
