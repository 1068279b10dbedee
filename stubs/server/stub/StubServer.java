package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app's server, which can't be had here. The app reaches it as its HTTP proxy
 * (http.proxyHost / http.proxyPort naming this machine and the port), so Constant's addresses stay.
 * Run: java stubs/server/stub/StubServer.java PORT DATA_DIR; tests call start(port, dataDir).
 * Every answer is read from DATA_DIR on each request.
 *
 * Actions of .../getperfect2?action=:
 *   getversion   version.json: {"versionCode":2,"versionName":"1.1","content":"...","url":"http://..."}
 *   getads       ads.json: [{"ID":"1","Pic":"http://.../1.jpg","Url":"http://..."}]
 *   getgroupids  [N, ...]: the numbers N of groups/N.json
 *   getrecordlist&groupid=N  groups/N.json: {"groupId":N,"title":"","descrition":"","template":"",
 *                "pushTime":"seconds","items":[{"groupItemId":1,"title":"","descrition":"","picUrl":"",
 *                "contentUrl":"","level":0}]}
 *   getmsg&id=N  the editors' messages messages/M.json with M > N, as one array; each
 *                {"id":"M","adminid":"1","content":"","addtime":"seconds"}
 *   sendmsg&content=...&addtime=...  keeps the message as sent/K.json, K numbered from 1, and answers
 *                reply.json (an array of messages like getmsg's), or [] when there is none
 * Any other path is the file under DATA_DIR (index.html for a folder), or 404.
 */
public class StubServer {

	public static HttpServer start(int port, File dataDir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange, dataDir.getCanonicalFile());
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("stub server on 127.0.0.1:" + args[0] + " serving " + args[1]);
	}

	private static synchronized void handle(HttpExchange exchange, File data) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String action = query.get("action");
		if (path.contains("getperfect2") && action != null) {
			switch (action) {
			case "getversion": send(exchange, new File(data, "version.json")); return;
			case "getads": send(exchange, new File(data, "ads.json")); return;
			case "getgroupids": send(exchange, 200, numbers(new File(data, "groups"), Integer.MIN_VALUE).toString()); return;
			case "getrecordlist": send(exchange, new File(data, "groups/" + query.get("groupid") + ".json")); return;
			case "getmsg": send(exchange, 200, joined(new File(data, "messages"), Integer.parseInt(query.getOrDefault("id", "0")))); return;
			case "sendmsg": keep(new File(data, "sent"), query); send(exchange, 200, read(new File(data, "reply.json"), "[]")); return;
			}
		}
		File file = new File(data, path).getCanonicalFile();
		if (file.isDirectory())
			file = new File(file, "index.html");
		send(exchange, file.getPath().startsWith(data.getPath()) ? file : new File(data, "missing"));
	}

	private static List<Integer> numbers(File dir, int after) {
		List<Integer> numbers = new ArrayList<>();
		String[] names = dir.list();
		for (String name : names == null ? new String[0] : names) {
			if (name.matches("\\d+\\.json") && Integer.parseInt(name.replace(".json", "")) > after)
				numbers.add(Integer.parseInt(name.replace(".json", "")));
		}
		numbers.sort(null);
		return numbers;
	}

	private static String joined(File dir, int after) throws IOException {
		List<String> parts = new ArrayList<>();
		for (int n : numbers(dir, after))
			parts.add(read(new File(dir, n + ".json"), "{}"));
		return "[" + String.join(",", parts) + "]";
	}

	private static void keep(File dir, Map<String, String> message) throws IOException {
		dir.mkdirs();
		List<Integer> kept = numbers(dir, Integer.MIN_VALUE);
		int id = kept.isEmpty() ? 1 : kept.get(kept.size() - 1) + 1;
		String json = "{\"id\":\"" + id + "\",\"content\":\"" + escape(message.getOrDefault("content", ""))
				+ "\",\"addtime\":\"" + escape(message.getOrDefault("addtime", "")) + "\"}";
		Files.write(new File(dir, id + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String s) {
		StringBuilder out = new StringBuilder();
		for (char c : s.toCharArray())
			out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return out.toString();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new TreeMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	private static String read(File file, String otherwise) throws IOException {
		return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : otherwise;
	}

	private static void send(HttpExchange exchange, File file) throws IOException {
		if (file.isFile())
			send(exchange, 200, Files.readAllBytes(file.toPath()));
		else
			send(exchange, 404, "not found");
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
