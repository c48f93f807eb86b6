<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>语音搜索结果</title>
</head>
<body>
<h1>语音搜索结果</h1>
<p>这是测试用的搜索结果页，与所问的内容无关。</p>
<p><a href="browser_home.aspx">返回首页</a></p>
</body>
</html>
