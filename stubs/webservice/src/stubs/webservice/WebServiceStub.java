// A stand-in for the browser maker's web service, for running the app and its tests on this
// machine. It answers the SOAP 1.1 calls of com.ralbetro.mobiletool.WebService from small data
// files in <folder>/App_Data/ and serves the other files of <folder> over plain HTTP.
package stubs.webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves {@code POST .../<Service>.asmx} as SOAP 1.1 (namespace http://tempuri.org/) and every
 * other {@code GET} as a file from the folder. App_Data/ is never served. Data files are read once
 * at start; changes made through SOAP calls (passwords, profiles, system info, active status) are
 * kept in memory only.
 *
 * <p>Data files (UTF-8, blank lines and lines starting with # are ignored, a missing file means no
 * data):
 * <ul>
 * <li>App_Data/version.txt: the newest Android version number, on one line.
 * <li>App_Data/users.txt: {@code name|password|email|nickname|sex|birthday|introduce} per line.
 * <li>App_Data/weather.txt: {@code city=weather text} per line.
 * </ul>
 */
public final class WebServiceStub {

	private static final String NS = "http://tempuri.org/";
	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XML_TYPE = "text/xml; charset=utf-8";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private static final Map<String, List<String>> METHODS = Map.of(
			"TimeService", List.of("GetServerTimeWithMobileNum"),
			"UpdateService", List.of("GetAndroidVersion"),
			"UserService", List.of("UserSingleLogin", "UpdatePasswordByBase64", "FindPassword",
					"UpdateInfomationByBase64", "UpdateSystemInfo", "UpdateActiveStatus"),
			"WeatherService", List.of("GetWeatherWithDeviceInfo"));

	private static final Pattern BODY = Pattern.compile(
			"<(?:[\\w.-]+:)?Body\\b[^>]*>(.*?)</(?:[\\w.-]+:)?Body\\s*>", Pattern.DOTALL);
	/** A start tag: group 1 the qualified name, 2 the local name, 3 "/" when self-closing. */
	private static final Pattern START_TAG = Pattern.compile(
			"<((?:[\\w.-]+:)?([\\w.-]+))(?:\\s[^>]*?)?(/?)>");
	private static final Pattern COMMENT = Pattern.compile("<!--.*?-->", Pattern.DOTALL);
	private static final Pattern ENTITY = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|lt|gt|amp|quot|apos);");

	private final HttpServer server;
	private final ExecutorService executor;
	private final Path root;
	private final String version;
	/** User name to {password, email, nickname, sex, birthday, introduce}, in file order. */
	private final Map<String, String[]> users = new LinkedHashMap<>();
	private final Map<String, String> weather = new HashMap<>();
	private final Map<String, String> systemInfo = new ConcurrentHashMap<>();
	private final Map<String, String> activeTime = new ConcurrentHashMap<>();

	private WebServiceStub(int port, File folder) throws IOException {
		if (!folder.isDirectory())
			throw new IOException("not a folder: " + folder);
		root = folder.toPath().toRealPath();
		Path data = root.resolve("App_Data");
		List<String> lines = readLines(data.resolve("version.txt"));
		version = lines.isEmpty() ? "" : lines.get(0).trim();
		for (String line : readLines(data.resolve("users.txt"))) {
			String[] f = line.split("\\|", -1);
			if (f.length != 7)
				throw new IOException("users.txt: expected 7 fields separated by |: " + line);
			users.put(f[0], new String[] {f[1], f[2], f[3], f[4], f[5], f[6]});
		}
		for (String line : readLines(data.resolve("weather.txt"))) {
			int eq = line.indexOf('=');
			if (eq < 0)
				throw new IOException("weather.txt: expected city=text: " + line);
			weather.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "WebServiceStub");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
	}

	/** Starts the server on the loopback address; port 0 picks a free port. */
	public static WebServiceStub start(int port, File folder) throws IOException {
		WebServiceStub stub = new WebServiceStub(port, folder);
		stub.server.start();
		return stub;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getRoot() {
		return "http://localhost:" + getPort() + "/";
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File folder = new File(args.length > 1 ? args[1] : "stubs/webservice/www");
		WebServiceStub stub = start(port, folder);
		System.out.println(stub.getRoot());
		Thread.currentThread().join();
	}

	private static List<String> readLines(Path file) throws IOException {
		List<String> out = new ArrayList<>();
		if (!Files.isRegularFile(file))
			return out;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			line = line.replace("\uFEFF", "");
			if (!line.isBlank() && !line.startsWith("#"))
				out.add(line);
		}
		return out;
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path == null)
				path = "/";
			String method = ex.getRequestMethod();
			if (path.endsWith(".asmx")) {
				if (!"POST".equals(method))
					sendPlain(ex, 405, "Method Not Allowed", "POST");
				else
					handleSoap(ex, path.substring(path.lastIndexOf('/') + 1, path.length() - 5));
			} else if (!"GET".equals(method)) {
				sendPlain(ex, 405, "Method Not Allowed", "GET");
			} else {
				handleFile(ex, path);
			}
		} catch (RuntimeException e) {
			sendPlain(ex, 500, "Internal Server Error: " + e, null);
		} finally {
			ex.close();
		}
	}

	private void handleFile(HttpExchange ex, String path) throws IOException {
		Path file = resolve(path);
		if (file == null) {
			sendPlain(ex, 404, "Not Found", null);
			return;
		}
		byte[] bytes = Files.readAllBytes(file);
		ex.getResponseHeaders().set("Content-Type", contentType(file.getFileName().toString()));
		send(ex, 200, bytes);
	}

	/** The regular file for a request path, or null when it is missing or must not be served. */
	private Path resolve(String path) {
		try {
			Path p = root.resolve(path.replaceFirst("^/+", "")).normalize();
			if (!p.startsWith(root) || p.equals(root))
				return null;
			if (root.relativize(p).getName(0).toString().equalsIgnoreCase("App_Data"))
				return null;
			if (!Files.isRegularFile(p))
				return null;
			p = p.toRealPath();
			if (!p.startsWith(root) || root.relativize(p).getName(0).toString().equalsIgnoreCase("App_Data"))
				return null;
			return p;
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	private static String contentType(String name) {
		String n = name.toLowerCase(Locale.ROOT);
		if (n.endsWith(".aspx") || n.endsWith(".html"))
			return "text/html; charset=utf-8";
		if (n.endsWith(".png"))
			return "image/png";
		if (n.endsWith(".jpg"))
			return "image/jpeg";
		if (n.endsWith(".zip"))
			return "application/zip";
		if (n.endsWith(".apk"))
			return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	private static void sendPlain(HttpExchange ex, int status, String text, String allow) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		if (allow != null)
			ex.getResponseHeaders().set("Allow", allow);
		send(ex, status, (text + "\n").getBytes(StandardCharsets.UTF_8));
	}

	// ---- SOAP ----

	private void handleSoap(HttpExchange ex, String service) throws IOException {
		List<String> known = METHODS.get(service);
		if (known == null) {
			sendPlain(ex, 404, "Not Found", null);
			return;
		}
		String body;
		try (InputStream in = ex.getRequestBody()) {
			body = new String(in.readAllBytes(), charset(ex.getRequestHeaders().getFirst("Content-Type")));
		}
		body = COMMENT.matcher(body).replaceAll("");
		Matcher bm = BODY.matcher(body);
		if (!bm.find()) {
			sendFault(ex, "Request is not a SOAP envelope: no soap:Body element found.");
			return;
		}
		String content = bm.group(1);
		Matcher st = START_TAG.matcher(content);
		if (!st.find()) {
			sendFault(ex, "soap:Body holds no method element.");
			return;
		}
		String method = st.group(2);
		Map<String, String> params = new HashMap<>();
		if (st.group(3).isEmpty()) {
			int end = lastCloseTag(content, st.group(1), st.end());
			if (end < 0) {
				sendFault(ex, "Method element " + st.group(1) + " is not closed.");
				return;
			}
			if (!readParams(content.substring(st.end(), end), params)) {
				sendFault(ex, "A parameter element of " + method + " is not closed.");
				return;
			}
		}
		if (!known.contains(method)) {
			sendFault(ex, "Unknown method " + method + " in " + service + ".asmx.");
			return;
		}
		String action = ex.getRequestHeaders().getFirst("SOAPAction");
		if (action != null) {
			action = action.trim().replaceAll("^\"|\"$", "");
			if (!action.isEmpty() && !action.equals(NS + method)) {
				sendFault(ex, "SOAPAction " + action + " does not match method " + NS + method + ".");
				return;
			}
		}
		sendResult(ex, method, call(method, params));
	}

	private static Charset charset(String contentType) {
		if (contentType != null) {
			Matcher m = Pattern.compile("charset\\s*=\\s*\"?([\\w.:-]+)", Pattern.CASE_INSENSITIVE).matcher(contentType);
			if (m.find()) {
				try {
					return Charset.forName(m.group(1));
				} catch (RuntimeException e) {
					// fall back to UTF-8
				}
			}
		}
		return StandardCharsets.UTF_8;
	}

	/** Start of the last {@code </qname>} at or after from, or -1. */
	private static int lastCloseTag(String s, String qname, int from) {
		Matcher m = Pattern.compile("</" + Pattern.quote(qname) + "\\s*>").matcher(s);
		int last = -1;
		while (m.find(from)) {
			last = m.start();
			from = m.end();
		}
		return last;
	}

	/** Puts each child element's local name and unescaped text into params; false if one is not closed. */
	private static boolean readParams(String inner, Map<String, String> params) {
		Matcher st = START_TAG.matcher(inner);
		int pos = 0;
		while (st.find(pos)) {
			if (!st.group(3).isEmpty()) {
				params.put(st.group(2), "");
				pos = st.end();
				continue;
			}
			Matcher close = Pattern.compile("</" + Pattern.quote(st.group(1)) + "\\s*>").matcher(inner);
			if (!close.find(st.end()))
				return false;
			params.put(st.group(2), unescape(inner.substring(st.end(), close.start())));
			pos = close.end();
		}
		return true;
	}

	private static String unescape(String s) {
		if (s.indexOf('&') < 0)
			return s;
		Matcher m = ENTITY.matcher(s);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			String e = m.group(1);
			String r;
			switch (e) {
				case "lt": r = "<"; break;
				case "gt": r = ">"; break;
				case "amp": r = "&"; break;
				case "quot": r = "\""; break;
				case "apos": r = "'"; break;
				default:
					int cp = e.startsWith("#x") ? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1));
					r = Character.isValidCodePoint(cp) ? new String(Character.toChars(cp)) : m.group();
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(r));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	private static void sendResult(HttpExchange ex, String method, String result) throws IOException {
		String value = result.isEmpty()
				? "<" + method + "Result />"
				: "<" + method + "Result>" + escape(result) + "</" + method + "Result>";
		sendXml(ex, 200, "<" + method + "Response xmlns=\"" + NS + "\">" + value + "</" + method + "Response>");
	}

	private static void sendFault(HttpExchange ex, String message) throws IOException {
		sendXml(ex, 500, "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(message)
				+ "</faultstring></soap:Fault>");
	}

	private static void sendXml(HttpExchange ex, int status, String bodyContent) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV
				+ "\"><soap:Body>" + bodyContent + "</soap:Body></soap:Envelope>";
		ex.getResponseHeaders().set("Content-Type", XML_TYPE);
		send(ex, status, xml.getBytes(StandardCharsets.UTF_8));
	}

	// ---- the methods ----

	private String call(String method, Map<String, String> p) {
		String phone = p.getOrDefault("MobileNum", "");
		switch (method) {
			case "GetServerTimeWithMobileNum":
				return LocalDateTime.now().format(TIME);
			case "GetAndroidVersion":
				return version;
			case "UserSingleLogin":
				return login(p.get("UserName"), p.get("Password"));
			case "UpdatePasswordByBase64":
				return updatePassword(p.get("userName"), p.get("oldPassWord"), p.get("passWord"));
			case "FindPassword":
				return findPassword(p.get("email"));
			case "UpdateInfomationByBase64":
				return updateInfo(p.get("UserName"), p.get("Password"), p.get("Sex"), p.get("NickName"),
						p.get("Birthday"), p.get("Introduce"));
			case "UpdateSystemInfo":
				String info = p.getOrDefault("SystemInfo", "");
				systemInfo.put(phone, info);
				return info;
			case "UpdateActiveStatus":
				String now = LocalDateTime.now().format(TIME);
				activeTime.put(phone, now);
				return now;
			case "GetWeatherWithDeviceInfo":
				String city = p.get("cityName");
				return city == null ? "" : weather.getOrDefault(city.trim(), "");
			default:
				throw new IllegalStateException(method);
		}
	}

	/** The user's record when name and password match, else null. */
	private String[] check(String name, String password) {
		String[] u = name == null ? null : users.get(name);
		return u != null && u[0].equals(password) ? u : null;
	}

	/** {@code name|nickname|sex|birthday|introduce|email}, or "" when name and password do not match. */
	private synchronized String login(String name, String password) {
		String[] u = check(name, password);
		return u == null ? "" : String.join("|", name, u[2], u[3], u[4], u[5], u[1]);
	}

	private synchronized String updatePassword(String name, String oldPassword, String newPassword) {
		String[] u = check(name, oldPassword);
		if (u == null || newPassword == null)
			return "0";
		u[0] = newPassword;
		return "1";
	}

	private synchronized String findPassword(String email) {
		if (email != null && !email.isBlank())
			for (String[] u : users.values())
				if (u[1].equalsIgnoreCase(email.trim()))
					return "1";
		return "0";
	}

	/** Stores the given profile fields; a field that was not sent at all keeps its value. */
	private synchronized String updateInfo(String name, String password, String sex, String nickName,
			String birthday, String introduce) {
		String[] u = check(name, password);
		if (u == null)
			return "0";
		if (nickName != null)
			u[2] = nickName;
		if (sex != null)
			u[3] = sex;
		if (birthday != null)
			u[4] = birthday;
		if (introduce != null)
			u[5] = introduce;
		return "1";
	}
}
