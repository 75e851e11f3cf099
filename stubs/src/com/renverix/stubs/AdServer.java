package com.renverix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Ad server stand-in: a plain local HTTP server on 127.0.0.1 for development and tests, not the ad
 * network. It answers the calls of com.daldenia.utiljft.h.AdRequests from the files of a data
 * folder: "regist" and "report/..." with {"res_code":0}; "applist?page=N" with applist_N.json
 * ({"res_code":0,"apps":[]} when missing); "adpage" with adpage.json; any other path as a file of
 * the folder (404 when missing), with Content-Length and Range (206, or 416 past the end), so that
 * downloads and resumes run for real.
 * Run: java com.renverix.stubs.AdServer [port] [dataDir] (defaults 8765 and stubs/data).
 */
public class AdServer {

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final File dataDir;

	private AdServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
		server.start();
	}

	public static AdServer start(int port, File dataDir) {
		try {
			return new AdServer(port, dataDir);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			String query = ex.getRequestURI().getQuery();
			if (path.equals("regist") || path.startsWith("report/")) {
				sendText(ex, "{\"res_code\":0}");
			} else if (path.equals("applist")) {
				String page = param(query, "page");
				sendJson(ex, new File(dataDir, "applist_" + page + ".json"), "{\"res_code\":0,\"apps\":[]}");
			} else if (path.equals("adpage")) {
				sendJson(ex, new File(dataDir, "adpage.json"), "{\"res_code\":0,\"ads\":[]}");
			} else {
				sendFile(ex, new File(dataDir, path));
			}
		} finally {
			ex.close();
		}
	}

	private static String param(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return pair.substring(name.length() + 1);
				}
			}
		}
		return "";
	}

	private static void sendJson(HttpExchange ex, File file, String fallback) throws IOException {
		sendText(ex, file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : fallback);
	}

	private static void sendText(HttpExchange ex, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
	}

	private void sendFile(HttpExchange ex, File file) throws IOException {
		if (!file.isFile() || !file.getCanonicalPath().startsWith(dataDir.getCanonicalPath() + File.separator)) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		long length = file.length();
		long from = 0;
		long to = length - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range);
		boolean partial = m != null && m.matches();
		if (partial) {
			from = Long.parseLong(m.group(1));
			if (!m.group(2).isEmpty()) {
				to = Math.min(to, Long.parseLong(m.group(2)));
			}
			if (from >= length || from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
		}
		long count = to - from + 1;
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.sendResponseHeaders(partial ? 206 : 200, count == 0 ? -1 : count);
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			in.seek(from);
			OutputStream out = ex.getResponseBody();
			byte[] buffer = new byte[8192];
			while (count > 0) {
				int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
				if (n < 0) {
					break;
				}
				out.write(buffer, 0, n);
				count -= n;
			}
		}
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		File dir = new File(args.length > 1 ? args[1] : "stubs/data");
		AdServer server = start(port, dir);
		System.out.println("AdServer stand-in on http://127.0.0.1:" + server.port() + "/ serving " + dir.getAbsolutePath());
	}
}
