package com.dravanix.client.swing.panel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

/**
 * Fills its bounds with its background colour, including alpha. Being non-opaque, Swing paints
 * what lies beneath first, so the colour blends over it.
 */
public class TranslucentPanel extends JPanel {

	private static final long serialVersionUID = 7145754299096189044L;

	/**
	 * Creates a translucent panel with a user defined color.
	 * 
	 * @param color
	 *            the desired color
	 */
	public TranslucentPanel(Color color) {
		this.setOpaque(false);
		initPanel(color);
	}

	/**
	 * Creates a translucent panel with a black shadowing color. The alpha value
	 * specifies whether the rendered color is more translucent or not. Please
	 * use a alpha from 0 to 255.
	 * 
	 * @param colorAlpha
	 *            the color alpha to use
	 */
	public TranslucentPanel(int colorAlpha) {
		// Alpha must be 0 to 255 or Color throws IllegalArgumentException. For example, 128 gives
		// black at about half opacity.
		Color c = new Color(0, 0, 0, colorAlpha);
		initPanel(c);
	}

	/**
	 * Inits the panel
	 * 
	 * @param color
	 *            the color to be used
	 */
	private void initPanel(Color color) {
		this.setOpaque(false);
		this.setBackground(color);

		// catch mouse events on this panel
		MouseListener ml = new MouseAdapter() {
			// nothing to do
		};
		// Even an empty listener makes this panel receive mouse events, so components underneath
		// it get no clicks.
		this.addMouseListener(ml);
	}

	@Override
	public void paintComponent(Graphics g) {
		// Only the coloured rectangle is painted, with no super call.
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
	}
}
