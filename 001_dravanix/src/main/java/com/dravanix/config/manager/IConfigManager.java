package com.dravanix.config.manager;

import com.dravanix.config.dao.PropertiesConfigDAO;
import com.dravanix.config.resource.XMLConfigDefinitionResource;

import java.io.Serializable;

/**
 * Local client configuration: stored values, falling back to the defaults of the config definition.
 */
public interface IConfigManager {

	/**
	 * @return the stored value, else the defined default, else null
	 * @throws ConfigException if the stored value cannot be read
	 */
	<T extends Serializable> T findValue(String key);

	String findValueString(String key);

	Boolean findValueBoolean(String key);

	/**
	 * Stores the value at once; null removes it.
	 */
	void saveValue(String key, Serializable value);

	void setConfigDefinitionResource(XMLConfigDefinitionResource configDefinitionResource);

	void setConfigDAO(PropertiesConfigDAO configDAO);

	void initialize();
}
