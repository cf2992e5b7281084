/*
 * Builds the client's Log4j configuration in code instead of reading a file: both getConfiguration
 * overloads end in createConfiguration, which defines a console appender and a size-rolled file
 * appender, sends com.dravanix loggers to both and everything else to the console only. The file
 * path comes from getDravanixLogFile, which resolves log/dravanix-client.log under the client home
 * folder and creates the folder and file if absent, so building a configuration also touches the
 * disk.
 */
package com.dravanix.client.swing.log;

import com.dravanix.util.HomeFolderUtil;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationFactory;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Order;
import org.apache.logging.log4j.core.config.builder.api.AppenderComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.LayoutComponentBuilder;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;
import org.apache.logging.log4j.core.config.plugins.Plugin;

/**
 * Registered as a Log4j configuration factory plugin; the order value ranks it among other
 * discovered factories.
 */
@Order(0)
@Plugin(name = "CustomConfigurationFactory", category = ConfigurationFactory.CATEGORY)
public class CustomConfigurationFactory extends ConfigurationFactory {

    /**
     * The logger's appender ref below must use this same string to reach the file appender.
     */
    public static final String ROLLING_FILE_APPENDER = "rolling";
    private static final String STDOUT_APPENDER = "Stdout";
    private static final String DRAVANIX_CLIENT_LOGFILE_NAME = "dravanix-client.log";
    private static final String LOGFILE_CHARSET = "UTF-8";
    /**
     * ${LOG_LEVEL_PATTERN:-%5p} falls back to a five-wide level when that property is unset;
     * %15.15t pads or cuts thread names to 15 chars, and %-40.40c{1.} shortens package parts to
     * initials, e.g. com.dravanix.client.swing.log.LogSettings prints as c.d.c.s.l.LogSettings,
     * left-aligned in 40 columns.
     */
    private static final String PATTERN = "%d{yyyy-MM-dd HH:mm:ss.SSS} %highlight{${LOG_LEVEL_PATTERN:-%5p}}{FATAL=red, ERROR=red, WARN=yellow, INFO=green, DEBUG=green, TRACE=green} --- [%15.15t] %style{%-40.40c{1.}}{cyan} : %m%n%ex";

    @Override
    protected String[] getSupportedTypes() {
        // "*" makes this factory accept a configuration source of any file type.
        return new String[]{"*"};
    }

    private Configuration createConfiguration(final String name, ConfigurationBuilder<BuiltConfiguration> builder) {

        // Only Log4j's own status messages at WARN or above are printed while this configuration
        // starts.
        builder.setStatusLevel(Level.WARN);
        builder.setConfigurationName(name);

        // Setup stdout appender
        AppenderComponentBuilder stdoutAppender = builder.newAppender(STDOUT_APPENDER, "CONSOLE")
                .addAttribute("target", ConsoleAppender.Target.SYSTEM_OUT);
        stdoutAppender.add(builder.newLayout("PatternLayout").addAttribute("pattern", PATTERN));
        builder.add(stdoutAppender);

        // Setup rolling file logging appender
        /* Example
        <RollingFile name="rolling" fileName="${home_folder}" filePattern="${home_folder}-%d{MM-dd-yy}-%i.log.zip">
            <PatternLayout>
                <Pattern>%d{yyyy-MM-dd HH:mm:ss.SSS} %highlight{${LOG_LEVEL_PATTERN:-%5p}}{FATAL=red, ERROR=red, WARN=yellow, INFO=green, DEBUG=green, TRACE=green} --- [%15.15t] %style{%-40.40c{1.}}{cyan} : %m%n%ex</Pattern>
            </PatternLayout>
            <Policies>
                <SizeBasedTriggeringPolicy size="50M"/>
            </Policies>
        </RollingFile>
         */

        Path dravanixLogFile = getDravanixLogFile();

        // A separate layout from the console one; the file version fixes its encoding to UTF-8.
        LayoutComponentBuilder fileLayout = builder.newLayout("PatternLayout")
                .addAttribute("charset", LOGFILE_CHARSET)
                .addAttribute("pattern", PATTERN);

        ComponentBuilder policies = builder.newComponent("Policies")
                .addComponent(builder.newComponent("SizeBasedTriggeringPolicy").addAttribute("size", "50M"));

        // The ".zip" suffix makes rolled files compressed, named like
        // dravanix-client.log-MM-dd-yy-N.log.zip, each time the file passes 50M.
        builder.add(builder.newAppender(ROLLING_FILE_APPENDER, "RollingFile")
                .addAttribute("fileName", dravanixLogFile.toString())
                .addAttribute("filePattern", dravanixLogFile.toString() + "-%d{MM-dd-yy}-%i.log.zip")
                .add(fileLayout)
                .addComponent(policies));

        // Additivity is off because root also writes to Stdout; with it on, every com.dravanix line
        // would reach the console twice.
        builder.add(builder.newLogger("com.dravanix", Level.INFO)
                .add(builder.newAppenderRef(ROLLING_FILE_APPENDER))
                .add(builder.newAppenderRef(STDOUT_APPENDER))
                .addAttribute("additivity", false));
        // Loggers outside com.dravanix go only to the console, never to the file.
        builder.add(builder.newRootLogger(Level.INFO)
                .add(builder.newAppenderRef(STDOUT_APPENDER)));

        return builder.build();
    }

    private Path createLogFileIfNotExists(Path homeFolder) {

        Path logDir = homeFolder.resolve("log");
        Path logFile = logDir.resolve(DRAVANIX_CLIENT_LOGFILE_NAME);

        try {
            // With NOFOLLOW_LINKS a symlink at this path counts as present even if its target is
            // missing, so it is left in place.
            if (Files.notExists(logDir, LinkOption.NOFOLLOW_LINKS)) {
                System.out.println("Creating non existant log directory " + logDir);
                Files.createDirectories(logDir);
            }

            if (Files.notExists(logFile, LinkOption.NOFOLLOW_LINKS)) {
                System.out.println("Creating non existant logfile " + logFile);
                Files.createFile(logFile);
            }
        } catch (IOException e) {
            // The failure is only printed to stderr; the path is still returned and given to the
            // RollingFile appender as is.
            e.printStackTrace();
        }

        return logFile;
    }

    @Override
    public Configuration getConfiguration(LoggerContext loggerContext, String name, URI configLocation) {
        // The URI is ignored: each call builds the same in-code configuration from a fresh
        // builder, taking only the name from the caller.
        return createConfiguration(name, newConfigurationBuilder());
    }

    @Override
    public Configuration getConfiguration(LoggerContext loggerContext, ConfigurationSource source) {
        // The source's text form becomes the configuration name; its contents are never read.
        return getConfiguration(loggerContext, source.toString(), null);
    }

    /**
     * Each call checks or creates the file on disk rather than only computing the path.
     */
    protected Path getDravanixLogFile() {
        return createLogFileIfNotExists(getHomeFolderPath());
    }

    /**
     * Protected and non-final like getDravanixLogFile, so a subclass can point logging at another
     * folder.
     */
    protected Path getHomeFolderPath() {
        return HomeFolderUtil.getInstance().getClientHomeFolder();
    }
}
