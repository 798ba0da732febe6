// Stands in for the taxi backend (all its hosts, resolved to 127.0.0.1): serves the app's HTTPS requests on port 443
// with backend.p12's self-signed certificate for those hosts (clients trust it through trust.p12).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS side of the backend stand-in: parses query strings, form bodies and multipart bodies into a
 * Request, lets the Backend answer it and writes the Reply. One instance per JVM; start() binds it
 * (again after stop()) and keeps its state.
 */
public class TaxiServer implements HttpHandler {

	public static final int PORT = 443;

	/** backend.p12 (key and certificate) and trust.p12 (the certificate alone) are kept under this password. */
	public static final String KEYSTORE_PASSWORD = "changeit";

	private static TaxiServer sInstance;

	private final Backend backend;
	private final SSLContext tls;
	private HttpsServer http;

	private TaxiServer(File dataDir) {
		backend = new Backend(dataDir);
		try (FileInputStream in = new FileInputStream(new File(dataDir, "backend.p12"))) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, KEYSTORE_PASSWORD.toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, KEYSTORE_PASSWORD.toCharArray());
			tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException("cannot load backend.p12", e);
		}
	}

	/** Starts the server once; later calls return the running instance (and rebind it after stop()). */
	public static synchronized TaxiServer start() {
		if (sInstance == null) {
			sInstance = new TaxiServer(new File(System.getProperty("taxi.server.data", "stubs/server")));
		}
		sInstance.bind();
		return sInstance;
	}

	private synchronized void bind() {
		if (http != null) {
			return;
		}
		// Another JVM (a parallel test run) may hold the port for a while: wait for it up to two minutes.
		long end = System.currentTimeMillis() + 120000;
		while (http == null) {
			try {
				http = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
			} catch (IOException e) {
				if (!(e instanceof BindException) || System.currentTimeMillis() > end) {
					throw new UncheckedIOException("cannot bind 127.0.0.1:" + PORT, e);
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException interrupted) {
					throw new UncheckedIOException("cannot bind 127.0.0.1:" + PORT, e);
				}
			}
		}
		http.setHttpsConfigurator(new HttpsConfigurator(tls));
		http.createContext("/", this);
		http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "taxi-server");
				t.setDaemon(true);
				return t;
			}
		}));
		http.start();
	}

	/** Closes the port (no server reachable); the state stays for the next start(). */
	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
	}

	/** Back to the data files' state: no callings, appointments, passcodes, SMS or uploads. */
	public void reset() {
		backend.reset();
	}

	/** While on, every request is answered 503 (service unavailable). */
	public void setMaintenance(boolean on) {
		backend.maintenance = on;
	}

	/** The SMS the backend sent, oldest first. */
	public List<Backend.Sms> outbox() {
		return backend.outbox;
	}

	/** The crash reports uploaded, oldest first. */
	public List<Backend.Upload> crashReports() {
		return backend.crashReports;
	}

	/** The server's log: one line per request ("METHOD path params -> status") and per SMS. */
	public List<String> log() {
		return backend.log;
	}

	public static void main(String[] args) {
		start();
		System.out.println("taxi backend stand-in listening on 127.0.0.1:" + PORT);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			Request request = new Request();
			request.method = exchange.getRequestMethod();
			request.path = exchange.getRequestURI().getRawPath();
			request.host = exchange.getRequestHeaders().getFirst("Host");
			parseForm(exchange.getRequestURI().getRawQuery(), request.params);
			byte[] body = readAll(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, StandardCharsets.ISO_8859_1), request.params);
			} else if (type != null && type.startsWith("multipart/form-data")) {
				Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
				if (m.find()) {
					parseMultipart(body, m.group(1), request);
				}
			}
			Backend.Reply reply = backend.handle(request);
			if (reply.type != null) {
				exchange.getResponseHeaders().set("Content-Type", reply.type);
			}
			boolean noBody = reply.body.length == 0 || reply.status == 204;
			exchange.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
			if (!noBody) {
				exchange.getResponseBody().write(reply.body);
			}
		} finally {
			exchange.close();
		}
	}

	/** One request as the backend sees it: method, path, host, text parameters and uploaded files. */
	public static class Request {
		public String method;
		public String path;
		public String host;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, Backend.Upload> files = new HashMap<String, Backend.Upload>();
	}

	private static void parseForm(String form, Map<String, String> params) throws UnsupportedEncodingException {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	/** Splits a multipart/form-data body at its boundary: file parts go to files, the others to params. */
	private static void parseMultipart(byte[] body, String boundary, Request request) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length + 2;
			int next = indexOf(body, delimiter, start);
			int contentStart = indexOf(body, headEnd, start);
			if (next < 0 || contentStart < 0 || contentStart > next) {
				break;
			}
			String head = new String(body, start, contentStart - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, contentStart + 4, next - 2);
			String name = attribute(head, "name");
			String filename = attribute(head, "filename");
			if (filename != null) {
				request.files.put(name, new Backend.Upload(filename, content));
			} else if (name != null) {
				request.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attribute(String head, String name) {
		Matcher m = Pattern.compile("[;\\s]" + name + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
