package com.dravanix.config.resource;

import java.io.Serializable;

/**
 * Converts the text of a defined value into its type (string, boolean, integer or long).
 */
public class ConfigTypeFactory {

	public Serializable createValue(String type, String text) {
		switch (type == null ? "string" : type.toLowerCase()) {
			case "string":
				return text;
			case "boolean":
				return Boolean.valueOf(text.trim());
			case "integer":
				return Integer.valueOf(text.trim());
			case "long":
				return Long.valueOf(text.trim());
			default:
				throw new IllegalArgumentException("Unknown config type: " + type);
		}
	}
}
