/*
 * Stand-in for the maker's content server and the other hosts the app names (the config, feed,
 * image, ad, analytics and push hosts under .example), which can't be had here. A small HTTP
 * server on this machine: the JVM's proxy setting (http.proxyHost/http.proxyPort) sends the app's
 * requests to it. A GET is answered with the file stored under stubs/content/<host><path> (the query
 * string is ignored), 404 where there is none; a POST is answered 200, with the file stored under
 * its path where there is one, and recorded for a caller to read back.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ContentServer {
	/** The port the JVM's proxy setting names, where the app's requests arrive. */
	public static final int PORT = Integer.getInteger("http.proxyPort", 18089);

	/** A POST as it arrived. */
	public static class Request {
		public final String host, path;
		public final Map<String, List<String>> headers;
		public final String body;

		Request(String host, String path, Map<String, List<String>> headers, String body) {
			this.host = host;
			this.path = path;
			this.headers = headers;
			this.body = body;
		}
	}

	public final List<Request> posts = Collections.synchronizedList(new ArrayList<Request>());
	private final File root;
	private final HttpServer server;

	public ContentServer(File root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The POSTs recorded for a path. */
	public List<Request> postsTo(String path) {
		List<Request> ret = new ArrayList<Request>();
		synchronized (posts) {
			for (Request r : posts)
				if (r.path.equals(path)) ret.add(r);
		}
		return ret;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestURI().getHost();
		if (host == null) host = exchange.getRequestHeaders().getFirst("Host");
		host = host.replaceFirst(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		int code = 200;
		byte[] answer = new byte[0];
		File file = new File(new File(root, host), path);
		if (file.isFile()) answer = Files.readAllBytes(file.toPath());
		if ("GET".equals(exchange.getRequestMethod())) {
			if (!file.isFile()) code = 404;
		} else {
			posts.add(new Request(host, path, exchange.getRequestHeaders(), new String(body, "UTF-8")));
		}
		exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}
}
