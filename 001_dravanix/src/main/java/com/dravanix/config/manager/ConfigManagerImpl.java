/*
 * Combines stored values with defined defaults. initialize must run after both setters and loads
 * the defaults map, then the DAO file. Lookups ask the DAO first and use the default only when
 * nothing is stored, and saves go straight to the DAO.
 */
package com.dravanix.config.manager;

import com.dravanix.config.dao.PropertiesConfigDAO;
import com.dravanix.config.resource.XMLConfigDefinitionResource;

import java.io.Serializable;
import java.util.Map;

import lombok.Setter;
import lombok.extern.log4j.Log4j2;

/**
 * Reads values from the DAO and falls back to the defaults of the definition resource.
 */
@Log4j2
public class ConfigManagerImpl implements IConfigManager {

	@Setter
	private XMLConfigDefinitionResource configDefinitionResource;

	@Setter
	private PropertiesConfigDAO configDAO;

	private Map<String, Serializable> defaults = Map.of();

	@Override
	public synchronized void initialize() {
		defaults = configDefinitionResource.loadDefaultValues();
		configDAO.load();
		log.debug("Config initialized with {} defaults", defaults.size());
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends Serializable> T findValue(String key) {
		Serializable value = configDAO.findValue(key);
		return (T) (value != null ? value : defaults.get(key));
	}

	@Override
	public String findValueString(String key) {
		Serializable value = findValue(key);
		return value == null ? null : value.toString();
	}

	@Override
	public Boolean findValueBoolean(String key) {
		Serializable value = findValue(key);
		// A Boolean is returned as it is, and any other value is parsed from its text, so "TRUE"
		// gives true while "yes" or 1 gives false.
		return value == null || value instanceof Boolean ? (Boolean) value : Boolean.valueOf(value.toString());
	}

	@Override
	public void saveValue(String key, Serializable value) {
		configDAO.saveValue(key, value);
	}
}
