package com.dravanix.testsupport;

import com.dravanix.config.dao.PropertiesConfigDAO;
import com.dravanix.config.manager.ConfigManagerImpl;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.config.resource.ConfigTypeFactory;
import com.dravanix.config.resource.XMLConfigDefinitionResource;
import com.dravanix.util.HomeFolderUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The local config as the client builds it at start (ClientContextImpl.getStaticConfigManager), over a given
 * client.properties, so that a second call on the same file stands for the next start. Points user.home and the
 * client home at a temp folder when nothing else has yet.
 */
public final class LocalConfig {

	static {
		useTempHome();
	}

	private LocalConfig() {
	}

	/** Call before the first logger is made, so that the log goes to the temp client home too. */
	public static synchronized void useTempHome() {
		if (System.getProperty(HomeFolderUtil.CLIENT_HOME_PROPERTY) == null) {
			try {
				Path home = Files.createTempDirectory("dravanix-test");
				System.setProperty("user.home", home.toString());
				System.setProperty(HomeFolderUtil.CLIENT_HOME_PROPERTY, home.resolve(".dravanix").toString());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	public static IConfigManager start(Path clientProperties) {
		XMLConfigDefinitionResource definition = new XMLConfigDefinitionResource();
		definition.setConfigTypeFactory(new ConfigTypeFactory());
		PropertiesConfigDAO dao = new PropertiesConfigDAO();
		dao.setPropertiesFile(clientProperties);
		IConfigManager manager = new ConfigManagerImpl();
		manager.setConfigDefinitionResource(definition);
		manager.setConfigDAO(dao);
		manager.initialize();
		return manager;
	}
}
