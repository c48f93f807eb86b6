// A stand-in for the browser maker's web service, for running the app and its tests on this
// machine. It answers the SOAP 1.1 calls of com.ralbetro.mobiletool.WebService from small data
// files in <folder>/App_Data/ and serves the other files of <folder> over plain HTTP.
package stubs.webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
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
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private static final Map<String, List<String>> METHODS = Map.of(
			"TimeService", List.of("GetServerTimeWithMobileNum"),
			"UpdateService", List.of("GetAndroidVersion"),
			"UserService", List.of("UserSingleLogin", "UpdatePasswordByBase64", "FindPassword",
					"UpdateInfomationByBase64", "UpdateSystemInfo", "UpdateActiveStatus"),
			"WeatherService", List.of("GetWeatherWithDeviceInfo"));

	/** The method element inside soap:Body: group 1 its name, 2 its content. */
	private static final Pattern CALL = Pattern.compile(
			"<(?:\\w+:)?Body\\b[^>]*>\\s*<(?:\\w+:)?(\\w+)\\b[^>]*>(.*)</(?:\\w+:)?\\1>", Pattern.DOTALL);
	/** A parameter element: group 1 its name, 2 its text (null when it is empty). */
	private static final Pattern PARAM = Pattern.compile(
			"<(?:\\w+:)?(\\w+)\\b[^>]*?(?:/>|>([^<]*)</(?:\\w+:)?\\1>)", Pattern.DOTALL);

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
			if (!line.isBlank() && !line.startsWith("#"))
				out.add(line);
		}
		return out;
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.endsWith(".asmx"))
				handleSoap(ex, path.substring(path.lastIndexOf('/') + 1, path.length() - 5));
			else
				handleFile(ex, path);
		} finally {
			ex.close();
		}
	}

	/** Serves the file; App_Data/ and paths outside the folder are not found. */
	private void handleFile(HttpExchange ex, String path) throws IOException {
		Path file = root.resolve(path.substring(1)).normalize();
		if (!file.startsWith(root) || file.startsWith(root.resolve("App_Data")) || !Files.isRegularFile(file)) {
			send(ex, 404, "text/plain", "Not Found");
			return;
		}
		ex.getResponseHeaders().set("Content-Type", contentType(file.getFileName().toString()));
		byte[] bytes = Files.readAllBytes(file);
		ex.sendResponseHeaders(200, bytes.length);
		ex.getResponseBody().write(bytes);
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

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
	}

	// ---- SOAP ----

	/** Reads the method element in soap:Body and its parameters, and answers the call or a fault. */
	private void handleSoap(HttpExchange ex, String service) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Matcher call = CALL.matcher(body);
		if (!call.find()) {
			sendXml(ex, 500, fault("Request is not a SOAP call: no method element in soap:Body."));
			return;
		}
		String method = call.group(1);
		if (!METHODS.getOrDefault(service, List.of()).contains(method)) {
			sendXml(ex, 500, fault("Unknown method " + method + " in " + service + ".asmx."));
			return;
		}
		Map<String, String> params = new HashMap<>();
		Matcher param = PARAM.matcher(call.group(2));
		while (param.find())
			params.put(param.group(1), param.group(2) == null ? "" : unescape(param.group(2)));
		String result = escape(call(method, params));
		sendXml(ex, 200, "<" + method + "Response xmlns=\"" + NS + "\"><" + method + "Result>" + result + "</"
				+ method + "Result></" + method + "Response>");
	}

	private static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String fault(String message) {
		return "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(message)
				+ "</faultstring></soap:Fault>";
	}

	private static void sendXml(HttpExchange ex, int status, String bodyContent) throws IOException {
		send(ex, status, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
				+ SOAP_ENV + "\"><soap:Body>" + bodyContent + "</soap:Body></soap:Envelope>");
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
