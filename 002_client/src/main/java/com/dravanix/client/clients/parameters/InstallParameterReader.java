/*
 * Applies installer-supplied settings from a properties file in the working directory to the
 * client's persistent configuration. The constructor calls readConfig, which loads the file into
 * the properties field only when its MD5 differs from the hash stored in the config manager, and
 * stores the new hash straight away. saveConfig must then be called to push each recognised key
 * into the config manager through a private setter. Keys that belong to connection settings
 * reload, change and write back the user connection configuration one value at a time, while the
 * sync path and folder metadata flag are saved directly.
 */
package com.dravanix.client.clients.parameters;

import com.dravanix.client.connect.proxy.DefaultProxyResolver;
import com.dravanix.client.connect.proxy.ProxyType;
import com.dravanix.client.connect.proxy.UserConnectionSettings;
import com.dravanix.client.swing.dialog.connection.ConnectionSettings;
import com.dravanix.client.swing.util.SettingsUtil;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.util.HashUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.poi.util.ReplacingInputStream;

/**
 * Reads and stores the installation parameters from the file "installconfig.properties" into the config manager ({@link IConfigManager}).
 */
@Log4j2
public class InstallParameterReader {
	/** Name of the file containing the install parameters */
	private static String installparametersfilename = "installconfig.properties";

	/**
	 * Stays empty when the file is absent, unreadable or unchanged since the last read, so a
	 * following saveConfig writes nothing.
	 */
	@Getter
	private Properties properties = new Properties();

	private IConfigManager configManager;
	
	/**
	 * Reading happens here, so the properties are ready for saveConfig as soon as the object
	 * exists; the relative file name resolves against the process working directory.
	 */
	public InstallParameterReader(IConfigManager configManager) {
		this.configManager = configManager;
		readConfig(installparametersfilename);
	}

	/**
	 * Read the config file <code>filename</code> into the internal properties 
	 * @param filename Name of the file to read.
	 */
	public void readConfig(String filename) {
		// - When reading the config, escape all backslashes by default! 
		Path installPropertiesFile = Paths.get(filename);

		if (Files.exists(installPropertiesFile)) {
			log.info("Install config file {} present.", filename);

			try (var is = Files.newInputStream(installPropertiesFile)) {
				// The hash saved after the last successful load decides whether the file is new;
				// null on a first run forces a read.
				var savedHash = configManager.findValueString("dravanix.client.installer.properties.hash");
				var hash = HashUtil.createMD5(installPropertiesFile);

				if (savedHash != null && HashUtil.isHashSame(savedHash, hash)) {
					log.info("Installer config file has already been read, as hash {} is equal to saved hash. Not reading it again.", hash);
				} else {
					log.info("Installer config file has not been read, as hashes differ(Actual: {}; Saved: {}). Reading it now.", hash, savedHash);
					// Doubles every backslash before Properties.load sees it, because load treats
					// a backslash as an escape: syncPath=C:\sync would lose its backslash, while
					// the doubled C:\\sync loads back as C:\sync.
					InputStream ris = new ReplacingInputStream(is, "\\", "\\\\");
					properties.load(ris);
					ris.close();

					// Save the hash, for not reading this file again, unless it changes
					configManager.saveValue("dravanix.client.installer.properties.hash", hash);
				}
			} catch (IOException e) {
				// The hash save above is skipped on any failure here, so the file is tried again
				// on the next start.
				log.error("Error while reading installer config file. Skip reading!", e);
			}
		} else {
			log.info("{} not present. No install parameters to read.", installPropertiesFile);
		}
	}

	/**
	 * Hands each loaded value to the setter for its key; names match exactly and case-sensitively,
	 * and unknown keys fall to the default branch and are dropped without a log entry. Entries
	 * arrive in hash order, not file order, which is fine because each setter changes a separate
	 * value.
	 */
	public void saveConfig() {
		String key;
		String value;
		
		// Loop through the properties
		for (Map.Entry<Object, Object> e : properties.entrySet()) {
			// Only String pairs can be applied; any other entry is logged and skipped.
			if (e.getKey() instanceof String && e.getValue() instanceof String) {
				key = (String) e.getKey();
				value = (String) e.getValue();
				
				// The password is masked so its value never reaches the debug log.
				log.debug("Setting installation key '{}' to value '{}'", key, "proxyPassword".equals(key) ? "*****" : value);
				
				switch (key) {
				case "enableSso":
					setSsoEnabled(value);
					break;
					
				case "serverUrl":
					setServerUrl(value);
					break;
					
				case "proxyType":
					setProxyType(value);
					break;

				case "proxyAddress":
					setProxyAddress(value);
					break;
					
				case "proxyPort":
					setProxyPort(value);
					break;
				
				case "useProxyAuthentication":
					setUseProxyAuthentication(value);
					break;
					
				case "proxyUsername":
					setProxyUsername(value);
					break;
					
				case "proxyPassword":
					setProxyPassword(value);
					break;
					
				case "syncPath":
					setSyncPath(value);
					break;
				
				case "showFolderMetadata":
					setShowFolderMetadata(value);
					break;

				default:
					break;
				}
			} else {
				log.error("Invalid install property ({}) read, discarding it.", e.toString());
			}
		}
	}
	
	//
	// The connection setters load the user connection settings, change one value
	// and then write them back to the configuration.
	//
	
