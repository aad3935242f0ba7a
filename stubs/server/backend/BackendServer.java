// Stand-in for the app's backend (not the real one): a small HTTP server of our own that answers the paths
// net/WrapperInterFace and the picture uploads use, on port 80 and (for the https upload addresses) 443.
// The run points the addresses the code names at this machine with -Djdk.net.hosts.file=stubs/hosts and
// trusts its certificate with -Djavax.net.ssl.trustStore=stubs/server/backend.jks.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

/**
 * Listens on the loopback address only, so only this machine reaches it. Every GET of a path the
 * store takes as a picture gets the same fixed 8x8 grey PNG instead of an uploaded image.
 */
public final class BackendServer {

	private static final String KEYSTORE = "stubs/server/backend.jks";
	private static final char[] KEYSTORE_PASSWORD = "backend-stand-in".toCharArray();

	/** "path" or "path|type" -> handler; see Api.route. */
	private static final Map<String, Api.Handler> ROUTES = new HashMap<String, Api.Handler>();
	private static final byte[] PLACEHOLDER_PNG = placeholderPng();

	private static Store store;
	private static boolean started;

	private BackendServer() {
	}

	/**
	 * Starts the server once. A port already bound (by a server that another class loader of this JVM
	 * started) is taken as that server answering.
	 */
	public static synchronized void start() {
		if (started) {
			return;
		}
		try {
			store = Store.load();
			UserApi.register(ROUTES);
			CommunityApi.register(ROUTES);
			CommonApi.register(ROUTES);
			OrderApi.register(ROUTES);
			CartApi.register(ROUTES);
			EventApi.register(ROUTES);
			SocialApi.register(ROUTES);
			NewsApi.register(ROUTES);
			BuyerApi.register(ROUTES);
			ServiceApi.register(ROUTES);
			SellerApi.register(ROUTES);
			ShopApi.register(ROUTES);
			PromotionApi.register(ROUTES);

			ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "backend-stand-in");
					thread.setDaemon(true);
					return thread;
				}
			});
			HttpHandler dispatcher = new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					dispatch(exchange);
				}
			};
			final List<HttpServer> servers = new ArrayList<HttpServer>();
			HttpServer http = HttpServer.create();
			if (bind(http, 80)) {
				servers.add(http);
			}
			HttpsServer https = HttpsServer.create();
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			if (bind(https, 443)) {
				servers.add(https);
			}
			for (HttpServer server : servers) {
				server.createContext("/", dispatcher);
				server.setExecutor(pool);
			}
			// The servers' own dispatcher threads take their daemon flag from the thread that starts them.
			Thread starter = new Thread(new Runnable() {
				@Override
				public void run() {
					for (HttpServer server : servers) {
						server.start();
					}
				}
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();
			started = true;
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in did not start", e);
		}
	}

	private static boolean bind(HttpServer server, int port) throws IOException {
		try {
			server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			return true;
		} catch (BindException e) {
			System.out.println("backend stand-in: port " + port + " already bound, taking it as ours");
			return false;
		}
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("JKS");
		InputStream in = new FileInputStream(KEYSTORE);
		try {
			keyStore.load(in, KEYSTORE_PASSWORD);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, KEYSTORE_PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		try {
			Request req = new Request(exchange, store);
			if ("GET".equals(req.method) && store.isPicture(req.path)) {
				send(exchange, 200, "image/png", PLACEHOLDER_PNG);
				return;
			}
			String routePath = req.path.endsWith("/") ? req.path : req.path + "/";
			Api.Handler handler = ROUTES.get(routePath + "|" + req.type());
			if (handler == null) {
				handler = ROUTES.get(routePath);
			}
			JSONObject reply;
			int code = 200;
			if (handler == null) {
				reply = Api.fail(Api.UNKNOWN_ACTION, Api.unknown(req).getMessage());
				code = 404;
			} else {
				synchronized (store) {
					try {
						reply = handler.handle(req);
					} catch (Api.Failure f) {
						reply = Api.fail(f.status, f.getMessage());
					}
				}
			}
			System.out.println("backend stand-in: " + req.method + " /" + req.path + " type=" + req.type()
					+ " -> " + reply.opt("status"));
			send(exchange, code, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "application/json;charset=UTF-8",
					Api.fail(500, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** An 8x8 light grey PNG. */
	private static byte[] placeholderPng() {
		try {
			int size = 8;
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < size; y++) {
				raw.write(0);
				for (int x = 0; x < size; x++) {
					raw.write(0xDD);
					raw.write(0xDD);
					raw.write(0xDD);
				}
			}
			ByteArrayOutputStream idat = new ByteArrayOutputStream();
			DeflaterOutputStream deflater = new DeflaterOutputStream(idat);
			deflater.write(raw.toByteArray());
			deflater.close();

			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream header = new DataOutputStream(ihdr);
			header.writeInt(size);
			header.writeInt(size);
			header.writeByte(8);
			header.writeByte(2);
			header.writeByte(0);
			header.writeByte(0);
			header.writeByte(0);

			ByteArrayOutputStream png = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(png);
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", idat.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		out.writeInt(data.length);
		out.write(typeBytes);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
