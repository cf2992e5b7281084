/*
 * Gives labels and buttons whose names start with #scaled the label font at 80 percent of its
 * size.
 */
package com.dravanix.client.swing.style.standard;

import com.dravanix.client.swing.style.AbstractComponentStyle;
import com.dravanix.client.swing.util.LookAndFeelUtil;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;

public class StandardScaledButtonAndLabelStyle extends AbstractComponentStyle
{

    public static final String LBL_SCALED_PREFIX = "#scaled";

    private static final double FONT_SCALE_FACTOR = 0.8;

    private Font scaledFont;

    /**
     * The font is derived once, at construction, so later changes to the label font are not picked
     * up. The size is truncated, not rounded: a 13-point label font gives (int)(13 * 0.8) = 10.
     */
    public StandardScaledButtonAndLabelStyle()
    {
        Font labelFont = LookAndFeelUtil.getLabelFont();
        int scaledSize = (int) (labelFont.getSize() * FONT_SCALE_FACTOR);
        this.scaledFont = new Font(labelFont.getFontName(), labelFont.getStyle(), scaledSize);
    }

    @Override
    public Accept accept(final Component component)
    {
        final String name = component.getName();
        // Rejects anything that is neither a JLabel nor a JButton (subclasses allowed), and any
        // name that is null or lacks the prefix.
        if ((!JLabel.class.isAssignableFrom(component.getClass()) && !JButton.class.isAssignableFrom(component.getClass())) || name == null
                || !name.startsWith(LBL_SCALED_PREFIX)) {
            return Accept.FALSE;
        }
        return Accept.TRUE;
    }

    @Override
    public void apply(final Component component)
    {
        applyFont(scaledFont, component);
    }

}
