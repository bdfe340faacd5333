package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the servers the apps call (the e-paper backend; the news, d360 and survey APIs join
 * here as further handler classes). One local HTTP server: it serves the files of its data folder
 * (a folder named *.zip is sent as a zip built from it; "${server}" in text files becomes this
 * server's base URL) and hands the paths registered with {@link #route} to their handlers, which
 * keep what clients send in memory.
 */
public class StandInServer {

	/** A handler for the paths under one prefix. */
	public interface Handler {
		void handle(Call call) throws Exception;
	}

	public final File data;
	/** "METHOD path?query" of every request, in order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	public final EpaperBackend epaper;
	private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
	public final SurveyApi survey = new SurveyApi(this);
	public final D360Api d360 = new D360Api(this);
	public final NewsApi news = new NewsApi(this);
	private HttpServer http;
	private ExecutorService threads;

	public StandInServer() {
		this(new File(System.getProperty("standin.data", "stubs/server/data")));
	}

	public StandInServer(File data) {
		this.data = data;
		// Add further backends here, each registering its paths in its constructor.
		epaper = new EpaperBackend(this);
	}

	public void route(String prefix, Handler handler) {
		routes.put(prefix, handler);
	}

	/** Starts on 127.0.0.1:port (0 picks a free port) and returns the port. */
	public synchronized int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		threads = Executors.newCachedThreadPool();
		http.setExecutor(threads);
		http.createContext("/", this::dispatch);
		http.start();
		return getPort();
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			threads.shutdownNow();
			http = null;
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	private void dispatch(HttpExchange x) {
		Call call = new Call(x);
		try {
			String uri = x.getRequestURI().getRawPath();
			requests.add(x.getRequestMethod() + " " + x.getRequestURI());
			String best = null;
			for (String prefix : routes.keySet())
				if (uri.startsWith(prefix) && (best == null || prefix.length() > best.length()))
					best = prefix;
			if (best != null)
				routes.get(best).handle(call);
			else
				serveFile(call);
		} catch (Throwable t) {
			call.send(500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
		} finally {
			x.close();
		}
	}

	private void serveFile(Call call) throws IOException {
		File f = new File(data, call.path);
		if (call.path.contains("..") || !(f.isFile() || f.isDirectory() && f.getName().endsWith(".zip"))) {
			call.send(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] body = f.isFile() ? content(f, call.base) : zip(f, call.base);
		String range = call.x.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d+-")) {
			int from = Integer.parseInt(range.substring(6, range.length() - 1));
			if (from >= body.length) {
				call.x.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
				call.send(416, "text/plain", new byte[0]);
				return;
			}
			call.x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
			call.send(206, type(f.getName()), Arrays.copyOfRange(body, from, body.length));
		} else {
			call.send(200, type(f.getName()), body);
		}
	}

	/** File bytes; in text files "${server}" is replaced by the base URL the client used. */
	static byte[] content(File f, String base) throws IOException {
		byte[] b = Files.readAllBytes(f.toPath());
		return type(f.getName()).startsWith("text/") || f.getName().endsWith(".json")
				? new String(b, StandardCharsets.UTF_8).replace("${server}", base).getBytes(StandardCharsets.UTF_8) : b;
	}

	/** Zips a folder, entries sorted by path; a subfolder named *.zip becomes a nested zip entry. */
	static byte[] zip(File dir, String base) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			addEntries(z, dir, "", base);
		}
		return out.toByteArray();
	}

	private static void addEntries(ZipOutputStream z, File dir, String prefix, String base) throws IOException {
		File[] files = dir.listFiles();
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory() && !f.getName().endsWith(".zip")) {
				addEntries(z, f, prefix + f.getName() + "/", base);
			} else {
				ZipEntry e = new ZipEntry(prefix + f.getName());
				e.setTime(f.lastModified()); // the same bytes on every request, so a download can resume
				z.putNextEntry(e);
				z.write(f.isDirectory() ? zip(f, base) : content(f, base));
				z.closeEntry();
			}
		}
	}

	static String type(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
		case "json": return "application/json; charset=utf-8";
		case "html": return "text/html; charset=utf-8";
		case "csv": return "text/csv; charset=utf-8";
		case "txt": return "text/plain; charset=utf-8";
		case "pdf": return "application/pdf";
		case "zip": return "application/zip";
		case "png": return "image/png";
		case "jpg": return "image/jpeg";
		default: return "application/octet-stream";
		}
	}

	/** One request and its answer. */
	public static class Call {
		public final HttpExchange x;
		public final String method, path;
		/** "http://" plus the Host the client used. */
		public final String base;
		private final Map<String, String> query;
		private byte[] body;

		Call(HttpExchange x) {
			this.x = x;
			method = x.getRequestMethod();
			path = x.getRequestURI().getPath();
			String host = x.getRequestHeaders().getFirst("Host");
			base = "http://" + (host != null ? host : "127.0.0.1:" + x.getLocalAddress().getPort());
			query = form(x.getRequestURI().getRawQuery());
		}

		public String query(String name) {
			return query.get(name);
		}

		public byte[] body() throws IOException {
			if (body == null) {
				InputStream in = x.getRequestBody();
				body = in.readAllBytes();
			}
			return body;
		}

		public String text() throws IOException {
			return new String(body(), StandardCharsets.UTF_8);
		}

		/** The body as a JSON object (empty when there is none). */
		@SuppressWarnings("unchecked")
		public Map<String, Object> json() throws IOException {
			String t = text().trim();
			return t.isEmpty() ? new LinkedHashMap<String, Object>() : (Map<String, Object>) Json.parse(t);
		}

		/** The body as an application/x-www-form-urlencoded form. */
		public Map<String, String> form() throws IOException {
			return form(text());
		}

		static Map<String, String> form(String s) {
			Map<String, String> m = new LinkedHashMap<String, String>();
			if (s != null && !s.isEmpty())
				for (String pair : s.split("&")) {
					int i = pair.indexOf('=');
					m.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
				}
			return m;
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (Exception e) {
				return s;
			}
		}

		public void send(int status, String type, byte[] b) {
			try {
				x.getResponseHeaders().set("Content-Type", type);
				boolean head = method.equals("HEAD");
				if (head)
					x.getResponseHeaders().set("Content-Length", Integer.toString(b.length));
				x.sendResponseHeaders(status, head || b.length == 0 ? -1 : b.length);
				if (!head) {
					OutputStream out = x.getResponseBody();
					out.write(b);
					out.close();
				}
			} catch (IOException e) {
				// the client has gone
			}
		}

		public void json(int status, Object value) {
			send(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
		}

		public void html(String html) {
			send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}

		public void redirect(String location) {
			x.getResponseHeaders().set("Location", location);
			send(302, "text/plain", new byte[0]);
		}
	}

	/** Usage: StandInServer [port (8080)] [data folder (stubs/server/data)] */
	public static void main(String[] args) throws IOException {
		StandInServer s = args.length > 1 ? new StandInServer(new File(args[1])) : new StandInServer();
		s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in server on " + s.getBaseUrl() + ", data " + s.data.getAbsolutePath());
	}
}
