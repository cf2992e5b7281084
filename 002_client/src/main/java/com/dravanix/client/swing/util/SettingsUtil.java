/*
 * Stores and loads the client's list of connection settings and the index of the last used
 * connection through an IConfigManager, under two fixed property keys. Loading never returns null
 * preferences: a missing manager, a failed lookup or an absent value each yield a new
 * ConnectionPreferences instead. addConnection chains the two, loading the current list, appending
 * an entry if no equal one exists and saving the whole list back.
 */
package com.dravanix.client.swing.util;

import com.dravanix.client.swing.dialog.connection.ConnectionDialog.ConnectionPreferences;
import com.dravanix.client.swing.dialog.connection.ConnectionSettings;
import com.dravanix.config.manager.IConfigManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

/**
 *	Utility class to store and load client settings, namely the 
 *	connection settings and the last used connection.
 *
 */
@Log4j2
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class SettingsUtil {
	
	private static final String PROPERTY_NAME_CONNECTION_SETTINGS = "dravanix.client.connection.settings";
	private static final String PROPERTY_NAME_LAST_USED_CONNECTION = "dravanix.client.connection.last";
	
	
	/**
	 * Builds a separate preferences object rather than saving the given one: passwords are kept
	 * only for entries with rememberPassword set and become an empty string otherwise, and entries
	 * equal to one already collected are dropped, so the first occurrence in input order wins.
	 */
	public static void saveConnectionPreferences(ConnectionPreferences connectionPreferences, IConfigManager configManager){
		ConnectionPreferences savePrefs = new ConnectionPreferences();
		List<ConnectionSettings> connections = new ArrayList<>();
		for (ConnectionSettings cs : connectionPreferences.getConnectionDefinitions()) {
			URL url = cs.getServerAddress();
			String username = cs.getUsername();
			String password = "";
			if (cs.isRememberPassword()) {
				password = cs.getPassword();				
			}
			boolean rememberPassword = cs.isRememberPassword();
			ConnectionSettings connection = new ConnectionSettings(url, username, password, rememberPassword);
			// make sure only distinct connections are saved
			if (!connections.contains(connection)) {
				connections.add(connection);
			}
		}
		// save changes
		savePrefs.setConnectionDefinitions(connections);
		if (configManager != null) {
			configManager.saveValue(PROPERTY_NAME_CONNECTION_SETTINGS, savePrefs);
		} else {
			log.warn("Unable to save connection preferences: Profile Manager was not assigned");
		}
	}
	
	public static ConnectionPreferences loadConnectionPreferences(IConfigManager configManager){
		ConnectionPreferences connections = null;
		if (configManager != null) {
			try {
				// Any exception from the lookup is logged and swallowed, leaving connections null
				// so the fallback below supplies a new object.
				connections = configManager.findValue(PROPERTY_NAME_CONNECTION_SETTINGS);
			} catch (Exception e) {
				log.warn("Failed to load connection preferences from the profile",e);
			}
		} else {
			log.warn("Unable to load connection preferences: Profile Manager was not assigned");			
		}
		if (connections == null){
			connections = new ConnectionPreferences();
		}

		return connections;
	}
	
	public static List<ConnectionSettings> loadLastConnections(IConfigManager configManager){
		return loadConnectionPreferences(configManager).getConnectionDefinitions();
	}
	
	/**
	 * Yields 0 when there is no manager or no stored value; only ClassCastException is caught, so
	 * other lookup failures propagate. The index is not checked against the list size, so callers
	 * must check the range themselves.
	 */
	public static int loadLastUsedConnection(IConfigManager configManager) {
		int lastUsedConnection = 0;

		if (configManager != null) {
			Integer lastUsedConnectionFromProfile;
			try {
				lastUsedConnectionFromProfile = configManager.findValue(PROPERTY_NAME_LAST_USED_CONNECTION);
				lastUsedConnection = lastUsedConnectionFromProfile == null ? 0 : lastUsedConnectionFromProfile;
			} catch (ClassCastException e) {
				log.warn("Failed to load last used connection name property from the profile",e);
			}
		}
		return lastUsedConnection;
	}
	
	public static void saveLastUsedConnection(int index, IConfigManager configManager) {
		if (configManager != null) {
			configManager.saveValue(PROPERTY_NAME_LAST_USED_CONNECTION, index);
		}
	}
	
	public static void addConnection(URL url, String username, IConfigManager configManager) {
		ConnectionPreferences connections = loadConnectionPreferences(configManager);
		List<ConnectionSettings> definitions = connections.getConnectionDefinitions();
		// The new entry has an empty password and rememberPassword false; the loaded list is
		// changed in place and then saved in full, which runs it through the filtering in
		// saveConnectionPreferences again.
		ConnectionSettings newConnectionDefinition = new ConnectionSettings(url, username, "", false);
		
		log.debug("Checking if equal connection definition ({}) is already existing.",newConnectionDefinition);
        if (!definitions.contains(newConnectionDefinition)) {
            definitions.add(newConnectionDefinition);
            connections.setConnectionDefinitions(definitions);

            // With a null manager the load fell back to new preferences and this save only logs a
            // warning, so nothing is persisted.
            saveConnectionPreferences(connections, configManager);        
            log.info("{} does not yet exist. Adding it to the connection preferences.",newConnectionDefinition);
        }
	}
}
