/*
 * Holds the chosen log level as a serializable value kept in IConfigManager under
 * "dravanix.client.log.settings"; getLogSettings loads it or falls back to an INFO default, save
 * writes it back, and applyLogLevel pushes the level into the running Log4j configuration.
 */
package com.dravanix.client.swing.log;

import com.dravanix.config.manager.ConfigException;
import com.dravanix.config.manager.IConfigManager;

import java.io.Serializable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.log4j.Log4j2;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

@Log4j2
@Getter
@Setter
@ToString
@NoArgsConstructor
public class LogSettings implements Serializable {

    /**
     * Fixed so saved instances keep deserializing after recompiling, while fields stay compatible.
     */
    private static final long serialVersionUID = -4679551835567779160L;

    private static final String RELEVANT_PACKAGE = "com.dravanix";

    private Level logLevel = Level.INFO;

    public static LogSettings getLogSettings(IConfigManager manager) {

        LogSettings settings = new LogSettings();
        // A null manager, a missing stored value or a ConfigException all yield the new INFO
        // default.
        if (manager != null) {
            try {
                LogSettings storedSettings = (LogSettings) manager.findValue("dravanix.client.log.settings");
                if (storedSettings != null) {
                    return storedSettings;
                }
            } catch (ConfigException e) {
                log.error("Could not deserialize LogSettings! Taking default log settings.", e);
            }
        }

        return settings;

    }

    public void save(IConfigManager manager) {
        manager.saveValue("dravanix.client.log.settings", this);
    }

    public void applyLogLevel() {
        // com.dravanix has its own configured level, so setting only the root would not reach it.
        Configurator.setLevel(RELEVANT_PACKAGE, logLevel);
        // The root level covers loggers outside com.dravanix, which write only to the console.
        Configurator.setRootLevel(logLevel);
        log.info("Log level set to '{}'", logLevel);
    }
}
