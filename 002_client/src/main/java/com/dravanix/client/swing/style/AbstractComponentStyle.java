/*
 * Base class for component styles. Subclasses decide whether they accept a component with the two
 * matching helpers and set fonts through applyFont, which logs the change before making it. The
 * style name, which toString also returns, is the simple name of the concrete class.
 */
package com.dravanix.client.swing.style;

import java.awt.Component;
import java.awt.Font;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;

@Log4j2
public abstract class AbstractComponentStyle implements IComponentStyle
{

    protected void applyFont(final Font font, final Component component)
    {
        log.debug("Applying font {} to component {}", font, component.getName());
        component.setFont(font);
    }

    /**
     * Returns the given accept value when the component's name equals any listed name, otherwise
     * FALSE. A null name matches only a null entry, and with no names the result is always FALSE.
     */
    public Accept doAcceptNames(final Component component, final Accept accept, final String... names)
    {
        for (final String name : names) {
            if (StringUtils.equals(component.getName(), name)) {
                return accept;
            }
        }
        return Accept.FALSE;
    }

    /**
     * Subclasses also match because isAssignableFrom tests the runtime class against each listed
     * type. For example, a JPasswordField passes a JTextField check.
     */
    public Accept doAcceptTypes(final Component component, final Accept accept, final Class<?>... types)
    {
        for (final Class<?> c : types) {
            if (c.isAssignableFrom(component.getClass())) {
                return accept;
            }
        }
        return Accept.FALSE;
    }

    @Override
    public String getStyleName()
    {
        return getClass().getSimpleName();
    }

    @Override
    public String toString()
    {
        return getStyleName();
    }

}
