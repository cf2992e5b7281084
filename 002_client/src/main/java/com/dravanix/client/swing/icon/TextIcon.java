/*
 * Renders a string in a given font, size and colour into a transparent ARGB image, and exposes
 * that image as an ImageIcon. The image is built twice over: one pass measures the text on a
 * throwaway 1x1 image, and a second draws it onto an image of exactly that size. Each setter
 * rebuilds and reinstalls the image.
 */
package com.dravanix.client.swing.icon;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import lombok.Getter;

public class TextIcon extends ImageIcon {

    private static final long serialVersionUID = -7772975877294033598L;

    private String icon;

    @Getter
    private int size = 16;

    @Getter
    private Color color = FontAwesomeUtil.DEFAULT_COLOR;

    @Getter
    private Font font;

    /**
     * Transient, so the rendered image is not serialized with this object's own fields.
     */
    private transient Image textImage;

    /**
     * Uses the field defaults: size 16, DEFAULT_COLOR, and a plain Dialog font created at that
     * size.
     */
    public TextIcon(String textToDisplayAsIcon) {
        this.icon = textToDisplayAsIcon;
        this.font = new Font(Font.DIALOG, Font.PLAIN, size);

        textImage = createIconImage();

        setImage(textImage);
    }

    /**
     * The font passed in only supplies family and style, because generateFont re-derives it at
     * iconSize. The displayed text must measure wider than zero, or the second BufferedImage
     * constructor throws.
     */
    public TextIcon(String textToDisplayAsIcon, Font font, int iconSize, Color color) {
        this.icon = textToDisplayAsIcon;
        this.size = iconSize;
        this.color = color;
        this.font = font;

        textImage = createIconImage();

        setImage(textImage);
    }

    /**
     * A Graphics2D is needed to obtain FontMetrics, hence the 1x1 scratch image. The same derived
     * font is used for both measuring and drawing, so the text fits the image exactly.
     */
    private Image createIconImage() {
        BufferedImage transparentImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

        // determine the bounding box of the text
        Graphics2D g2d = transparentImage.createGraphics();
        Font font = generateFont();
        g2d.setFont(font);
        FontMetrics fontMetrics = g2d.getFontMetrics();
        int iconWidth = fontMetrics.stringWidth(icon);
        int iconHeight = fontMetrics.getHeight();
        g2d.dispose();

        // Width is the advance of the whole string, and height is ascent plus descent plus
        // leading. An empty string gives width 0, which BufferedImage rejects with
        // IllegalArgumentException.
        transparentImage = new BufferedImage(iconWidth, iconHeight, BufferedImage.TYPE_INT_ARGB);

        // draw the text into the image
        g2d = transparentImage.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
        g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        g2d.setFont(font);
        fontMetrics = g2d.getFontMetrics();
        g2d.setColor(color);
        // The y coordinate is the baseline, so drawing at the ascent puts the tallest glyphs at
        // the top edge.
        g2d.drawString(icon, 0, fontMetrics.getAscent());
        g2d.dispose();

        return transparentImage;
    }
    
    /**
     * Called from the constructors via createIconImage, so an override runs before any subclass
     * field initializers.
     */
    protected Font generateFont() {
        // float overload: the int overload would set the style instead of the size
        return font.deriveFont((float) size);
    }

    /**
     * Size and colour changes both go through a full re-render, because the pixels are baked into
     * the image.
     */
    public void setColor(Color color) {
        this.color = color;
        textImage = createIconImage();
        setImage(textImage);
    }
    
    public void setSize(int size) {
        this.size = size;
        textImage = createIconImage();
        setImage(textImage);
    }
}
