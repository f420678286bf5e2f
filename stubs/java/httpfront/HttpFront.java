package httpfront;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.gqq2010.core.config.Config;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import socialserver.SocialServer;
import configserver.ConfigServer;
import skinserver.SkinServer;

/**
 * Stand-in plumbing, not a server of the product: the one HTTP listener on 127.0.0.1 in front of
 * the HTTP stand-ins (skins, configuration, files, social pages). The app reaches every HTTP host
 * through the JVM proxy (http.proxyHost/http.proxyPort), which is one setting, so this listener
 * takes each proxy-form request ("GET http://host/path") and hands it to the stand-in routed for
 * its host, or to the one routed for any other host; with neither it answers 404.
 *
 * Start: java -cp target/classes:target/test-classes httpfront.HttpFront [port] (with the social-page
 * stand-in for its hosts, the configuration stand-in for the configuration server's host and the
 * skin stand-in for any other host)
 */
public class HttpFront {
	private final HttpServer http;
	private final Map<String, HttpHandler> hosts = new ConcurrentHashMap<>();
	private volatile HttpHandler others;

	private HttpFront(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool());
	}

	public static HttpFront start(int port) throws IOException {
		HttpFront front = new HttpFront(port);
		front.http.start();
		return front;
	}

	public static void main(String[] args) throws Exception {
		HttpFront front = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		front.otherwise(new SkinServer(new File("stubs/skins")));
		SocialServer.start(front, "stubs/social-server.properties");
		front.route(URI.create(Config.DEFAULT_CONFIG_SERVER).getHost(),
				new ConfigServer(ConfigServer.read("stubs/config-server.properties")));
		System.out.println("HTTP stand-ins on 127.0.0.1:" + front.getPort() + " (use it as the HTTP proxy)");
	}

	/** Requests for this host (a name or address, any port) go to the handler. */
	public HttpFront route(String host, HttpHandler handler) {
		hosts.put(host.toLowerCase(Locale.ROOT), handler);
		return this;
	}

	/** Requests for a host that has no route of its own go to the handler. */
	public HttpFront otherwise(HttpHandler handler) {
		others = handler;
		return this;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void close() {
		http.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		String host = ex.getRequestURI().getHost();
		if (host == null) {
			host = ex.getRequestHeaders().getFirst("Host");
			if (host != null && host.lastIndexOf(':') > host.lastIndexOf(']'))
				host = host.substring(0, host.lastIndexOf(':'));
		}
		HttpHandler to = host == null ? null : hosts.get(host.toLowerCase(Locale.ROOT));
		if (to == null)
			to = others;
		if (to == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		to.handle(ex);
	}
}
