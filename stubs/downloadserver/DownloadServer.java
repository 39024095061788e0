/*
 * Stand-in for the server that the Bible files are downloaded from, which can't be reached from
 * here: an HTTP server on 127.0.0.1 that serves the files of a folder under their paths, such as
 * /files/media_publication/7d/nwt_E.epub, and answers 404 for a file it lacks. Point the app at it
 * with the system property jwbible.downloadhost (BibleURL.DOWNLOAD_HOST) set to getAddress().
 */
package downloadserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class DownloadServer {
	private final File m_root;
	private HttpServer m_server;

	public DownloadServer(File root) {
		m_root = root;
	}

	public void start() throws IOException {
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(m_root, exchange.getRequestURI().getPath());
				boolean inRoot = file.getCanonicalPath().startsWith(m_root.getCanonicalPath() + File.separator);
				if (!inRoot || !file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				exchange.sendResponseHeaders(200, file.length());
				OutputStream out = exchange.getResponseBody();
				Files.copy(file.toPath(), out);
				out.close();
			}
		});
		m_server.start();
	}

	/**
	 * "http://127.0.0.1:PORT", the value for jwbible.downloadhost.
	 */
	public String getAddress() {
		return "http://127.0.0.1:" + m_server.getAddress().getPort();
	}
}
