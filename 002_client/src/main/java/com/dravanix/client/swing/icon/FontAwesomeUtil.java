/*
 * Static helpers that put icon-font glyphs from IconFontSwing onto Swing buttons and labels, with
 * shared size and colour constants. Before each icon is set, the component's name is tagged with
 * PREFIX_IGNORE and its foreground is reset to DEFAULT_COLOR.
 */
package com.dravanix.client.swing.icon;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

import jiconfont.IconCode;
import jiconfont.swing.IconFontSwing;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

/**
 * Utility class with some helpful methods for FontAwesome Icons
 */
@Log4j2
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class FontAwesomeUtil {

    public static final int FONT_SIZE_TINY = 12;
    public static final int FONT_SIZE_SMALL = 16;
    public static final int FONT_SIZE_MEDIUM = 20;
    public static final int FONT_SIZE_LARGE = 30;
    public static final int FONT_SIZE_XL = 60;
    public static final int FONT_SIZE_XXL = 90;

    /**
     * Decoded once during class initialization, so a malformed hex string here fails loading of
     * the whole class.
     */
    public static final Color DEFAULT_COLOR = getColor("0x4E4E4E");
    public static final Color DISABLED_COLOR = getColor("0xB5B5B5");
    public static final Color DRAVANIX_COLOR = getColor("0x1c9045");
    public static final Color SUCCESS_COLOR = getColor("0x16770e");
    public static final Color ERROR_COLOR = getColor("0xE8394B");
    public static final Color WARNING_COLOR = getColor("0xC09853");
    public static final Color INFO_COLOR = getColor("0x3A87AD");
    public static final Color SKIPPED_COLOR = Color.BLUE;

    public static final String PREFIX_IGNORE = "#ignore";

    /**
     * Builds the icon through the overload without a colour argument, so any colour given
     * elsewhere does not apply to buttons.
     */
    public static void setIcon(JButton b, IconCode code, int size) {
        prepareComponent(b);

        Icon icon = IconFontSwing.buildIcon(code, size);
        b.setIcon(icon);
    }

    public static void addIcon(JLabel label, IconCode code, int size, Color color) {
        setIcon(label, code, size, color);
    }

    public static void addIcon(JLabel label, IconCode code, int size) {
        setIcon(label, code, size, null);
    }

    /**
     * A null color selects the overload without a colour argument instead of passing null on to
     * IconFontSwing.
     */
    public static void setIcon(JLabel label, IconCode code, int size, Color color) {
        prepareComponent(label);

        Icon icon;
        if (color == null) {
            icon = IconFontSwing.buildIcon(code, size);
        } else {
            icon = IconFontSwing.buildIcon(code, size, color);
        }
        label.setIcon(icon);
    }

    /**
     * Tags are not stacked, so repeated calls leave the name unchanged after the first. For
     * example, "save" becomes "#ignore save", and null becomes "#ignore".
     */
    private static void prepareComponent(JComponent comp) {
        String name = comp.getName();
        if (name != null && !name.startsWith(PREFIX_IGNORE)) {
            comp.setName(PREFIX_IGNORE + " " + name);
        } else if (name == null) {
            comp.setName(PREFIX_IGNORE);
        }
        // Runs on every call, so any foreground set on the component earlier is overwritten.
        comp.setForeground(DEFAULT_COLOR);
    }

    /**
     * Color.decode accepts a "0x" prefix and throws NumberFormatException on text it cannot parse.
     */
    private static Color getColor(String hexColorString) {
        return Color.decode(hexColorString);
    }
}
