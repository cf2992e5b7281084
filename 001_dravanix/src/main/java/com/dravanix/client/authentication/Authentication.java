package com.dravanix.client.authentication;

import com.dravanix.client.ClientContextImpl;
import com.dravanix.client.CountingHttpRequestExecutor;
import com.dravanix.client.IClientContext;
import com.dravanix.client.connect.IConnectionDefinition;
import com.dravanix.client.connect.proxy.DefaultProxyResolver;
import com.dravanix.client.connect.proxy.IProxyResolver;
import com.dravanix.client.connect.proxy.IUserConnectionSettings;
import com.dravanix.service.http.response.HeaderExtractingResponseHandler;
import com.dravanix.util.Assert;
import com.dravanix.util.HeaderUtil;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashSet;

import javax.net.ssl.SSLContext;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.apache.hc.client5.http.auth.AuthSchemeFactory;
import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.cookie.BasicCookieStore;
import org.apache.hc.client5.http.cookie.CookieStore;
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import org.apache.hc.client5.http.impl.auth.BasicSchemeFactory;
import org.apache.hc.client5.http.impl.auth.DigestSchemeFactory;
import org.apache.hc.client5.http.impl.auth.KerberosSchemeFactory;
import org.apache.hc.client5.http.impl.auth.NTLMSchemeFactory;
import org.apache.hc.client5.http.impl.auth.SPNegoSchemeFactory;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.io.HttpClientConnectionManager;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactoryBuilder;

import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.config.Registry;
import org.apache.hc.core5.http.config.RegistryBuilder;
import org.apache.hc.core5.http.impl.io.HttpRequestExecutor;
import org.apache.hc.core5.http.io.SocketConfig;
import org.apache.hc.core5.http.message.BasicHeader;
import org.apache.hc.core5.http.ssl.TLS;
import org.apache.hc.core5.ssl.SSLContextBuilder;
import org.apache.hc.core5.ssl.SSLContexts;
import org.apache.hc.core5.util.Timeout;

/**
 * Abstract base class for different authentication methods used to authenticate
 * against the API.
 * <p>
 * This class handles credentials, the user's configuration in terms of proxy
 * and connection specifics as well as the HTTP access (using the
 * HttpClientBuilder to construct a valid instance for creating requests later)
 * <p>
 * After authenticating using {@link #authenticate(CloseableHttpClient)}, the client
 * executes any request handed over to it.
 * <p>
 * Internally, the class rebuilds the whole configuration each time the client
 * is reinitialized.
 */
@Log4j2
public abstract class Authentication {

	/**
	 * Name of the anti-csrf header contained in authentication responses.
	 */
	private static final String ANTI_CSRF_RESPONSE_HEADER_NAME = "anticsrfattr";
	/**
	 * Name of the anti-CSRF header which must be at the head of all upcoming
	 * requests. The value is retrieved from {@link #ANTI_CSRF_RESPONSE_HEADER_NAME}
	 */
	private static final String ANTI_CSRF_REQUEST_PARAM_HEADER = "anticsrfparam";

	/**
	 * The HTTPClient to be used for executing a request.
	 */
	@Getter
	@Setter
	protected CloseableHttpClient httpClient;

	/**
	 * characterset to be used for authentication user and password parts
	 * for HTTP-authentication operations. This is required for defining
	 * the Registry for AuthSchemeFactory.
	 */
	protected static final Charset AUTH_CHARSET = StandardCharsets.UTF_8;

	/**
	 * Default configuration of the requests.
	 */
	protected RequestConfig requestConfig;

	/**
	 * The connection manager to be used by the HTTP client.
	 */
	protected HttpClientConnectionManager connectionManager;

	/**
	 * The cookie storage is used to store and remember all cookies such as the
	 * session ID.
	 */
	protected CookieStore cookieStore;

	/**
	 * contains the default headers which are set for all requests of the
	 * HTTPClient, e.g. the anti-CSRF header.
	 */
	protected Collection<Header> defaultHeaders;

	/**
	 * The CredentialsProvider to be used for all requests during the lifetime of
	 * the instance.
	 */
	protected BasicCredentialsProvider credentialsProvider;

	/**
	 * The executor invoking the requests.
	 */
	protected HttpRequestExecutor executor;

