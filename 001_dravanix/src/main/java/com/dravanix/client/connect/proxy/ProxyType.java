package com.dravanix.client.connect.proxy;

/**
 * How the proxy for a server is found.
 */
public enum ProxyType {
	DETECT_AUTOMATICALLY, DIRECT_CONNECTION, MANUAL_SETTINGS
}
