/*
 * Describes a server reached over HTTP(S) by a base URL and credentials, all kept by the base
 * class; the String constructor declares MalformedURLException for an address that cannot be
 * parsed.
 */
package com.dravanix.client.connect;

import com.dravanix.security.ICredentials;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Connection definition of a server reached over HTTP(S).
 */
public class HttpConnectionDefinition extends AbstractConnectionDefinition {

	private static final long serialVersionUID = 1L;

	public HttpConnectionDefinition(String baseUrlString, ICredentials credentials) throws MalformedURLException {
		super(baseUrlString, credentials);
	}

	public HttpConnectionDefinition(URL baseUrl, ICredentials credentials) {
		super(baseUrl, credentials);
	}
}