	/**
	 * The HTTP host of the API endpoint.
	 */
	@Getter
	protected HttpHost host;

	/**
	 * The optional HTTP host of a proxy to be used.
	 */
	protected HttpHost proxy;

	/**
	 * The initialized registry of the supported authentication schemes.
	 */
	protected Registry<AuthSchemeFactory> authSchemeRegistry;

	/**
	 * Contains the credentials and the base URL to be used during
	 * setup of the connection.
	 */
	@Getter
	protected IConnectionDefinition connectionDefinition;

	/**
	 * The ProxyResolver used for determining the proxy as well as the
	 * user's connection settings.
	 */
	private IProxyResolver proxyResolver;

	/**
	 * Authenticates against the API and returns the HTTP instance for further
	 * requests
	 * 
	 * @param httpClient the HTTPClient to be used for executing the requests
	 * @return the httpClient built to build any kind of request
	 */
	public abstract CloseableHttpClient authenticate(final CloseableHttpClient httpClient)
			throws IOException, URISyntaxException;

	/**
	 * Constructs a new Authentication instance. Before executing any request, the
	 * user must call {@link #authenticate(CloseableHttpClient)} to validate the authentication
	 * credentials and to initialize an actual HTTP client instance for execution.
	 *
	 * @param connectionDefinition
	 *            the credentials of the user to be used
	 * @param proxyResolver
	 *            a proxyresolver instance used for dynamically evaluating the
	 *            proxy to be used for the session
	 */
	public Authentication(final IConnectionDefinition connectionDefinition, final IProxyResolver proxyResolver) {
		// The constructor only stores its arguments. No configuration is read and no request is
		// sent until reinitHttpClient.
		this.connectionDefinition = connectionDefinition;
		this.proxyResolver = proxyResolver;
	}

	/**
	 * Rebuilds the HTTP client for the current authentication using the current
	 * settings and credentials.
	 */
	public void reinitHttpClient(final IClientContext context) throws IOException, URISyntaxException {
		// Repeat initialization of configs, e.g. proxy, user name, password,
		// basic settings in order to be able to include changes in the configuration
		// file during runtime
		initializeHttpConfig(context);
		// Order matters. createHttpClient reads the fields set by initializeHttpConfig, and
		// authenticate adds the anti-CSRF header and cookies to the header set and cookie store
		// that were just recreated.
		setHttpClient(authenticate(createHttpClient()));
	}

	/**
	 * Initializes all relevant components and basic configuration required for
	 * building the HTTP client. Will NOT build the client. For this purpose, use
	 * {@link #createHttpClient()}.
	 */
	private void initializeHttpConfig(final IClientContext context) {
		log.info("Initializing HTTP config.");

		// Create user config from config file
		final IUserConnectionSettings connectionSettings = DefaultProxyResolver.loadUserConnectionConfiguration(ClientContextImpl.getStaticConfigManager());
		final Integer connectionTimeout = connectionSettings.getConnectionTimeout();
		log.debug("Connection settings are: {}", connectionSettings);

		// The connection manager only negotiates TLS 1.3 or TLS 1.2.
		final PoolingHttpClientConnectionManagerBuilder builder = PoolingHttpClientConnectionManagerBuilder.create()
				.setSSLSocketFactory(SSLConnectionSocketFactoryBuilder.create()
						.setSslContext(SSLContexts.createSystemDefault())
						.setTlsVersions(TLS.V_1_3, TLS.V_1_2)
						.setSslContext(getSSLContext())
						.build());
		// The configured value is in seconds and becomes the socket read timeout, so 30 gives 30
		// s. A null, zero or negative value keeps the library's default socket config.
		if (connectionTimeout != null && connectionTimeout > 0) {
			builder.setDefaultSocketConfig(SocketConfig.custom()
					.setSoTimeout(Timeout.ofSeconds(connectionTimeout))
					.build());
		}

		// At most 10 concurrent connections go to one route, for example the API host, and at most
		// 100 go to all routes together.
		builder.setMaxConnPerRoute(10).setMaxConnTotal(100);
		connectionManager = builder.build();

		// With expect-continue, a request with a body first waits for the server's 100 Continue. A
		// rejected request then does not transmit the whole body.
		requestConfig = RequestConfig
				.custom()
				.setCookieSpec("relaxed")
				.setExpectContinueEnabled(true)
				.build();
		log.info("Created request config '{}'", requestConfig);

		// Every reinit starts with an empty header set, empty credentials and an empty cookie
		// store. The authentication subclass must establish the session again.
		defaultHeaders = new HashSet<>();
		credentialsProvider = new BasicCredentialsProvider();
		log.debug("Credentials provider is {}", credentialsProvider);

		// The cookie store keeps the cookies of the session
		cookieStore = new BasicCookieStore();
		log.debug("Cookie store is {}", cookieStore);

		// The keys are the scheme names matched against server and proxy challenges. Basic encodes
		// user name and password as UTF-8.
		authSchemeRegistry = RegistryBuilder.<AuthSchemeFactory>create()
				.register("Basic", new BasicSchemeFactory(AUTH_CHARSET))
				.register("Digest", DigestSchemeFactory.INSTANCE)
				.register("NTLM", NTLMSchemeFactory.INSTANCE)
				.register("Negotiate", SPNegoSchemeFactory.DEFAULT)
				.register("Kerberos", KerberosSchemeFactory.DEFAULT).build();
		log.debug("Auth scheme registry is {}", authSchemeRegistry);

		// Configure the executor.
		executor = new CountingHttpRequestExecutor(context.getPublisher());

		// Initialize the host and resolve any proxy
		host = initHost();
		// This must follow the creation of credentialsProvider above, because proxy credentials
		// are written into that new provider. A null result means requests go without a proxy.
		proxy = configureHttpProxyHost(credentialsProvider);
	}

