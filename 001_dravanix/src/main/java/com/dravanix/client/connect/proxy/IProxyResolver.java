package com.dravanix.client.connect.proxy;

import java.net.URL;

import org.apache.hc.core5.http.HttpHost;

/**
 * Finds the proxy to use for a URL.
 */
public interface IProxyResolver {

	/**
	 * @return the proxy host, or null for a direct connection
	 */
	HttpHost resolveProxyHost(URL url);

	IUserConnectionSettings getUserConnectionSettings();
}
