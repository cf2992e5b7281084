/*
 * Contract for one style: accept decides whether and how the style applies to a component, and
 * apply performs the change.
 */
package com.dravanix.client.swing.style;

import java.awt.Component;

public interface IComponentStyle
{

    public static enum Accept {
        TRUE, TRUE_NOT_RECURSE, FALSE
    }

    public Accept accept(Component component);

    public void apply(Component component);

    public String getStyleName();
}