	private void setSsoEnabled(String parameter) {
		// parseBoolean yields true only for "true" in any case; "yes", "1" or an empty value all
		// switch SSO off rather than leaving it unchanged.
		boolean newValue = Boolean.parseBoolean(parameter);
		
		// Each setter loads a fresh copy and writes it back at once, so values applied in one
		// saveConfig pass build on each other instead of overwriting.
		UserConnectionSettings ucs = (UserConnectionSettings) DefaultProxyResolver.loadUserConnectionConfiguration(configManager);
		ucs.setSsoEnabled(newValue);
		log.info("Parameter 'isSsoEnabled' set to {} by installer config.", newValue);
		DefaultProxyResolver.writeUserConnectionConfiguration(ucs, configManager);
	}

	private void setServerUrl(String parameter) {
		var preferences = SettingsUtil.loadConnectionPreferences(configManager);
		
		URL url;
		try {
			url = new URL(parameter);
			// Index 0 puts the installer's server ahead of existing connection definitions; an
			// invalid URL throws before this line, leaving the list unchanged.
			preferences.getConnectionDefinitions().add(0, new ConnectionSettings(url, "", "", false));
			
			SettingsUtil.saveConnectionPreferences(preferences, configManager);
			
			log.info("Added connection definition '{}' by installer config.", url.toString());
		} catch (MalformedURLException e) {
			log.error("Could not parse install config given parameter 'serverUrl' as {} is not a valid URL.", parameter, e);	
		}
	}
	
	private void setProxyType(String parameter) {
		ProxyType proxyType;
		
		// Switch to prevent enum exceptions.
		switch (parameter) {
			case "DETECT_AUTOMATICALLY":
				proxyType = ProxyType.DETECT_AUTOMATICALLY;
				break;
			case "DIRECT_CONNECTION":
				proxyType = ProxyType.DIRECT_CONNECTION;
				break;
			case "MANUAL_SETTINGS":
				proxyType = ProxyType.MANUAL_SETTINGS;
				break;
			// Names must match exactly, so "manual_settings" lands here and the stored proxy type
			// stays as it was.
			default:
				log.error("Given proxy type {} is not defined. Ignoring this setting!", parameter);
				return;
		}
		
		UserConnectionSettings ucs = (UserConnectionSettings) DefaultProxyResolver.loadUserConnectionConfiguration(configManager);
		ucs.setType(proxyType);
		log.info("Parameter 'proxyType' set to {} by installer config.", proxyType);
		DefaultProxyResolver.writeUserConnectionConfiguration(ucs, configManager);
	}

	private void setProxyAddress(String parameter) {
		UserConnectionSettings ucs = (UserConnectionSettings) DefaultProxyResolver.loadUserConnectionConfiguration(configManager);
		ucs.setProxyAddress(parameter);
		log.info("Parameter 'proxyAddress' set to {} by installer config.", parameter);
		DefaultProxyResolver.writeUserConnectionConfiguration(ucs, configManager);
	}
	
	private void setProxyPort(String parameter) {
		int port;
		
		try {
			// For example "8080" gives 8080, while "8080 " or "80a" throws before the settings are
			// loaded, so nothing is written; no port range is checked.
			port = Integer.parseInt(parameter);
			UserConnectionSettings ucs = (UserConnectionSettings) DefaultProxyResolver.loadUserConnectionConfiguration(configManager);
			ucs.setProxyPort(port);
			log.info("Parameter 'proxyPort' set to {} by installer config.", port);
			DefaultProxyResolver.writeUserConnectionConfiguration(ucs, configManager);
		} catch (NumberFormatException e) {
			log.error("Parameter 'proxyPort' could not be parsed as {} is not a valid number.", parameter, e);
		}		
	}
	
	private void setUseProxyAuthentication(String parameter) {
		boolean newValue = Boolean.parseBoolean(parameter);
		
		UserConnectionSettings ucs = (UserConnectionSettings) DefaultProxyResolver.loadUserConnectionConfiguration(configManager);
		ucs.setUseProxyAuthentication(newValue);
		log.info("Parameter 'useProxyAuthentication' set to {} by installer config.", newValue);
		DefaultProxyResolver.writeUserConnectionConfiguration(ucs, configManager);
	}
	
	private void setProxyUsername(String parameter) {
		UserConnectionSettings ucs = (UserConnectionSettings) DefaultProxyResolver.loadUserConnectionConfiguration(configManager);
		ucs.setProxyUsername(parameter);
		log.info("Parameter 'proxyUsername' set to {} by installer config.", parameter);
		DefaultProxyResolver.writeUserConnectionConfiguration(ucs, configManager);
	}
	
	private void setProxyPassword(String parameter) {
		UserConnectionSettings ucs = (UserConnectionSettings) DefaultProxyResolver.loadUserConnectionConfiguration(configManager);
		ucs.setProxyPassword(parameter);
		log.info("Parameter 'proxyPassword' set to ***** by installer config.");
		DefaultProxyResolver.writeUserConnectionConfiguration(ucs, configManager);
	}

	private void setSyncPath(String parameter) {
		// The raw path string is stored as given, without any check.
		configManager.saveValue("dravanix.client.sync.settings", parameter);
		log.info("Parameter 'syncPath' set to {} by installer config.", parameter);
	}
	
	private void setShowFolderMetadata(String parameter) {
		// toBooleanObject maps forms such as "yes", "on", "y" or "true" to TRUE and their
		// opposites to FALSE; anything else becomes null, and that null is what gets saved.
		Boolean showFolderMetadata = BooleanUtils.toBooleanObject(parameter);
		configManager.saveValue("dravanix.shares.load.folder.metadata", showFolderMetadata);
		log.info("Parameter 'showFolderMetadata' set to {} by installer config.", parameter);
	}
}
