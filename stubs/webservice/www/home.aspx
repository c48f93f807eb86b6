<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>猜你喜欢</title>
</head>
<body>
<h1>猜你喜欢</h1>
<ul>
<li><a href="browser_home.aspx">今日新闻</a></li>
<li><a href="browser_home.aspx">热门小说</a></li>
<li><a href="browser_home.aspx">天气预报</a></li>
</ul>
<p><a href="browser_home.aspx">返回首页</a></p>
</body>
</html>
