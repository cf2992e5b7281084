package com.dravanix.client.authentication;

import com.dravanix.client.connect.IConnectionDefinition;
import com.dravanix.client.connect.proxy.IProxyResolver;
import com.dravanix.client.exception.SsoAuthenticationException;
import com.dravanix.security.SessionIdCredentials;
import com.dravanix.security.SsoCredentials;
import com.dravanix.security.UsernameAndPasswordCredentials;
import com.dravanix.util.Assert;

import lombok.experimental.UtilityClass;
import lombok.extern.log4j.Log4j2;

/**
 * Simple factory returning the authentication instance for the given
 * configuration
 */
@UtilityClass
@Log4j2
public class AuthenticationFactory {

	/**
	 * Returns the authentication instance used for performing requests using
	 * username/password, session ID or SSO
	 * 
	 * @param connectionDefinition
	 *            the credentials to be used in order to decide which method should
	 *            be used
	 * @param proxyResolver
	 *            the proxy resolver containing information about the proxy to be
	 *            used
	 * @return the authentication instance matching the credentials
	 */
	public static Authentication getAuthentication(final IConnectionDefinition connectionDefinition,
			final IProxyResolver proxyResolver) {

		Assert.notNull(connectionDefinition, "No mandatory connection definition defined");

		try {
			// The first matching credentials type wins. Null or any other credentials type ends in
			// IllegalArgumentException.
			if (connectionDefinition.getCredentials() instanceof SsoCredentials) {
				return new SsoAuthentication(connectionDefinition, proxyResolver);
			} else if (connectionDefinition.getCredentials() instanceof UsernameAndPasswordCredentials) {
				return new UsernameAndPasswordAuthentication(connectionDefinition, proxyResolver);
			} else if (connectionDefinition.getCredentials() instanceof SessionIdCredentials) {
				return new SessionIdAuthentication(connectionDefinition, proxyResolver);
			} else {
				throw new IllegalArgumentException("Authentication method not supported!");
			}
		} catch (final SsoAuthenticationException e) {
			log.error("Tried to use SSO while not being on Windows!", e);
			throw new IllegalStateException("Tried to use waffle SSO while not running on a windows machine.");
		}
	}
}
