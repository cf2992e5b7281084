/*
 * Round-trips saved login connections through a properties file. Two connections to one server are
 * saved, only the first remembering its password, along with the index of the last one used. A
 * second config manager on the same file must then offer both connections, with only the
 * remembered password, and the same index.
 */
package com.dravanix.client.swing.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dravanix.client.swing.dialog.connection.ConnectionDialog.ConnectionPreferences;
import com.dravanix.client.swing.dialog.connection.ConnectionSettings;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.testsupport.LocalConfig;

import java.net.URL;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsUtilTest {

	/** The login dialog saves the connections used; the next start offers them, with the password only when remembered. */
	@Test
	void connectionsUsedAreOfferedAtTheNextStart(@TempDir Path home) throws Exception {
		Path file = home.resolve("client.properties");
		IConfigManager config = LocalConfig.start(file);
		URL server = new URL("http://localhost:8080");
		ConnectionPreferences used = SettingsUtil.loadConnectionPreferences(config);
		// The fourth argument says whether the password is remembered: true for alice, false for
		// bob, which is why bob's password reads back empty.
		used.getConnectionDefinitions().add(new ConnectionSettings(server, "alice", "alice", true));
		used.getConnectionDefinitions().add(new ConnectionSettings(server, "bob", "bob", false));
		SettingsUtil.saveConnectionPreferences(used, config);
		// Index 1 is bob, the second entry in saved order.
		SettingsUtil.saveLastUsedConnection(1, config);

		// A new manager on the same file shows that the values reached the file, not only the
		// first manager.
		IConfigManager next = LocalConfig.start(file);
		List<ConnectionSettings> offered = SettingsUtil.loadLastConnections(next);
		assertEquals(List.of("alice:alice", "bob:"), offered.stream().map(c -> c.getUsername() + ":" + c.getPassword()).toList());
		assertEquals(1, SettingsUtil.loadLastUsedConnection(next));
	}
}
