// Stand-in for the bank's back end (tests only, not the bank's code): serves the ASMX calls on 127.0.0.1:443 and :80.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The stand-in bank server. TLS on 127.0.0.1:443 with the key made at build time (system property
 * {@code stub.keystore}), plain http on 127.0.0.1:80 (the fixed-IP demat/SRMS calls come through it as an http
 * proxy, so it serves by path whatever the host). State from {@code stub.data}. Ports may be moved with
 * {@code stub.httpsPort} / {@code stub.httpPort}; {@code -Dstub.log=true} prints one line per call.
 */
public final class BankServer {
	private static final String THREAD = "stub-bank-server";
	private static Bank state;
	private static Dispatcher dispatcher;
	private static Thread owner;

	private BankServer() {
	}

	/** Starts the server once per JVM (daemon threads); later calls do nothing. */
	public static synchronized void start() {
		if (owner != null && owner.isAlive())
			return;
		stopForeign();
		dispatcher = Dispatcher.load();
		if (state == null)
			reset();
		CountDownLatch up = new CountDownLatch(1);
		RuntimeException[] failure = new RuntimeException[1];
		Thread t = new Thread(() -> serve(up, failure), THREAD);
		t.setDaemon(true);
		t.start();
		try {
			up.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failure[0] != null)
			throw failure[0];
		owner = t;
	}

	/** The live state: customers, users, accounts, OTPs, ... */
	public static synchronized Bank state() {
		if (state == null)
			reset();
		return state;
	}

	/** Throws the state away and reads the data file again. */
	public static synchronized void reset() {
		String data = System.getProperty("stub.data", "stubs/bank-data.txt");
		try {
			Bank fresh = new Bank(Paths.get(data));
			if (state == null) {
				state = fresh;
			} else {
				synchronized (state) {
					state = fresh;
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException("stand-in bank data " + data, e);
		}
	}

	/** The handlers in use (REQUESTTYPE -> area). */
	public static synchronized Map<String, String> registered() {
		if (dispatcher == null)
			dispatcher = Dispatcher.load();
		return dispatcher.registered();
	}

	/** A copy of this class loaded by another class loader (another Robolectric sandbox) holds the ports: stop it. */
	private static void stopForeign() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals(THREAD) && t != owner) {
				t.interrupt();
				try {
					t.join(10000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	private static void serve(CountDownLatch up, RuntimeException[] failure) {
		HttpsServer https = null;
		HttpServer http = null;
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread w = new Thread(r, "stub-bank-worker");
			w.setDaemon(true);
			return w;
		});
		try {
			InetAddress lo = InetAddress.getByName(System.getProperty("stub.host", "127.0.0.1"));
			https = HttpsServer.create(new InetSocketAddress(lo, Integer.getInteger("stub.httpsPort", 443)), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(tls()));
			https.createContext("/", BankServer::exchange);
			https.setExecutor(pool);
			http = HttpServer.create(new InetSocketAddress(lo, Integer.getInteger("stub.httpPort", 80)), 50);
			http.createContext("/", BankServer::exchange);
			http.setExecutor(pool);
			https.start();
			http.start();
		} catch (Exception e) {
			failure[0] = new IllegalStateException("stand-in bank server could not start", e);
			if (https != null)
				https.stop(0);
			pool.shutdownNow();
			up.countDown();
			return;
		}
		up.countDown();
		try {
			while (true)
				Thread.sleep(Long.MAX_VALUE);
		} catch (InterruptedException e) {
			https.stop(0);
			http.stop(0);
			pool.shutdownNow();
		}
	}

	private static SSLContext tls() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-tls.p12"))) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		ctx.createSSLEngine();
		return ctx;
	}

	private static void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestURI().getHost();
			if (host == null)
				host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
			String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
			byte[] body;
			String type = "text/xml; charset=utf-8";
			int status = 200;
			if (method.equals("POST")) {
				byte[] in = ex.getRequestBody().readAllBytes();
				Map<String, String> form = form(new String(in, StandardCharsets.UTF_8));
				Bank bank = state();
				Reply reply = Wire.answer(dispatcher, bank, host, path, form.get("strRequest"));
				if (Boolean.getBoolean("stub.log"))
					System.err.println("stub-bank: " + host + path + " " + new Req(host, path, String.valueOf(form.get("strRequest"))).type() + " -> " + reply.code() + " " + reply.get("RESULTDESC"));
				body = reply.render().getBytes(StandardCharsets.UTF_8);
			} else {
				String p = path.toLowerCase(Locale.ROOT);
				if (p.endsWith(".pdf")) {
					body = Documents.pdf("Stand-in bank document " + path.substring(path.lastIndexOf('/') + 1));
					type = "application/pdf";
				} else if (p.endsWith(".htm") || p.endsWith(".html") || host.equals("play.google.com")) {
					body = ("<html><head><title>Stand-in bank</title></head><body><p>Stand-in page for " + path + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
					type = "text/html; charset=utf-8";
				} else {
					body = "Not found".getBytes(StandardCharsets.UTF_8);
					type = "text/plain";
					status = 404;
				}
			}
			ex.getResponseHeaders().set("Content-Type", type);
			if (method.equals("HEAD")) {
				ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
				ex.sendResponseHeaders(status, -1);
			} else {
				ex.sendResponseHeaders(status, body.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(body);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0)
				m.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return m;
	}
}
