/*
 * Builds the map of default configuration values from a definition XML. It reads the definition
 * from the classpath, or from a location resolved through the file resource resolver. Each
 * property element with a default attribute becomes an entry under its key attribute, converted by
 * the type factory, and elements without a default are skipped.
 */
package com.dravanix.config.resource;

import com.dravanix.config.manager.ConfigException;
import com.dravanix.resolver.FileResourceResolver;

import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import lombok.Setter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the config definition XML: {@code <property key=".." type=".." default=".."/>} elements.
 * Without a location the definition shipped on the classpath is read.
 */
public class XMLConfigDefinitionResource {

	public static final String DEFAULT_DEFINITION = "/com/dravanix/config/config-definition.xml";

	@Setter
	private ConfigTypeFactory configTypeFactory;

	@Setter
	private FileResourceResolver resourceResolver;

	/** File path of a definition to read instead of the shipped one. */
	@Setter
	private String location;

	public Map<String, Serializable> loadDefaultValues() {
		Map<String, Serializable> defaults = new HashMap<>();
		try (InputStream in = location == null ? getClass().getResourceAsStream(DEFAULT_DEFINITION)
				: resourceResolver.resolve(location).openInputStream()) {
			// getResourceAsStream returns null when the shipped definition is absent, which is why
			// this message names it.
			if (in == null) {
				throw new ConfigException("Config definition " + DEFAULT_DEFINITION + " not found on the classpath");
			}
			NodeList properties = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName("property");
			for (int i = 0; i < properties.getLength(); i++) {
				Element property = (Element) properties.item(i);
				if (property.hasAttribute("default")) {
					defaults.put(property.getAttribute("key"),
							configTypeFactory.createValue(property.hasAttribute("type") ? property.getAttribute("type") : null,
									property.getAttribute("default")));
				}
			}
		} catch (ConfigException e) {
			// Rethrown as it is so its message is not wrapped again. Every other failure,
			// including an unknown type or an unparsable number, becomes a ConfigException.
			throw e;
		} catch (Exception e) {
			throw new ConfigException("Could not read config definition", e);
		}
		return defaults;
	}
}
