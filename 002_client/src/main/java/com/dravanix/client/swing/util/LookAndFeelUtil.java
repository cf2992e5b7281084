package com.dravanix.client.swing.util;

import com.dravanix.client.swing.crossplatform.CrossplatformUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.nio.charset.Charset;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.SystemUtils;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
@Log4j2
public final class LookAndFeelUtil {

	/**
	 * Background color of a focused component
	 */
	public final static Color FOCUS_GAINED_BACKGROUND = Color
			.decode("#ffffcc");

	/**
	 * Default border color
	 */
	public final static Color DEFAULT_BORDER_COLOR = new Color(221, 221, 221);

	/**
	 * the default font size.
	 */
	private final static int DEFAULT_FONT_SIZE = 14;

	/**
	 * The internal name of the fallback font
	 */
	private final static String DEFAULT_FONT_STRING = "Dialog";

	/**
	 * The system property which describes the default file encoding.
	 */
	private final static String ENCODING_PROPERTY = "file.encoding";

	/**
	 * The default font
	 */
	private static Font defaultFont = findDefaultFont(
			"Segoe UI",
			".AppleSystemUIFont",
			".SFUI-Regular",
			".SF NS Text",
			"Roboto",
			"Arial",
			"Helvetica");

	/**
	 * Find the first of the given fonts which is available.
	 * 
	 * @param fontNames
	 *          the fonts (in order) to be check, if those are available in the
	 *          applications running system.
	 * @return return first font, which available on the running system. If all of
	 *         the fonts are not available, a fall back font, which is absolutely
	 *         available will be chosen
	 */
	private static Font findDefaultFont(String... fontNames) {
		// These log calls are diagnostic only. Nothing logged here affects which font is chosen.
		log.info("Default encoding is: {}", Charset.defaultCharset().displayName());
		log.info("Property {} is set to '{}'", ENCODING_PROPERTY, SystemUtils.FILE_ENCODING);

		// print windows fonts on windows
		if(CrossplatformUtil.isWindows()) {
			// Desktop properties may be absent or of another type. Any failure, including the
			// casts, is only logged.
			try {
				final Font font = (Font)Toolkit
						.getDefaultToolkit()
						.getDesktopProperty("win.defaultGUI.font");
				final Font icon = (Font)Toolkit
						.getDefaultToolkit()
						.getDesktopProperty("win.icon.font");
				log.info("Windows default gui font is: '{}'", font);
				log.info("Windows default icon font is: '{}'", icon);
			} catch(Exception e) {
				log.warn(
						"Can not determine system fonts. This does not harm.",
						e);
			}
		}

		// check all fonts available...
		final String[] fontList = GraphicsEnvironment
				.getLocalGraphicsEnvironment()
				.getAvailableFontFamilyNames();
		Font f = null;
		log.info("Trying to resolve DRAVANIX font in given order [{}]", Arrays.toString(fontNames));
		// The order of the arguments is the order of preference, and the first installed family
		// wins.
		for(final String fontName : fontNames) {
			// Names must equal an installed family name exactly, including case.
			if(ArrayUtils.contains(
					fontList,
					fontName)) {
				f = new Font(fontName, Font.PLAIN, DEFAULT_FONT_SIZE);
				log.info("DRAVANIX default font found and set to: '{}'", f);
				break;
			}
		}

		// not found, fall back
		if(f == null) {
			// "Dialog" is a Java logical font name, which the runtime always maps to some font.
			f = new Font(DEFAULT_FONT_STRING, Font.PLAIN, DEFAULT_FONT_SIZE);
			log.warn(
					"None of following fonts found: {}. Trying fallback font: {}",
					Arrays.toString(fontNames),
					f);
		}

		// check for umlauts
		log.info("Can display umlauts: {}", (f.canDisplay('\u00e4') &&
				f.canDisplay('\u00f6') &&
				f.canDisplay('\u00fc') &&
				f.canDisplay('\u00df')));
		// check for copyright and registered signs
		log.info("Can display \u00a9/\u00ae: {}", (f.canDisplay('\u00a9') && f.canDisplay('\u00ae')));
		// check for an echo char '*'
		log.info("Can display password field echo char '{}': {}", '*', f.canDisplay('*'));
		// check for a cyrillic char
		log.info("Can display cyrillic {}: {}", "\u0447", f.canDisplay('\u0447'));
		// check for chinese char
		log.info("Can display chinese {}: {}", "\u8c61", f.canDisplay('\u8c61'));
		// check for the graphics Environment
		log.info("Java graphics environment is: '{}'", SystemUtils.JAVA_AWT_GRAPHICSENV);
		return f;
	}

	/**
	 * Initialize FontAwesome IconFont.
	 */
	public static void registerFontAwesome() {
		// This must run before any FontAwesome icon is built with IconFontSwing.
		IconFontSwing.register(FontAwesome.getIconFont());
	}

	/**
	 * Create a default border for a component
	 * 
	 * @param highlightColor
	 *          optional, if null a margin border is used instead.
	 * @return a border
	 */
	public static Border createDefaultBorder(Color highlightColor) {
		Border innerBorder;
		if(highlightColor == null) {
			innerBorder = createMarginBorder();
		} else {
			// The outer 2px line plus the inner 5px make 7px on each side. The null case gives 2 +
			// 5 = 7px as well, so adding a highlight does not shift the layout.
			innerBorder = createColoredBorder(highlightColor, 5);
		}

		return BorderFactory.createCompoundBorder(
				createColoredBorder(getDefaultBorderColor(), 2),
				innerBorder);
	}

	/**
	 * Create a colored line border for a component
	 * 
	 * @param highlightColor
	 *          the color of the border
	 * @param width
	 *          the width of the border
	 * @return the border
	 */
	public static Border createColoredBorder(Color highlightColor, int width) {
		return BorderFactory.createLineBorder(highlightColor, width);
	}

	/**
	 * Create an error border
	 * 
	 * @return a border in the error color with margin
	 */
	public static Border createErrorBorder() {
		Border innerBorder = createMarginBorder();
		// This also gives 2 + 5 = 7px per side, the same size as createDefaultBorder.
		return BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(getErrorBorderColor(), 2), innerBorder);
	}

	/**
	 * Create only a margin border with 5px margin on each side.
	 * 
	 * @return border to be appended to a component
	 */
	public static Border createMarginBorder() {
		return BorderFactory.createEmptyBorder(5, 5, 5, 5);
	}

	/**
	 * @return the textFieldFont
	 */
	public static Font getTextFieldFont() {
		// All three font getters return the same shared Font, chosen once at class load.
		return defaultFont;
	}

	/**
	 * @return the labelFont
	 */
	public static Font getLabelFont() {
		return defaultFont;
	}

	/**
	 * @return the textAreaFont
	 */
	public static Font getTextAreaFont() {
		return defaultFont;
	}

	/**
	 * @return the default border color
	 */
	public static Color getDefaultBorderColor() {
		return DEFAULT_BORDER_COLOR;
	}

	/**
	 * @return the focus gained background color
	 */
	public static Color getFocusGainedBackground() {
		return FOCUS_GAINED_BACKGROUND;
	}

	/**
	 * @return the border color marking a component as error container
	 */
	public static Color getErrorBorderColor() {
		return Color.RED;
	}
}
