package com.dravanix.client.connect.proxy;

/**
 * The user's proxy, SSO and timeout settings.
 */
public interface IUserConnectionSettings {

	ProxyType getType();

	String getProxyAddress();

	int getProxyPort();

	boolean isUseProxyAuthentication();

	String getProxyUsername();

	String getProxyPassword();

	boolean isSsoEnabled();

	/**
	 * @return the connection timeout in seconds
	 */
	Integer getConnectionTimeout();
}