	/**
	 * Creates the HttpClient to be used in order to do requests.
	 * 
	 * @return the valid HTTPClient to be used for requests
	 */
	protected CloseableHttpClient createHttpClient() {
		// Only valid after initializeHttpConfig. Before that, every component passed to the
		// builder is null.
		return HttpClients.custom()
				.setConnectionManager(connectionManager)
				.setRequestExecutor(executor)
				.setDefaultAuthSchemeRegistry(authSchemeRegistry)
				.setDefaultCookieStore(cookieStore)
				.setProxy(proxy)
				.setDefaultCredentialsProvider(credentialsProvider)
				.setDefaultRequestConfig(requestConfig)
				.setDefaultHeaders(defaultHeaders).setUserAgent(createUserAgentName())
				.build();
	}

	/**
	 * Executes the passed request using the httpClient and parses/stores the
	 * anti-csrf information for making requests against the API.
	 * 
	 * @param httpClient
	 *            the HTTPClient to be used for executing the request
	 * @param request
	 *            the plain request to be executed
	 */
	protected CloseableHttpClient executeRequest(final CloseableHttpClient httpClient, final ClassicHttpRequest request)
			throws IOException {
		// The response handler yields the anti-CSRF response header. It is stored as a default
		// header for later requests, and the same client is returned.
		parseAndSetAntiCsrfToken(httpClient.execute(request, new HeaderExtractingResponseHandler(ANTI_CSRF_RESPONSE_HEADER_NAME)));
		return httpClient;
	}

	/**
	 * Executes the passed request using the httpClient and parses/stores the
	 * anti-csrf information for making requests against the API. Same method as
	 * above, but executed against the host with the given httpContext.
	 * 
	 * @param httpClient
	 *            the HTTPClient to be used for executing the request
	 * @param request
	 *            the plain request to be executed
	 * @param httpContext
	 *            the context maintaining all relevant states of the request
	 */
	protected CloseableHttpClient executeRequest(final CloseableHttpClient httpClient, final ClassicHttpRequest request,
			final HttpClientContext httpContext) throws IOException {
		// The request is sent to the configured API host, so it may carry a path-only URI. host
		// must already be set by initializeHttpConfig.
		parseAndSetAntiCsrfToken(httpClient.execute(host, request, httpContext, new HeaderExtractingResponseHandler(ANTI_CSRF_RESPONSE_HEADER_NAME)));
		return httpClient;
	}

