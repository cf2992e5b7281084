/*
 * Icon that paints a second icon over a main icon, shifted by an offset. The size comes only from
 * the main icon. The ImageIcon image is taken from the main icon, so code reading getImage still
 * gets a picture. Painting and the setters share the instance lock.
 */
package com.dravanix.client.sync.dialogs.confirm.status;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class OverlayIcon extends ImageIcon {
    private static final long serialVersionUID = -2794573104367890000L;

    private Icon mainIcon;
    private Icon overlayedIcon;
    private int overlayedOffsetX = 0;
    private int overlayedOffsetY = 0;

    public OverlayIcon(Icon mainIcon, Icon overlayedIcon) {
        initOverlayIcon(mainIcon);
        this.overlayedIcon = overlayedIcon;
    }

    public OverlayIcon(Icon mainIcon, Icon overlayedIcon, int offsetX, int offsetY) {
        initOverlayIcon(mainIcon);
        this.overlayedIcon = overlayedIcon;
        this.overlayedOffsetX = offsetX;
        this.overlayedOffsetY = offsetY;
    }

    @Override
    public int getIconHeight() {
        // The overlay's size and offset are ignored here, so an overlay pushed past the edges may
        // draw outside the reported bounds.
        return mainIcon.getIconHeight();
    }

    @Override
    public int getIconWidth() {
        return mainIcon.getIconWidth();
    }

    /**
     * A main icon that is not an ImageIcon gets a 1x1 placeholder image, since only ImageIcon
     * exposes an Image to copy.
     */
    private void initOverlayIcon(Icon mainIcon) {
        this.mainIcon = mainIcon;
        if (mainIcon instanceof ImageIcon) {
            setImage(((ImageIcon) mainIcon).getImage());
        } else {
            setImage(new BufferedImage(1, 1, BufferedImage.TYPE_3BYTE_BGR));
        }
    }

    @Override
    public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
        mainIcon.paintIcon(c, g, x, y);
        if (overlayedIcon != null) {
            // The offset is relative to the paint position: with offset 5,-2 painted at 10,10, the
            // overlay lands at 15,8. A null overlay paints the main icon alone.
            overlayedIcon.paintIcon(c, g, x + overlayedOffsetX, y + overlayedOffsetY);
        }
    }

    public synchronized void setOverlayedIcon(Icon overlayedIcon) {
        this.overlayedIcon = overlayedIcon;
    }

    /**
     * Both offsets change under the lock, so a paint never sees one updated without the other.
     */
    public synchronized void setOverlayedOffset(int x, int y) {
        overlayedOffsetX = x;
        overlayedOffsetY = y;
    }
}
