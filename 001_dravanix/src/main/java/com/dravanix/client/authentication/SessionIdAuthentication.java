package com.dravanix.client.authentication;

import com.dravanix.client.connect.IConnectionDefinition;
import com.dravanix.client.connect.proxy.IProxyResolver;
import com.dravanix.client.exception.BasicAuthenticationRuntimeException;
import com.dravanix.security.SessionIdCredentials;

import java.io.IOException;
import java.net.URISyntaxException;

import lombok.extern.log4j.Log4j2;

import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.cookie.BasicClientCookie;

/**
 * Authentication using an existing session id
 */
@Log4j2
public class SessionIdAuthentication extends Authentication {

	/** Name of the SessionID cookie as given by the API */
	private static final String SESSION_ID_COOKIE_NAME = "JSESSIONID";

	/**
	 * Constructs a new SessionIdAuthentication instance. Before executing any
	 * request, the user must call {@link #authenticate(CloseableHttpClient)} to
	 * initialize an actual HTTP client instance for execution.
	 *
	 * @param connectionDefinition
	 *            the connection definition of the user to be used. The
	 *            credentials must be SessionIdCredentials.
	 * @param proxyResolver
	 *            a proxyresolver instance used for dynamically evaluating the
	 *            proxy to be used for the session
	 */
	public SessionIdAuthentication(final IConnectionDefinition connectionDefinition,
			final IProxyResolver proxyResolver) {
		super(connectionDefinition, proxyResolver);

		// Wrong credentials are rejected at construction, which the cast in authenticate relies
		// on. A null connection definition fails here with a NullPointerException.
		if (!(connectionDefinition.getCredentials() instanceof SessionIdCredentials)) {
			throw new BasicAuthenticationRuntimeException("Credentials are not instanceof SessionIdCredentials!");
		}
	}

	@Override
	public CloseableHttpClient authenticate(final CloseableHttpClient httpClient)
			throws IOException, URISyntaxException {
		final SessionIdCredentials sessionIdCredentials = (SessionIdCredentials) connectionDefinition.getCredentials();
		log.info("Found session id credentials.");

		// No login request is sent. The anti-CSRF token is taken from the credentials and added to
		// the default headers.
		setAntiCsrfToken(sessionIdCredentials.getAntiCSRFToken());

		final String sessionId = sessionIdCredentials.getSessionId();
		final BasicClientCookie sessionIDCookie = new BasicClientCookie(SESSION_ID_COOKIE_NAME, sessionId);
		// The cookie is bound to the base URL's host, sent for every path there, and only over
		// HTTPS.
		sessionIDCookie.setDomain(connectionDefinition.getBaseURL().getHost());
		sessionIDCookie.setPath("/");
		sessionIDCookie.setSecure(true);
		cookieStore.addCookie(sessionIDCookie);
		// The client is returned unchanged. The session comes from the shared cookie store the
		// client was built with.
		return httpClient;
	}

}