	/**
	 * Sets the anti csrf token of a response for explicitly adding it to request
	 * headers required for each coming request. Logs an error if the header is
	 * <code>null</code>.
	 * 
	 * @param headerContainingCSRFToken
	 *            the header existing to adopt CSRF token from
	 */
	private void parseAndSetAntiCsrfToken(final Header headerContainingCSRFToken) {
		// A missing header only produces a log entry. The request is not treated as failed, and no
		// anti-CSRF header is added.
		if (headerContainingCSRFToken == null) {
			log.error("No anti-csrf header found in authentication response for request.");
		} else {
			log.debug("Found anti-csrf header with value '{}", headerContainingCSRFToken.getValue());
			setAntiCsrfToken(headerContainingCSRFToken.getValue());
		}
	}

	/**
	 * Sets the anticsrf token for the connection, which is added as default
	 * header to the requests.
	 * 
	 * @param antiCsrfToken the token retrieved from an anti-CSRF response
	 */
	protected void setAntiCsrfToken(final String antiCsrfToken) {
		// defaultHeaders is null until initializeHttpConfig has run, and each reinit replaces it
		// with an empty set.
		defaultHeaders.add(new BasicHeader(ANTI_CSRF_REQUEST_PARAM_HEADER, antiCsrfToken));

	}

	/**
	 * Get ssl context of dravanix.
	 * 
	 * @return ssl context
	 */
	private SSLContext getSSLContext() {
		// The builder is given no key or trust material.
		final SSLContextBuilder builder = new SSLContextBuilder();
		try {
			return builder.build();
		} catch (NoSuchAlgorithmException | KeyManagementException e) {
			log.error("Can not create DRAVANIX ssl context", e);
			// A failure is logged and null is returned instead of throwing.
			return null;
		}
	}

	private HttpHost configureHttpProxyHost(final BasicCredentialsProvider credentialsProvider) {
		Assert.notNull(connectionDefinition, "No connection definition given.");
		log.debug("Looking up proxy for url '{}'", connectionDefinition.getBaseURL());
		// The proxy is resolved per base URL. Null means a direct connection.
		final HttpHost proxyHost = proxyResolver.resolveProxyHost(connectionDefinition.getBaseURL());
		if (proxyHost != null) {
			final String proxy = proxyHost.getHostName();
			final IUserConnectionSettings connectionSettings = proxyResolver.getUserConnectionSettings();
			final String username = connectionSettings.getProxyUsername();
			final String password = connectionSettings.getProxyPassword();
			log.debug("Found proxy '{}'", proxy);
			// Proxy credentials are registered only for a non-null, non-empty user name. In that
			// case the password must not be null, or toCharArray throws.
			if (StringUtils.isNoneEmpty(username)) {
				final UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(username, password.toCharArray());
				// The scope is the proxy's host and port only, so these credentials are not
				// offered to the API host.
				credentialsProvider.setCredentials(new AuthScope(proxy, proxyHost.getPort()), credentials);
				log.debug("Credentials for proxy '{}' are '{}'", proxy, credentials);
			}
		}
		return proxyHost;
	}

	/**
	 * Creates the user agent name sent with every HTTP request, built from the
	 * configured version, build and client description.
	 * 
	 * @return the user agent's name
	 */
	protected String createUserAgentName() {
		// Retrieve the client library description
		final String clientLibraryDescription = ClientContextImpl.getStaticConfigManager()
				.findValueString("dravanix.client.user.agent");
		final String userAgentName = HeaderUtil.createUserAgentName(
										ClientContextImpl.getStaticConfigManager().findValueString("dravanix.version"),
										ClientContextImpl.getStaticConfigManager().findValueString("dravanix.build"),
										clientLibraryDescription);
		log.info("User-Agent header is set to '" + userAgentName + "'");
		return userAgentName;
	}

	private HttpHost initHost() {
		final URL baseURL = connectionDefinition.getBaseURL();
		if (baseURL == null) {
			throw new IllegalArgumentException("Mandatory base URL is not defined.");
		}
		// URL.getPort returns -1 when the base URL names no port, and HttpHost then has no
		// explicit port, so the scheme default applies. Scheme and host are taken as they stand.
		final HttpHost host = new HttpHost(baseURL.getProtocol(),
				baseURL.getHost(), baseURL.getPort());
		log.info("Using host '{}'", host.toHostString());
		return host;
	}

}
