package com.dravanix.client.authentication;

import com.dravanix.client.connect.HttpConnectionDefinition;
import com.dravanix.client.connect.IConnectionDefinition;
import com.dravanix.client.connect.proxy.IProxyResolver;
import com.dravanix.client.exception.BasicAuthenticationRuntimeException;
import com.dravanix.security.ICredentials;
import com.dravanix.security.UsernameAndPasswordCredentials;

import java.io.IOException;
import java.net.URL;

import lombok.extern.log4j.Log4j2;

import org.apache.hc.client5.http.auth.AuthCache;
import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.impl.auth.BasicAuthCache;
import org.apache.hc.client5.http.impl.auth.BasicScheme;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.protocol.HttpClientContext;

/**
 * Implementation of {@link IAuthentication} which authenticates a user using username and password credentials.
 *
 */
@Log4j2
public class UsernameAndPasswordAuthentication extends Authentication {

	/** URL which is/can be used for authentication */
	public final static String AUTHENTICATION_URL = "/api/2/auth";

	/**
	 * Constructs a basic authentication instance.
	 * 
	 * @param baseUrl base URL of the server, i.e. "https://192.168.100.2:4430/"
	 * @param username the username to be used for authentication
	 * @param password the password to be used for authentication
	 * @param proxyResolver proxy resolver to be used during authentication
	 */
	public UsernameAndPasswordAuthentication(final URL baseUrl, final String username, final String password, final IProxyResolver proxyResolver) {
		// The credentials are built here, so the type check of the other constructor is not
		// needed.
		super(new HttpConnectionDefinition(baseUrl, new UsernameAndPasswordCredentials(username, password)), proxyResolver);
	}

	/**
	 * Constructs a basic authentication instance.
	 * 
	 * @param connectionDefinition connection definition to be used during authentication
	 * @param proxyResolver proxy resolver to be used during authentication
	 */
	public UsernameAndPasswordAuthentication(IConnectionDefinition connectionDefinition, IProxyResolver proxyResolver) {
		super(connectionDefinition, proxyResolver);

		final ICredentials credentials = connectionDefinition.getCredentials();
		// Rejected up front because authenticate casts to UsernameAndPasswordCredentials without
		// checking.
		if (!(credentials instanceof UsernameAndPasswordCredentials)) {
			throw new BasicAuthenticationRuntimeException(
					"Credentials are not instanceof " + UsernameAndPasswordCredentials.class.getSimpleName() + "!");
		}
	}

	/** {@inheritDoc} */
	@Override
	public CloseableHttpClient authenticate(final CloseableHttpClient httpClient) throws IOException {
		final UsernameAndPasswordCredentials credentials = (UsernameAndPasswordCredentials) connectionDefinition.getCredentials();
		final URL baseUrl = connectionDefinition.getBaseURL();
		final UsernamePasswordCredentials apacheCredentials = new UsernamePasswordCredentials(credentials.getUsername(), credentials.getPassword()
				.toCharArray());

		// URL.getPort returns -1 when the URL has no explicit port, which AuthScope treats as any
		// port.
		final AuthScope authScope = new AuthScope(baseUrl.getHost(), baseUrl.getPort());
		credentialsProvider.setCredentials(authScope, apacheCredentials);

		// Only the username is logged, never the password.
		log.debug("Authenticating with given credentials '{}'", credentials.getUsername());

		// Relative path under the base path, e.g. a base path of /ctx gives /ctx/api/2/auth.
		final HttpPost authPost = new HttpPost(baseUrl.getPath().replaceAll("/+$", "") + AUTHENTICATION_URL);

		// preemptive basic authentication against the target host
		final AuthCache authCache = new BasicAuthCache();
		// Preemptive: the Basic header goes out with the first request instead of after a 401
		// challenge. The cache entry is keyed by host, so it applies only to requests to that
		// host.
		final BasicScheme basicAuth = new BasicScheme(AUTH_CHARSET);
		basicAuth.initPreemptive(apacheCredentials);
		authCache.put(host, basicAuth);

		// A fresh context per call keeps this auth cache out of other requests; the credentials
		// provider still answers any challenge.
		final HttpClientContext context = HttpClientContext.create();
		context.setAuthCache(authCache);
		context.setCredentialsProvider(credentialsProvider);

		return executeRequest(httpClient, authPost, context);
	}

}
