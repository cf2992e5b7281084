package com.dravanix.client.swing.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.testsupport.LocalConfig;

import java.nio.file.Path;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogSettingsTest {

	/** C1 logging tab: Save stores the level and applies it at once; the next start reads it again. */
	@Test
	void theChosenLevelIsAppliedAtOnceAndKeptForTheNextStart(@TempDir Path home) {
		Path file = home.resolve("client.properties");
		IConfigManager config = LocalConfig.start(file);
		LogSettings settings = LogSettings.getLogSettings(config);
		try {
			settings.setLogLevel(Level.DEBUG);
			settings.save(config);
			settings.applyLogLevel();

			assertTrue(LogManager.getLogger("com.dravanix.client").isDebugEnabled());
			assertEquals(Level.DEBUG, LogSettings.getLogSettings(LocalConfig.start(file)).getLogLevel());
		} finally {
			new LogSettings().applyLogLevel();
		}
	}
}
