package skinserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

/**
 * Stand-in for the skin server (the HTTP host of the skin list ".../apkskin.jsp", the skin icons
 * and the skin packages). It is not the real server: it listens on 127.0.0.1 and the client
 * reaches it through its HTTP proxy setting (http.proxyHost/http.proxyPort), so it answers for
 * whatever host the client asks for. The list is made from what its folder holds: each
 * "<package>.apk" there is one skin, with the icon "<package>.png" and the title given in the
 * folder's titles.properties; the folder's files are served under /skin/. It answers behind the
 * one listener of httpfront.HttpFront.
 */
public class SkinServer implements HttpHandler {
	private final File folder;

	public SkinServer(File folder) {
		this.folder = folder;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = null;
		String type = "application/octet-stream";
		if (path.endsWith(".jsp")) {
			String host = ex.getRequestHeaders().getFirst("Host");
			body = list(host != null ? host : ex.getRequestURI().getAuthority()).getBytes(StandardCharsets.UTF_8);
			type = "text/xml; charset=utf-8";
		} else if (path.startsWith("/skin/")) {
			File f = new File(folder, path.substring(6));
			if (f.getParentFile().equals(folder) && f.isFile())
				body = Files.readAllBytes(f.toPath());
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			if (body != null)
				out.write(body);
		}
	}

	/** The skin list as the client's SkinHandler reads it: one item per package in the folder. */
	private String list(String host) throws IOException {
		Properties titles = new Properties();
		File names = new File(folder, "titles.properties");
		if (names.isFile()) {
			try (Reader r = new InputStreamReader(new FileInputStream(names), StandardCharsets.UTF_8)) {
				titles.load(r);
			}
		}
		File[] apks = folder.listFiles((d, n) -> n.endsWith(".apk"));
		Arrays.sort(apks);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<skins>\n");
		for (File apk : apks) {
			String pkg = apk.getName().substring(0, apk.getName().length() - 4);
			xml.append("<item>\n");
			xml.append(" <title data=\"").append(escape(titles.getProperty(pkg, pkg))).append("\"/>\n");
			xml.append(" <downdir data=\"http://").append(escape(host)).append("/\"/>\n");
			xml.append(" <file data=\"skin/").append(escape(apk.getName())).append("\"/>\n");
			xml.append(" <size data=\"").append(apk.length()).append("\"/>\n");
			xml.append(" <icon data=\"skin/").append(escape(pkg)).append(".png\"/>\n");
			xml.append(" <packagename data=\"").append(escape(pkg)).append("\"/>\n");
			xml.append("</item>\n");
		}
		return xml.append("</skins>\n").toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
