/*
 * Persists configuration values in a UTF-8 properties file that is held in memory. load replaces
 * the in-memory set from the file, findValue reads from memory, and saveValue changes memory and
 * then rewrites the whole file, so setPropertiesFile must be called before any of them. All three
 * are synchronized on the instance, so a save never interleaves with a read or a load.
 */
package com.dravanix.config.dao;

import com.dravanix.config.manager.ConfigException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Properties;

import lombok.Setter;

/**
 * Keeps the values in a properties file and writes it on every save. Strings are stored as
 * they are; any other value is stored as Base64 of its Java serialization behind a prefix.
 */
public class PropertiesConfigDAO {

	private static final String SERIALIZED_PREFIX = "serialized:";

	private final Properties properties = new Properties();

	@Setter
	private Path propertiesFile;

	public synchronized void load() {
		properties.clear();
		// A missing file leaves the set empty instead of failing, so the first run starts with no
		// stored values.
		if (Files.isRegularFile(propertiesFile)) {
			try (Reader reader = Files.newBufferedReader(propertiesFile, StandardCharsets.UTF_8)) {
				properties.load(reader);
			} catch (IOException e) {
				throw new ConfigException("Could not read config file " + propertiesFile, e);
			}
		}
	}

	public synchronized Serializable findValue(String key) {
		String text = properties.getProperty(key);
		if (text == null || !text.startsWith(SERIALIZED_PREFIX)) {
			return text;
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
				Base64.getDecoder().decode(text.substring(SERIALIZED_PREFIX.length()))))) {
			return (Serializable) in.readObject();
		} catch (IOException | ClassNotFoundException | IllegalArgumentException | ClassCastException e) {
			throw new ConfigException("Could not deserialize config value '" + key + "'", e);
		}
	}

	public synchronized void saveValue(String key, Serializable value) {
		if (value == null) {
			// Null removes the key, and the file is still rewritten without it.
			properties.remove(key);
		} else {
			properties.setProperty(key, encode(key, value));
		}
		try {
			// toAbsolutePath keeps getParent from being null for a bare file name. The folders are
			// created so the first save also works when they do not exist yet.
			Files.createDirectories(propertiesFile.toAbsolutePath().getParent());
			try (Writer writer = Files.newBufferedWriter(propertiesFile, StandardCharsets.UTF_8)) {
				properties.store(writer, null);
			}
		} catch (IOException e) {
			throw new ConfigException("Could not write config file " + propertiesFile, e);
		}
	}

	private static String encode(String key, Serializable value) {
		// A String that itself starts with the prefix is serialized too, or findValue would try to
		// decode it. For example, the string "serialized:x" is stored as the prefix plus Base64 of
		// its serialized form and is read back as the same string.
		if (value instanceof String && !((String) value).startsWith(SERIALIZED_PREFIX)) {
			return (String) value;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(value);
		} catch (IOException e) {
			throw new ConfigException("Could not serialize config value '" + key + "'", e);
		}
		return SERIALIZED_PREFIX + Base64.getEncoder().encodeToString(bytes.toByteArray());
	}
}
