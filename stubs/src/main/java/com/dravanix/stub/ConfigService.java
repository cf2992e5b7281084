// Stands in for the product's server (not part of this project): IConfigService, the server settings the client asks for.
package com.dravanix.stub;

import java.io.Serializable;

import lombok.RequiredArgsConstructor;

/** Settings are the "setting." entries of the settings file; integers and true/false are answered typed. */
@RequiredArgsConstructor
public class ConfigService {

	private final Store store;

	public Serializable findValue(String key) {
		String value = findValueString(key);
		if (value == null) {
			return null;
		}
		if (value.matches("-?\\d{1,9}")) {
			return Integer.valueOf(value);
		}
		return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false") ? Boolean.valueOf(value) : value;
	}

	public String findValueString(String key) {
		return store.settings.getProperty("setting." + key);
	}

	public Boolean findValueBoolean(String key) {
		String value = findValueString(key);
		return value == null ? null : Boolean.valueOf(value);
	}
}
