/*
 * Tests how an installer's properties file becomes client configuration. Each test starts a
 * configuration file in a temporary folder, writes an install file, and applies it with a reader
 * the way start-up does. It then reads the result back through the proxy resolver, the saved
 * last-connections list and plain configuration keys. The second test requires that reapplying
 * unchanged content adds nothing, while changed content is applied again.
 */
package com.dravanix.client.clients.parameters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravanix.client.connect.proxy.DefaultProxyResolver;
import com.dravanix.client.connect.proxy.ProxyType;
import com.dravanix.client.connect.proxy.UserConnectionSettings;
import com.dravanix.client.swing.util.SettingsUtil;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.testsupport.LocalConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstallParameterReaderTest {

	/** An installer's file sets the server, proxy, SSO, sync path and folder metadata. */
	@Test
	void theInstallFileSetsServerProxySsoAndShares(@TempDir Path dir) throws Exception {
		IConfigManager config = LocalConfig.start(dir.resolve("client.properties"));
		// The Java source doubles each backslash, so the file holds single backslashes in the
		// domain user and the path; the assertions below expect them back unchanged.
		Path file = Files.writeString(dir.resolve("installconfig.properties"), String.join("\n", "serverUrl=https://dravanix.example",
				"enableSso=true", "proxyType=MANUAL_SETTINGS", "proxyAddress=proxy.example", "proxyPort=3128", "useProxyAuthentication=true",
				"proxyUsername=CORP\\jdoe", "proxyPassword=secret", "syncPath=C:\\Users\\jdoe\\DRAVANIX", "showFolderMetadata=true"));
		apply(config, file);

		// Built from a fresh instance with only the file's values set, so every other field that
		// equals compares must still hold a new instance's default.
		UserConnectionSettings expected = new UserConnectionSettings();
		expected.setSsoEnabled(true);
		expected.setType(ProxyType.MANUAL_SETTINGS);
		expected.setProxyAddress("proxy.example");
		expected.setProxyPort(3128);
		expected.setUseProxyAuthentication(true);
		expected.setProxyUsername("CORP\\jdoe");
		expected.setProxyPassword("secret");
		assertEquals(expected, DefaultProxyResolver.loadUserConnectionConfiguration(config));
		assertEquals(List.of("https://dravanix.example"), serverUrls(config));
		assertEquals("C:\\Users\\jdoe\\DRAVANIX", config.findValueString("dravanix.client.sync.settings"));
		assertTrue(config.findValueBoolean("dravanix.shares.load.folder.metadata"));
	}

	@Test
	void anInstallFileIsAppliedOncePerContent(@TempDir Path dir) throws Exception {
		IConfigManager config = LocalConfig.start(dir.resolve("client.properties"));
		Path file = Files.writeString(dir.resolve("installconfig.properties"), "serverUrl=https://one.example");
		// The second apply of the same content must not add a second entry for the same server.
		apply(config, file);
		apply(config, file);
		Files.writeString(file, "serverUrl=https://two.example");
		apply(config, file);

		// The changed server comes first and the earlier one is kept, so the list runs newest
		// first.
		assertEquals(List.of("https://two.example", "https://one.example"), serverUrls(config));
	}

	/** As at start (AuthenticationRunner), but with the file given instead of the one in the working folder. */
	private static void apply(IConfigManager config, Path file) {
		// A new reader on each call, so the once-per-content rule of the second test cannot rest
		// on state kept in a reader instance.
		InstallParameterReader reader = new InstallParameterReader(config);
		reader.readConfig(file.toString());
		reader.saveConfig();
	}

	/**
	 * Server addresses of the saved last connections, in the order the settings utility returns
	 * them.
	 */
	private static List<String> serverUrls(IConfigManager config) {
		return SettingsUtil.loadLastConnections(config).stream().map(c -> c.getServerAddress().toString()).toList();
	}
}
