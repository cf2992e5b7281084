/*
 * Holds ordered lists of normal and error styles and walks a Swing component tree, applying them.
 * getInstance creates the single instance lazily under a lock. Its constructor reads
 * style.standard.properties from this package, instantiates each class whose value converts to
 * true, and files the class as an error style if it implements IComponentErrorStyle. applyStyles
 * visits a component and then its children depth-first. It stops descending when the name starts
 * with #ignore or when an accepting style returns TRUE_NOT_RECURSE. Styles run in list order, so a
 * later style overwrites settings made by an earlier one.
 */
package com.dravanix.client.swing.style;

import com.dravanix.client.ClientContextImpl;
import com.dravanix.util.ConvertUtil;
import com.dravanix.util.ReflectionUtil;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

@Log4j2
public class ComponentStyleManager
{

    /**
     * Monitor used by getInstance so that the instance is created at most once there.
     */
    private static final Object lock = new Object[0];

    public static final String PREFIX_IGNORE = "#ignore";

    public static final String STYLE_STANDARD = "STANDARD";

    private static final String DRAVANIX_STYLE_STANDARD_DISABLED = "dravanix.client.style.disabled";

    public static final String STYLE_EXTENSION = ".properties";

    private static volatile ComponentStyleManager styleManager;

    @Getter
    private List<IComponentStyle> styles = new LinkedList<>();

    @Getter
    private List<IComponentStyle> errorStyles = new LinkedList<>();

    /**
     * Read once per instance from the static configuration. When true, the constructor loads no
     * styles, so both lists stay empty and every apply call returns true without changing
     * anything.
     */
    private boolean globalStyleDisabled = initGlobalStyleDisabled();

    /**
     * With the value STANDARD, initStyles loads the resource style.standard.properties.
     */
    @Getter
    private String style = STYLE_STANDARD;

    public static ComponentStyleManager getInstance()
    {
        synchronized (lock) {
            if (styleManager != null) {
                return styleManager;
            }
            styleManager = new ComponentStyleManager();
            return styleManager;
        }
    }

    private ComponentStyleManager()
    {
        initStyles();
    }

    /**
     * A missing key counts as false, because BooleanUtils.toBoolean maps null to false.
     */
    private static boolean initGlobalStyleDisabled()
    {
        return BooleanUtils.toBoolean(ClientContextImpl.getStaticConfigManager().findValueBoolean(DRAVANIX_STYLE_STANDARD_DISABLED));
    }

    /**
     * Adds to the singleton's list rather than to this object's, creating the singleton first if
     * none exists.
     */
    public void addErrorStyle(final IComponentStyle style)
    {
        if (styleManager == null) {
            styleManager = new ComponentStyleManager();
        }
        styleManager.addErrorStyleInternal(style);
    }

    private void addErrorStyleInternal(final IComponentStyle style)
    {
        log.debug("Adding error style '{}'", style);
        errorStyles.add(style);
    }

    public void addStyle(final IComponentStyle style)
    {
        if (styleManager == null) {
            styleManager = new ComponentStyleManager();
        }
        styleManager.addStyleInternal(style);
    }

    private void addStyleInternal(final IComponentStyle style)
    {
        log.debug("Adding style {}", style);
        styles.add(style);
    }

    public boolean applyErrorStyle(final Component component)
    {
        return applyStyle(component, errorStyles);
    }

    public boolean applyStyle(final Component component)
    {
        return applyStyle(component, styles);
    }

    /**
     * Applies every accepting style; returns false if any style asked not to recurse into children.
     */
    private boolean applyStyle(final Component component, final List<IComponentStyle> list)
    {
        boolean recursive = true;
        // accept may be evaluated twice per style. A style answering TRUE_NOT_RECURSE is still
        // applied, and the remaining styles still run; only the descent into children is switched
        // off.
        for (final IComponentStyle style : list) {
            if (style.accept(component).equals(IComponentStyle.Accept.TRUE)) {
                style.apply(component);
            } else if (style.accept(component).equals(IComponentStyle.Accept.TRUE_NOT_RECURSE)) {
                style.apply(component);
                recursive = false;
            }
        }
        return recursive;
    }

    public void applyStyles(final Component component)
    {
        final String name = component.getName();

        // Starts false so that an ignored component stops the walk. For example, a panel named
        // #ignoreHeader is not styled, and neither are any of its descendants.
        boolean recursive = false;
        if (name == null || !name.startsWith(ComponentStyleManager.PREFIX_IGNORE)) {
            recursive = applyStyle(component);
        }

        log.debug("Applying styles for '{}', recursive: {}", name, recursive);

        if (!recursive) {
            return;
        }
        if (!(component instanceof Container)) {
            return;
        }

        // Each direct child goes through the same ignore and recursion checks.
        final Component[] components = ((Container)component).getComponents();
        for (int i = 0; i < components.length; i++) {
            applyStyles(components[i]);
        }
        log.debug("Applied all styles for all #{} recursive components", components.length);
    }

    private void initStyles()
    {
        // The logged flag value is always true at this point.
        if (globalStyleDisabled) {
            log.info("Skipping style initaliziation due '{}' system property is set to '{}'", DRAVANIX_STYLE_STANDARD_DISABLED, globalStyleDisabled);
            return;
        }

        // Upper-case STANDARD becomes style.standard.properties, which is resolved relative to
        // this class's package.
        final String resourceName = "style." + StringUtils.lowerCase(style) + STYLE_EXTENSION;
        log.info("Loading styles from: {}", resourceName);

        try (InputStream resourceAsStream = getClass().getResourceAsStream(resourceName)) {
            final Properties properties = new Properties();
            properties.load(resourceAsStream);
            // Each key is a fully qualified class name and each value a flag. An entry whose value
            // does not convert to true, such as false or an unparsable string, loads nothing.
            // Properties iteration does not follow file order, so the order in which styles enter
            // the lists, and therefore which one wins on conflicting settings, is not the file's
            // order.
            properties.entrySet().stream()
                    .filter(entry -> ConvertUtil.convertToBoolean("" + entry.getValue(), false))
                    .map(Map.Entry::getKey)
                    .forEach(key -> {
                        final IComponentStyle style = (IComponentStyle) ReflectionUtil.newInstance("" + key);
                        // Classes implementing IComponentErrorStyle go only to errorStyles, which
                        // only applyErrorStyle uses. All other classes go to styles.
                        if (IComponentErrorStyle.class.isAssignableFrom(style.getClass())) {
                            addErrorStyleInternal(style);
                        } else {
                            addStyleInternal(style);
                        }
                        log.debug("Applying style: {}", style.getClass().getSimpleName());
                    });
        } catch (final IOException e) {
            // A read failure is reported as an IllegalStateException that names the resource.
            throw new IllegalStateException("Cannot find " + resourceName + "!");
        }
    }

}
