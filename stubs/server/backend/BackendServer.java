/*
 * Stand-in for the app's backend (every URL host of the app is an .example name or a fixed
 * address that can't be reached here). A small HTTP server on loopback, data in memory, seeded at
 * start. Routes by path alone and ignores the host. Training.java answers the S, T, M and W families,
 * Cloud.java the C and F families (see shared notes/endpoints.md).
 *
 * Start: java -cp target/server backend.BackendServer [port]   (default port 8731)
 * Tests: BackendServer.start(0), then System.setProperty("backend.url", server.baseUrl()).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class BackendServer {

	/** Answers one request. */
	public interface Handler {
		Reply handle(Request request) throws IOException;
	}

	private final HttpServer http;
	private final Map<String, Handler> exact = new LinkedHashMap<String, Handler>();
	private final Map<String, Handler> prefixes = new LinkedHashMap<String, Handler>();
	/** Accounts shared by the training and cloud parts. */
	public final Accounts accounts = new Accounts();

	private BackendServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				dispatch(exchange);
			}
		});
		http.setExecutor(Executors.newFixedThreadPool(8));
		Training.register(this);
		Cloud.register(this);
	}

	/** Starts on 127.0.0.1; port 0 takes a free port. */
	public static BackendServer start(int port) throws IOException {
		BackendServer server = new BackendServer(port);
		server.http.start();
		return server;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		http.stop(0);
		((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
	}

	/** Answers exactly this path. */
	public void route(String path, Handler handler) {
		exact.put(path, handler);
	}

	/** Answers every path that starts with prefix (files); the longest prefix wins. */
	public void routePrefix(String prefix, Handler handler) {
		prefixes.put(prefix, handler);
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Request request = new Request(exchange);
			Handler handler = exact.get(request.path);
			if (handler == null) {
				String best = null;
				for (String prefix : prefixes.keySet()) {
					if (request.path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
						best = prefix;
					}
				}
				handler = best == null ? null : prefixes.get(best);
			}
			reply = handler == null ? Reply.notFound() : handler.handle(request);
			if (reply == null) {
				reply = Reply.notFound();
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.status(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		reply.send(exchange);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8731;
		BackendServer server = start(port);
		System.out.println("Backend stand-in on " + server.baseUrl());
		System.out.println("Start the app with -Dbackend.url=" + server.baseUrl());
		System.out.println("Sample accounts (login / password / role):");
		for (Accounts.Account a : server.accounts.all()) {
			System.out.println("  " + a.login + " / " + a.password + " / " + a.role + " (" + a.realname + ")");
		}
	}

	/** One request: form, multipart and query parameters together. */
	public static final class Request {
		public final String method;
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, List<Upload>> files = new LinkedHashMap<String, List<Upload>>();
		private final HttpExchange exchange;

		Request(HttpExchange exchange) throws IOException {
			this.exchange = exchange;
			method = exchange.getRequestMethod();
			path = exchange.getRequestURI().getPath();
			parseForm(exchange.getRequestURI().getRawQuery());
			byte[] body = readAll(exchange.getRequestBody());
			String type = header("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
				parseMultipart(body, type);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8));
			}
		}

		public String header(String name) {
			return exchange.getRequestHeaders().getFirst(name);
		}

		/** The parameter, or "" when it was not sent. */
		public String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public int getInt(String name, int fallback) {
			try {
				return Integer.parseInt(get(name).trim());
			} catch (NumberFormatException e) {
				return fallback;
			}
		}

		/** scheme://host:port as the client reached this server. */
		public String baseUrl() {
			String host = header("Host");
			return "http://" + (host == null ? "127.0.0.1" : host);
		}

		/** Every uploaded file, in the order sent. */
		public List<Upload> allFiles() {
			List<Upload> all = new ArrayList<Upload>();
			for (List<Upload> list : files.values()) {
				all.addAll(list);
			}
			return all;
		}

		private void parseForm(String form) throws IOException {
			if (form == null || form.isEmpty()) {
				return;
			}
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}

		private void parseMultipart(byte[] body, String type) {
			String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
			byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delimiter, 0);
			while (pos >= 0) {
				int start = pos + delimiter.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
					break;
				}
				start += 2; // CRLF
				int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				int next = indexOf(body, delimiter, start);
				if (headersEnd < 0 || next < 0) {
					break;
				}
				String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
				int dataStart = headersEnd + 4;
				int dataEnd = next - 2; // CRLF before the delimiter
				byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
				System.arraycopy(body, dataStart, data, 0, data.length);
				String name = attribute(headers, "name");
				String filename = attribute(headers, "filename");
				if (name != null) {
					if (filename == null) {
						params.put(name, new String(data, StandardCharsets.UTF_8));
					} else {
						List<Upload> list = files.get(name);
						if (list == null) {
							list = new ArrayList<Upload>();
							files.put(name, list);
						}
						list.add(new Upload(name, filename, data));
					}
				}
				pos = next;
			}
		}

		private static String attribute(String headers, String key) {
			String marker = " " + key + "=\"";
			int i = headers.indexOf(marker);
			if (i < 0) {
				marker = ";" + key + "=\"";
				i = headers.indexOf(marker);
			}
			if (i < 0) {
				return null;
			}
			int end = headers.indexOf('"', i + marker.length());
			return headers.substring(i + marker.length(), end);
		}

		private static int indexOf(byte[] data, byte[] pattern, int from) {
			outer: for (int i = from; i <= data.length - pattern.length; i++) {
				for (int j = 0; j < pattern.length; j++) {
					if (data[i + j] != pattern[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}
	}

	/** An uploaded file part. */
	public static final class Upload {
		public final String name;
		public final String filename;
		public final byte[] data;

		Upload(String name, String filename, byte[] data) {
			this.name = name;
			this.filename = filename;
			this.data = data;
		}
	}

	/** What is sent back. JSON and text bodies carry no Accept-Ranges, Content-Range or Content-Disposition. */
	public static final class Reply {
		final int status;
		final String type;
		final byte[] body;
		boolean ranges;

		private Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public static Reply status(int status, String type, byte[] body) {
			return new Reply(status, type, body);
		}

		/** JSON text, or a Map / List / value that Json writes. */
		public static Reply json(Object value) {
			String text = value instanceof String ? (String) value : Json.write(value);
			return new Reply(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply text(Object value) {
			return new Reply(200, "text/plain; charset=utf-8", String.valueOf(value).getBytes(StandardCharsets.UTF_8));
		}

		public static Reply html(String html) {
			return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}

		/** A file body; answers a Range request with 206. */
		public static Reply file(byte[] data, String type) {
			Reply reply = new Reply(200, type, data);
			reply.ranges = true;
			return reply;
		}

		public static Reply notFound() {
			return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		}

		void send(HttpExchange exchange) throws IOException {
			int code = status;
			byte[] out = body;
			String range = exchange.getRequestHeaders().getFirst("Range");
			if (ranges) {
				exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
				if (range != null && range.startsWith("bytes=")) {
					String[] span = range.substring(6).split("-", -1);
					int from = span[0].isEmpty() ? 0 : Integer.parseInt(span[0].trim());
					int to = span.length > 1 && !span[1].trim().isEmpty() ? Math.min(Integer.parseInt(span[1].trim()), body.length - 1) : body.length - 1;
					if (from >= body.length) {
						exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
						exchange.sendResponseHeaders(416, -1);
						exchange.close();
						return;
					}
					out = new byte[to - from + 1];
					System.arraycopy(body, from, out, 0, out.length);
					exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
					code = 206;
				}
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			boolean head = "HEAD".equals(exchange.getRequestMethod());
			exchange.sendResponseHeaders(code, head ? -1 : out.length == 0 ? -1 : out.length);
			if (!head && out.length > 0) {
				OutputStream os = exchange.getResponseBody();
				os.write(out);
				os.close();
			}
			exchange.close();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** A small JSON writer for Map, Collection, String, Number, Boolean and null. */
	public static final class Json {
		public static String write(Object value) {
			StringBuilder sb = new StringBuilder();
			write(value, sb);
			return sb.toString();
		}

		private static void write(Object value, StringBuilder sb) {
			if (value == null) {
				sb.append("null");
			} else if (value instanceof Map) {
				sb.append('{');
				boolean first = true;
				for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
					if (!first) {
						sb.append(',');
					}
					first = false;
					quote(String.valueOf(e.getKey()), sb);
					sb.append(':');
					write(e.getValue(), sb);
				}
				sb.append('}');
			} else if (value instanceof Collection) {
				sb.append('[');
				boolean first = true;
				for (Object item : (Collection<?>) value) {
					if (!first) {
						sb.append(',');
					}
					first = false;
					write(item, sb);
				}
				sb.append(']');
			} else if (value instanceof Number || value instanceof Boolean) {
				sb.append(value);
			} else {
				quote(value.toString(), sb);
			}
		}

		private static void quote(String s, StringBuilder sb) {
			sb.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20) {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
				}
			}
			sb.append('"');
		}
	}

	/** Builds a JSON object in order: obj("status", 1, "msg", "ok"). */
	public static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
		}
		return map;
	}
}
