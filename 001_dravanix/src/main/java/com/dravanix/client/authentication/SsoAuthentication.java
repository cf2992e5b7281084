package com.dravanix.client.authentication;

import com.dravanix.client.connect.HttpConnectionDefinition;
import com.dravanix.client.connect.IConnectionDefinition;
import com.dravanix.client.connect.proxy.IProxyResolver;
import com.dravanix.client.exception.SsoAuthenticationException;
import com.dravanix.security.SsoCredentials;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import lombok.extern.log4j.Log4j2;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.win.WinHttpClients;

/**
 * Implementation of IAuthentication which authenticates a user using SSO (windows Auth).
 *
 */
@Log4j2
public class SsoAuthentication extends Authentication {

	private static final String AUTHENTICATION_SSO_URL = "/sso/sso.html?redirect=0";

	private static final String SSO_NOT_AVAILABLE = "SSO not available!";

	/**
	 * Creates an {@link IAuthentication} instance.
	 * 
	 * @param baseUrl base url of the spot host server
	 * @param proxyResolver proxy resolver possibly used during authentication
	 * @throws SsoAuthenticationException thrown when windows auth is not available on the machine
	 */
	public SsoAuthentication(URL baseUrl, IProxyResolver proxyResolver) throws SsoAuthenticationException {
		// This constructor always supplies SsoCredentials itself, so only Windows auth
		// availability needs checking.
		super(new HttpConnectionDefinition(baseUrl, new SsoCredentials()), proxyResolver);

		// Checked after super because Java requires the super call first; throwing here means the
		// caller never receives the instance.
		if (!WinHttpClients.isWinAuthAvailable()) {
			throw new SsoAuthenticationException(SSO_NOT_AVAILABLE, "No Win Auth available");
		}
	}

	/**
	 * Creates an {@link IAuthentication} instance.
	 * 
	 * @param connectionDefinition connection definition to be used during authentication
	 * @param proxyResolver proxy resolver possibly used during authentication
	 * @throws SsoAuthenticationException thrown in case credentials are not appropriate for SSO or when windows auth is not
	 *             available on the machine.
	 */
	public SsoAuthentication(IConnectionDefinition connectionDefinition, IProxyResolver proxyResolver) throws SsoAuthenticationException {
		super(connectionDefinition, proxyResolver);

		if (!WinHttpClients.isWinAuthAvailable()) {
			throw new SsoAuthenticationException(SSO_NOT_AVAILABLE, "No Win Auth available");
		}

		log.info("WinAuth is available for SSO");

		// Runs after the Win Auth check; both failures share one message and differ only in the
		// detail text.
		if (!(connectionDefinition.getCredentials() instanceof SsoCredentials)) {
			throw new SsoAuthenticationException(SSO_NOT_AVAILABLE, "Credentials not suitable for SSO");
		}
	}

	/**
	 * Simply performs a get to the SSO URL, windows auth will do the rest.
	 */
	@Override
	public CloseableHttpClient authenticate(final CloseableHttpClient httpClient) throws IOException, URISyntaxException {
		URI baseUri = new URI(connectionDefinition.getBaseURL().toString());

		HttpGet loginGet = new HttpGet(baseUri.resolve(AUTHENTICATION_SSO_URL));

		return executeRequest(httpClient, loginGet);
	}

	@Override
	protected CloseableHttpClient createHttpClient() {
		// The WinHttpClients client is what supplies the Windows login for the GET in
		// authenticate; all other settings come from the shared base class fields.
		return WinHttpClients.custom().setConnectionManager(connectionManager).setRequestExecutor(executor)
				.setDefaultCookieStore(cookieStore).setProxy(proxy).setDefaultRequestConfig(requestConfig).setDefaultHeaders(
						defaultHeaders).setUserAgent(createUserAgentName()).build();
	}

}
