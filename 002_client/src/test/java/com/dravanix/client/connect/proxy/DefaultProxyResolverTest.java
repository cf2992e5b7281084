/*
 * Tests the round trip of user connection settings through the client properties file, and how the
 * chosen proxy type decides which proxy host a connection gets. Settings are written with the
 * static writer and read back either with the static loader or through a new resolver on a fresh
 * configuration, so a value held only in memory would not pass. The second test swaps the JVM-wide
 * default proxy selector and restores it in a finally block.
 */
package com.dravanix.client.connect.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.testsupport.LocalConfig;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URL;
import java.nio.file.Path;

import org.apache.hc.core5.http.HttpHost;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DefaultProxyResolverTest {

	/** The connection tab loads the settings, the user changes them, Save writes them; the next start reads them. */
	@Test
	void connectionSettingsSavedInTheDialogAreReadAtTheNextStart(@TempDir Path home) {
		Path file = home.resolve("client.properties");
		// The cast relies on the loader returning the concrete settings class, whose setters are
		// used below.
		UserConnectionSettings settings = (UserConnectionSettings) DefaultProxyResolver.loadUserConnectionConfiguration(LocalConfig.start(file));
		settings.setType(ProxyType.MANUAL_SETTINGS);
		settings.setProxyAddress("proxy.example");
		settings.setProxyPort(3128);
		settings.setUseProxyAuthentication(true);
		settings.setProxyUsername("puser");
		settings.setProxyPassword("ppass");
		settings.setConnectionTimeout(90);
		DefaultProxyResolver.writeUserConnectionConfiguration(settings, LocalConfig.start(file));

		// A new configuration and a new resolver on the same file, so equality shows that every
		// changed value, the timeout of 90 included, was written to the file.
		assertEquals(settings, new DefaultProxyResolver(LocalConfig.start(file)).getUserConnectionSettings());
	}

	@Test
	void eachProxyTypeGivesTheConnectionItsProxy(@TempDir Path home) throws Exception {
		IConfigManager config = LocalConfig.start(home.resolve("client.properties"));
		IProxyResolver resolver = new DefaultProxyResolver(config);
		URL server = new URL("https://dravanix.example/");
		UserConnectionSettings settings = new UserConnectionSettings();
		settings.setProxyAddress("proxy.example");
		settings.setProxyPort(3128);
		// The default selector is global to the JVM; it is saved so the finally block can put it
		// back for other code.
		ProxySelector system = ProxySelector.getDefault();
		// Automatic detection must answer with this selector's proxy, which keeps that case apart
		// from the manual address.
		ProxySelector.setDefault(ProxySelector.of(InetSocketAddress.createUnresolved("auto.example", 8888)));
		try {
			settings.setType(ProxyType.DIRECT_CONNECTION);
			DefaultProxyResolver.writeUserConnectionConfiguration(settings, config);
			// A direct connection gives no proxy host, even though an address and a port are set.
			assertNull(resolver.resolveProxyHost(server));
			settings.setType(ProxyType.DETECT_AUTOMATICALLY);
			DefaultProxyResolver.writeUserConnectionConfiguration(settings, config);
			// The same resolver sees each newly written type, so it does not fix the type when it
			// is built.
			assertEquals(new HttpHost("auto.example", 8888), resolver.resolveProxyHost(server));
			settings.setType(ProxyType.MANUAL_SETTINGS);
			DefaultProxyResolver.writeUserConnectionConfiguration(settings, config);
			assertEquals(new HttpHost("proxy.example", 3128), resolver.resolveProxyHost(server));
		} finally {
			ProxySelector.setDefault(system);
		}
	}
}
