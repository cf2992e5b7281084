// Stands in for the product's server (not part of this project): HTTP front end, login, sessions and service dispatch.
package com.dravanix.stub;

import com.dravanix.service.IAccountService;
import com.dravanix.service.IConfigService;
import com.dravanix.service.IConnectionService;
import com.dravanix.service.IDeliveryService;
import com.dravanix.service.IDownloadService;
import com.dravanix.service.IEncryptionService;
import com.dravanix.service.IFeatureService;
import com.dravanix.service.IKeyService;
import com.dravanix.service.IRecipientService;
import com.dravanix.service.IShareService;
import com.dravanix.service.ITemplateService;
import com.dravanix.service.IUploadService;
import com.dravanix.service.IUploadTransferService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;
import org.springframework.remoting.httpinvoker.SimpleHttpInvokerServiceExporter;

/**
 * Serves on 127.0.0.1: {@code POST /api/2/auth}, {@code /services/httpinvoker/<Name>} and the transfer paths.
 * Arguments: [port (8080)] [settings file]. Https when the system property {@code stub.keystore} names a
 * keystore ({@code stub.keystore.password}, default "changeit").
 */
@Log4j2
public class StubServer implements HttpHandler {

	private static final Pattern SESSION_COOKIE = Pattern.compile("JSESSIONID=([^;\\s]+)");
	private static final String INVOKER = "/services/httpinvoker/";

	private final Store store;
	private final boolean secure;
	/** Exporters by service name (the interface's simple name without its leading I). */
	private final Map<String, HttpHandler> services = new HashMap<>();
	/** Handlers of other paths that need a session, by their last path element, e.g. "/multipartupload". */
	private final Map<String, HttpHandler> transfers = new HashMap<>();

	public StubServer(Store store, boolean secure) {
		this.store = store;
		this.secure = secure;
		register(IAccountService.class, new AccountService(store));
		register(IConfigService.class, new ConfigService(store));
		register(IConnectionService.class, new ConnectionService());
		register(ITemplateService.class, new TemplateService(store));
		register(IRecipientService.class, new RecipientService(store));
		register(IFeatureService.class, new FeatureService());
		TransferData transferData = new TransferData(store);
		TransferShareService shareService = new TransferShareService(store, transferData);
		register(IShareService.class, shareService);
		register(IKeyService.class, new KeyService(store));
		DeliveryService deliveryService = new DeliveryService(store, transferData, shareService);
		register(IEncryptionService.class, new EncryptionService(store, shareService, deliveryService));
		UploadService uploadService = new UploadService(store, transferData);
		register(IUploadService.class, uploadService);
		register(IUploadTransferService.class, new UploadTransferService(transferData));
		DownloadService downloadService = new DownloadService(store, transferData);
		register(IDownloadService.class, downloadService);
		register(IDeliveryService.class, deliveryService);
		transfers.put("/multipartupload", uploadService::receiveSegments);
		transfers.put("/multipartdownload", downloadService::sendSegments);
	}

	public static void main(String[] args) throws Exception {
		Configurator.setRootLevel(Level.INFO);
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new Store(args.length > 1 ? Path.of(args[1]) : null));
	}

	/** Starts serving the store on 127.0.0.1 (port 0: any free port, see getAddress()). */
	public static HttpServer start(int port, Store store) throws IOException, GeneralSecurityException {
		String keystore = System.getProperty("stub.keystore");
		// answers go out at once (without it every call waits ~40 ms for the client's delayed ACK)
		System.setProperty("sun.net.httpserver.nodelay", "true");
		HttpServer server;
		if (keystore == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} else {
			char[] password = System.getProperty("stub.keystore.password", "changeit").toCharArray();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(KeyStore.getInstance(new File(keystore), password), password);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			server = https;
		}
		server.createContext("/", new StubServer(store, keystore != null));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		store.baseUrl = (keystore == null ? "http" : "https") + "://localhost:" + server.getAddress().getPort();
		log.info("Stand-in server listening on {}://127.0.0.1:{}", keystore == null ? "http" : "https", server.getAddress().getPort());
		return server;
	}

	/** Serves only the methods the service object has (same name and parameter types); the others throw. */
	private void register(Class<?> serviceInterface, Object impl) {
		Map<Method, Method> targets = new ConcurrentHashMap<>();
		Object proxy = Proxy.newProxyInstance(serviceInterface.getClassLoader(), new Class<?>[] { serviceInterface }, (p, m, args) -> {
			Method target = targets.computeIfAbsent(m, k -> {
				try {
					return impl.getClass().getMethod(k.getName(), k.getParameterTypes());
				} catch (NoSuchMethodException e) {
					return null;
				}
			});
			if (target == null) {
				throw new UnsupportedOperationException(serviceInterface.getSimpleName() + "." + m.getName() + " is not served by the stand-in");
			}
			log.debug("{}.{}", serviceInterface.getSimpleName(), m.getName());
			try {
				synchronized (store) {
					// a copy, so that no stored object changes while the exporter serialises the result
					Object result = target.invoke(impl, args);
					return result instanceof Serializable serializable ? SerializationUtils.clone(serializable) : result;
				}
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
		SimpleHttpInvokerServiceExporter exporter = new SimpleHttpInvokerServiceExporter();
		exporter.setService(proxy);
		exporter.setServiceInterface(serviceInterface);
		exporter.afterPropertiesSet();
		services.put(serviceInterface.getSimpleName().substring(1), exporter);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			// the raw form: URI.getPath would read a leading "//name" as an authority
			String path = exchange.getRequestURI().toString().replaceAll("[?#].*", "").replaceAll("/+", "/");
			if (path.endsWith("/api/2/auth")) {
				login(exchange);
				return;
			}
			int i = path.indexOf(INVOKER);
			HttpHandler handler = i >= 0 ? services.get(path.substring(i + INVOKER.length())) : transfers.get(path.substring(path.lastIndexOf('/')));
			if (handler == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			String cookie = exchange.getRequestHeaders().getFirst("Cookie");
			Matcher m = SESSION_COOKIE.matcher(cookie == null ? "" : cookie);
			Store.Session session = store.findSession(m.find() ? m.group(1) : null, exchange.getRequestHeaders().getFirst("anticsrfparam"));
			if (session == null) {
				// no session: 302 without Location, which the client reads as an expired session
				exchange.sendResponseHeaders(302, -1);
				return;
			}
			Store.CURRENT.set(session);
			try {
				handler.handle(exchange);
			} finally {
				Store.CURRENT.remove();
			}
		} catch (RuntimeException | IOException e) {
			log.error("Request {} failed", exchange.getRequestURI(), e);
			if (exchange.getResponseCode() < 0) {
				exchange.sendResponseHeaders(500, -1);
			}
		} finally {
			exchange.close();
		}
	}

	/** Preemptive Basic credentials: a new session on success, 401 otherwise. */
	private void login(HttpExchange exchange) throws IOException {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		Store.Session session = null;
		if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
			String[] credentials = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
			synchronized (store) {
				session = credentials.length == 2 ? store.login(credentials[0], credentials[1]) : null;
			}
		}
		if (session == null) {
			log.info("Login refused");
			exchange.sendResponseHeaders(401, -1);
			return;
		}
		exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session.getId() + "; Path=/; HttpOnly" + (secure ? "; Secure" : ""));
		exchange.getResponseHeaders().add("anticsrfattr", session.getToken());
		exchange.sendResponseHeaders(200, -1);
	}
}
