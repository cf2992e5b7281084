/*
 * Turns the user connection settings kept in the config manager into the proxy host for a URL.
 * Every resolveProxyHost call reloads the settings through loadUserConnectionConfiguration, so
 * settings saved with writeUserConnectionConfiguration apply on the next call. Manual settings
 * give the configured host and port, automatic detection asks the JVM default ProxySelector, and
 * any other type, such as DIRECT_CONNECTION, gives null for a direct connection.
 */
package com.dravanix.client.connect.proxy;

import com.dravanix.config.manager.ConfigException;
import com.dravanix.config.manager.IConfigManager;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URISyntaxException;
import java.net.URL;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.apache.hc.core5.http.HttpHost;

/**
 * Resolves the proxy from the user connection settings stored in the config manager.
 */
@Log4j2
public class DefaultProxyResolver implements IProxyResolver {

	public static final String USER_CONNECTION_SETTINGS_KEY = "dravanix.client.user.connection.settings";

	private final IConfigManager configManager;

	public DefaultProxyResolver(IConfigManager configManager) {
		this.configManager = configManager;
	}

	/**
	 * @return the stored settings, or new default settings when none are stored or readable
	 */
	public static IUserConnectionSettings loadUserConnectionConfiguration(IConfigManager configManager) {
		try {
			Serializable stored = configManager.findValue(USER_CONNECTION_SETTINGS_KEY);
			// No stored value, or a value of another type, falls through to fresh default settings
			// instead of failing.
			if (stored instanceof UserConnectionSettings) {
				return (UserConnectionSettings) stored;
			}
		} catch (ConfigException e) {
			log.error("Could not read user connection settings, using defaults.", e);
		}
		return new UserConnectionSettings();
	}

	public static void writeUserConnectionConfiguration(IUserConnectionSettings settings, IConfigManager configManager) {
		// An implementation that is not Serializable fails on this cast with ClassCastException.
		configManager.saveValue(USER_CONNECTION_SETTINGS_KEY, (Serializable) settings);
	}

	@Override
	public IUserConnectionSettings getUserConnectionSettings() {
		return loadUserConnectionConfiguration(configManager);
	}

	@Override
	public HttpHost resolveProxyHost(URL url) {
		IUserConnectionSettings settings = getUserConnectionSettings();
		switch (settings.getType()) {
			case MANUAL_SETTINGS:
				// A blank address means no proxy. The address is trimmed and the port is used as
				// stored, 8080 by default in UserConnectionSettings.
				return StringUtils.isBlank(settings.getProxyAddress()) ? null
						: new HttpHost(settings.getProxyAddress().trim(), settings.getProxyPort());
			case DETECT_AUTOMATICALLY:
				return detectProxy(url);
			default:
				return null;
		}
	}

	private static HttpHost detectProxy(URL url) {
		ProxySelector selector = ProxySelector.getDefault();
		if (selector == null) {
			return null;
		}
		try {
			// Only the first HTTP proxy with a socket address is used; DIRECT and SOCKS entries
			// are skipped, and an empty list gives null.
			for (Proxy proxy : selector.select(url.toURI())) {
				if (proxy.type() == Proxy.Type.HTTP && proxy.address() instanceof InetSocketAddress) {
					InetSocketAddress address = (InetSocketAddress) proxy.address();
					return new HttpHost(address.getHostString(), address.getPort());
				}
			}
		} catch (URISyntaxException e) {
			log.warn("Cannot detect proxy for invalid url '{}'", url, e);
		}
		return null;
	}
}
