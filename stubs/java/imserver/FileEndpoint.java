package imserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.encrypt.MD5;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the file host of offline files and pictures, not the real one: it keeps the
 * uploaded bytes of each file (by its file key, the hex MD5 of the whole file) in memory. The IM
 * stand-in's 144 answers name it by ImServer.FILE_HOST, port 80; the client reaches it through its
 * HTTP proxy, the front of httpfront.HttpFront, which routes that host here.
 * POST /?ver=1223&ukey=&filekey=&filesize=&bmd5= with "Range: bytes=from-" keeps the body at from
 * when bmd5 is its MD5 and answers "User-ReturnCode" (0 kept, 1 not) and "Range" (bytes held);
 * GET /?ver=1223&rkey=hex(file key) with "Range: bytes=a-[b]" answers 206 with those bytes.
 */
public class FileEndpoint implements HttpHandler {
	private final Map<String, byte[]> held = new ConcurrentHashMap<>();

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		for (String p : (query == null ? "" : query).split("&")) {
			int eq = p.indexOf('=');
			if (eq > 0) {
				q.put(p.substring(0, eq), p.substring(eq + 1));
			}
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		String[] bounds = range == null ? new String[] {"0"} : range.replace("bytes=", "").split("-", -1);
		int from = Integer.parseInt(bounds[0].trim());
		if ("POST".equals(ex.getRequestMethod()) && q.containsKey("filekey")) {
			byte[] body = ex.getRequestBody().readAllBytes();
			String key = q.get("filekey").toUpperCase();
			byte[] have = held.getOrDefault(key, new byte[0]);
			boolean ok = from <= have.length && PkgTools.toHexStr(MD5.toMD5Byte(body)).equalsIgnoreCase(q.get("bmd5"))
					&& from + body.length <= Long.parseLong(q.get("filesize"));
			if (ok) {
				have = Arrays.copyOf(have, from + body.length);
				System.arraycopy(body, 0, have, from, body.length);
				held.put(key, have);
			}
			ex.getResponseHeaders().set("User-ReturnCode", ok ? "0" : "1");
			ex.getResponseHeaders().set("Range", String.valueOf(have.length));
			ex.sendResponseHeaders(200, -1);
			ex.close();
			return;
		}
		byte[] have = q.containsKey("rkey") ? held.get(new String(PkgTools.hexToBytes(q.get("rkey")), StandardCharsets.US_ASCII)) : null;
		int to = have == null ? 0 : bounds.length > 1 && !bounds[1].isEmpty() ? Integer.parseInt(bounds[1].trim()) : have.length - 1;
		if (have == null || from > to || to >= have.length) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + have.length);
		ex.sendResponseHeaders(206, to - from + 1);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(have, from, to - from + 1);
		}
	}

	/** Whether the file of this key is held whole: its bytes have that MD5. */
	boolean whole(String key) {
		byte[] have = held.get(key);
		return have != null && PkgTools.toHexStr(MD5.toMD5Byte(have)).equals(key);
	}
}
