/*
 * Stand-in for the school's campus web service (MobileCampusService.svc) and the outside web
 * services the app calls, which can't be reached here. It answers on 127.0.0.1, port 80 (http)
 * and 443 (https, with a certificate made at start and trusted by this JVM), under whichever of the
 * app's host names stubs/hosts points there. Its data comes from stubs/server/campus-seed.json;
 * what the app writes changes later answers for as long as it runs. It sends no SMS: it prints
 * each one on its console.
 */
package stubs.campus;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class CampusServer implements HttpHandler {

	private static final String SERVICE_PATH = "/MobileCampusService.svc/";
	private static final char[] STORE_PASSWORD = "campus-stand-in".toCharArray();
	private static CampusServer s_server;

	private final CampusService m_service;
	private final MapsService m_maps;

	private CampusServer(CampusService service) {
		m_service = service;
		m_maps = new MapsService(service.data());
	}

	/** Starts the stand-in once for this JVM and gives it back. */
	public static synchronized CampusServer start() throws Exception {
		if (s_server != null)
			return s_server;
		CampusServer server = new CampusServer(new CampusService(
				new CampusData(Paths.get(System.getProperty("campus.seed", "stubs/server/campus-seed.json")))));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", server);
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(daemonThreads()));
		http.start();
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		https.createContext("/", server);
		https.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(daemonThreads()));
		https.start();
		System.out.println("[campus stand-in] listening on 127.0.0.1:80 and :443");
		s_server = server;
		return server;
	}

	public CampusService service() {
		return m_service;
	}

	private static java.util.concurrent.ThreadFactory daemonThreads() {
		return new java.util.concurrent.ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "campus-stand-in");
				thread.setDaemon(true);
				return thread;
			}
		};
	}

	/**
	 * A key and self-signed certificate for the https host names, made by the JDK's keytool; this
	 * JVM's https connections are set to trust it, those of HttpURLConnection and, through the
	 * default trust store, those of Apache's HttpClient.
	 */
	private static SSLContext tls() throws Exception {
		File store = File.createTempFile("campus-stand-in", ".p12");
		store.delete();
		String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
		Process process = new ProcessBuilder(keytool, "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12",
				"-storepass", new String(STORE_PASSWORD), "-keypass", new String(STORE_PASSWORD), "-alias", "campus",
				"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=campus stand-in",
				"-ext", "SAN=dns:api.portal.example,dns:maps.googleapis.com,dns:live.school-service.example,dns:demo.school-service.example")
				.redirectErrorStream(true).start();
		process.getInputStream().readAllBytes();
		if (process.waitFor() != 0)
			throw new IllegalStateException("keytool failed");
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keyStore.load(in, STORE_PASSWORD);
		}
		store.deleteOnExit();
		System.setProperty("javax.net.ssl.trustStore", store.getPath());
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		System.setProperty("javax.net.ssl.trustStorePassword", new String(STORE_PASSWORD));
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, STORE_PASSWORD);
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(keyStore);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		return context;
	}

	@Override
	public void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getRawPath();
			byte[] body = exchange.getRequestBody().readAllBytes();
			String base = (exchange.getHttpContext().getServer() instanceof HttpsServer ? "https://" : "http://")
					+ exchange.getRequestHeaders().getFirst("Host") + "/";
			if (path.startsWith(SERVICE_PATH))
				service(exchange, m_service, path.substring(SERVICE_PATH.length()), body, base);
			else if (path.startsWith("/maps/api/"))
				service(exchange, m_maps, path.substring("/maps/api/".length()), body, base);
			else if (path.startsWith("/files/"))
				file(exchange, path.substring("/files/".length()));
			else
				send(exchange, 404, "text/plain", "Not found: " + path);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(exchange, 500, "text/plain", "Server error: " + e);
			} catch (Exception ignored) {
			}
		}
	}

	/** Answers with the target's public method named by the path's first part. */
	private void service(HttpExchange exchange, Object target, String rest, byte[] body, String baseUrl) throws Exception {
		String name = rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : rest;
		System.out.println("[campus stand-in] " + name + " " + exchange.getRequestURI().getRawQuery());
		Params params = new Params();
		params.addQuery(exchange.getRequestURI().getRawQuery());
		params.m_path = rest.contains("/") ? rest.substring(rest.indexOf('/') + 1).split("/") : new String[0];
		params.m_body = body;
		String text = new String(body, StandardCharsets.UTF_8);
		if (text.trim().startsWith("{"))
			params.addMapText(text);
		Method method;
		try {
			method = target.getClass().getMethod(name, Params.class);
		} catch (NoSuchMethodException e) {
			send(exchange, 404, "text/plain", "Endpoint not found: " + name);
			return;
		}
		String answer;
		synchronized (m_service) {
			m_service.m_strBaseUrl = baseUrl;
			try {
				answer = (String) method.invoke(target, params);
			} catch (InvocationTargetException e) {
				throw (Exception) e.getCause();
			}
		}
		send(exchange, 200, "application/json; charset=utf-8", answer);
	}

	/**
	 * An uploaded file, a file of the seed, or for a picture name neither has a plain picture of
	 * one colour.
	 */
	private void file(HttpExchange exchange, String name) throws Exception {
		byte[] data = m_service.m_files.get(name);
		org.json.JSONObject seeded = m_service.data().first("files", "name", name);
		if (data == null && seeded != null)
			data = seeded.optString("text").getBytes(StandardCharsets.UTF_8);
		if (data == null && (name.endsWith(".png") || name.endsWith(".jpg"))) {
			BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
			int nRgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.5f, 0.85f);
			for (int y = 0; y < 96; y++)
				for (int x = 0; x < 96; x++)
					image.setRGB(x, y, nRgb);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, name.endsWith(".png") ? "png" : "jpg", out);
			data = out.toByteArray();
		}
		if (data == null) {
			send(exchange, 404, "text/plain", "No such file: " + name);
			return;
		}
		exchange.sendResponseHeaders(200, data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws Exception {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	/** Runs the stand-in on its own until the process is stopped. */
	public static void main(String[] args) throws Exception {
		start();
		Thread.currentThread().join();
	}
}
