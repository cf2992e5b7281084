/*
 * Covers two things: the log level chosen in settings, and the rolling log file. A level saved to
 * a properties file in a temporary folder must take effect in the running Log4j context, and a
 * fresh config manager on the same file must read it back. A configuration built by
 * CustomConfigurationFactory must leave one zip archive per rollover in the home folder's log
 * directory.
 */
package com.dravanix.client.swing.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.testsupport.LocalConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogSettingsTest {

	/** The logging tab: Save stores the level and applies it at once; the next start reads it again. */
	@Test
	void theChosenLevelIsAppliedAtOnceAndKeptForTheNextStart(@TempDir Path home) {
		Path file = home.resolve("client.properties");
		IConfigManager config = LocalConfig.start(file);
		LogSettings settings = LogSettings.getLogSettings(config);
		try {
			settings.setLogLevel(Level.DEBUG);
			settings.save(config);
			// The debug check below relies on applyLogLevel having run after the level was saved.
			settings.applyLogLevel();

			assertTrue(LogManager.getLogger("com.dravanix.client").isDebugEnabled());
			assertEquals(Level.DEBUG, LogSettings.getLogSettings(LocalConfig.start(file)).getLogLevel());
		} finally {
			// Applying a newly built LogSettings in finally restores the default level, so later
			// tests do not inherit debug logging, whichever assertion failed.
			new LogSettings().applyLogLevel();
		}
	}

	/** The log file rolls over twice on one day: both archives are kept. */
	@Test
	void twoRolloversOnOneDayKeepBothArchives(@TempDir Path home) throws Exception {
		// Overriding getHomeFolderPath makes the configuration place its log folder, and so its
		// archives, inside the temporary folder.
		CustomConfigurationFactory factory = new CustomConfigurationFactory() {
			@Override
			protected Path getHomeFolderPath() {
				return home;
			}
		};
		// A separate LoggerContext keeps the forced rollovers out of the client's own logging.
		// Stopping it in finally closes the file before the folder is listed.
		LoggerContext context = new LoggerContext("rollover");
		try {
			context.start(factory.getConfiguration(context, "rollover", null));
			RollingFileAppender appender = context.getConfiguration().getAppender(CustomConfigurationFactory.ROLLING_FILE_APPENDER);
			for (int i = 0; i < 2; i++) {
				context.getLogger("com.dravanix.client").info("line {}", i);
				// Two forced rollovers on one day must each leave their own zip; a name collision
				// would leave one archive and fail the count of 2.
				appender.getManager().rollover();
			}
		} finally {
			context.stop();
		}
		try (Stream<Path> files = Files.list(home.resolve("log"))) {
			assertEquals(2, files.filter(f -> f.toString().endsWith(".zip")).count());
		}
	}
}
