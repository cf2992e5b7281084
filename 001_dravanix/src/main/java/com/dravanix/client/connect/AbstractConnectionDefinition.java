package com.dravanix.client.connect;

import com.dravanix.security.ICredentials;
import com.dravanix.util.Assert;

import java.net.MalformedURLException;
import java.net.URL;

import lombok.Getter;
import lombok.Setter;

/**
 * Simple abstract base implementation of a connection definition.
 */
public abstract class AbstractConnectionDefinition implements IConnectionDefinition {

	/**
	 * Instances are serialized; changing this value breaks reading previously serialized
	 * instances.
	 */
	private static final long serialVersionUID = -3352325907483758462L;

	/** Base URL of the server */
	@Getter
	private String baseURLString;

	/**
	 * Sets the base URL string; the base URL is created again from it on next access.
	 * @param baseURLString base URL of the server
	 */
	public void setBaseURLString(final String baseURLString) {
		this.baseURLString = baseURLString;
		this.baseUrl = null;
	}

	/** The possible multiple credentials which should allow authentication with the server */
	@Getter
	@Setter
	private ICredentials credentials;

	/** Base URL, created lazily from the base URL string if not set */
	private URL baseUrl;

	/**
	 * Constructor for a compatible instantiation of an {@link IConnectionDefinition}.
	 * 
	 * @param baseUrlString base URL of the server
	 * @param credentials the preset credentials to connect with
	 * @throws MalformedURLException in case URL is invalid
	 */
	public AbstractConnectionDefinition(final String baseUrlString, final ICredentials credentials) throws MalformedURLException {
		// Delegates so that string input gets the same null check and slash stripping.
		this(new URL(baseUrlString), credentials);
	}

	/**
	 * Constructor taking the base URL directly.
	 * @param baseUrl the URL of the server
	 * @param credentials the credentials to be handed over
	 */
	public AbstractConnectionDefinition(final URL baseUrl, final ICredentials credentials) {
		Assert.notNull(baseUrl, "Base url may not be null!");

		// strip trailing '/'
		this.baseURLString = baseUrl.toString().trim().replaceFirst("/*$", "");

		this.credentials = credentials;
	}

	/** {@inheritDoc} */
	@Override
	public URL getBaseURL() {
		if (baseUrl == null) {
			try {
				baseUrl = new URL(baseURLString);
			} catch (final MalformedURLException e) {
				// Wrapped as unchecked because getBaseURL declares no exceptions.
				throw new IllegalArgumentException("Base url string [" + baseURLString + "] is invalid!", e);
			}
		}

		return baseUrl;
	}

}
