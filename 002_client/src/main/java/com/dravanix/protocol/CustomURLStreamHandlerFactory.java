package com.dravanix.protocol;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * Registered once per JVM at start. The client opens no URL of its own protocol (its "dravanix:"
 * start URIs are parsed as URIs), so every protocol keeps the JDK handler: null means default
 * handling, which leaves http, https, file, jar and jrt (class and resource loading) untouched.
 */
public class CustomURLStreamHandlerFactory implements URLStreamHandlerFactory {

	@Override
	public URLStreamHandler createURLStreamHandler(String protocol) {
		return null;
	}
}
