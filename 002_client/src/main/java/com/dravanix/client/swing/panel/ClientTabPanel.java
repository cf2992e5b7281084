/*
 * Shows a clickable tab made of an icon and a bold title that switches between two looks. The
 * active look has a success-colored icon, black text and an opaque white background; the inactive
 * look has default-colored icon and text and no opaque background. createContent builds both
 * labels, applies the inactive look and registers a mouse listener. A click on an inactive tab
 * calls setActive(true), which also runs the tabActivated hook, while hovering only recolors a tab
 * that is not active. setActive and setHover use the labels that createContent creates, so they
 * need it to have run first.
 */
package com.dravanix.client.swing.panel;

import com.dravanix.client.swing.icon.FontAwesomeUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JLabel;

import jiconfont.IconCode;
import jiconfont.swing.IconFontSwing;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

@Log4j2
public class ClientTabPanel extends AbstractPanel {

  private static final long serialVersionUID = 2267692726427940662L;
  private static final int ICON_SIZE = 20;
  /**
   * Identifier given at construction and only exposed through the getter.
   */
  @Getter
  private int id;
  /**
   * Changed only by setActive; a click can set it to true, but nothing in this class sets it back
   * to false after a click.
   */
  @Getter
  private boolean active = false;
  private String tabTitle;
  private IconCode icon;
  private JLabel iconLabel;
  private JLabel titleLabel;
  /**
   * Both icons are built once from the same icon code and only differ in color, so switching state
   * swaps icons instead of rebuilding them.
   */
  private Icon selectedIcon, defaultIcon;

  public ClientTabPanel(int id, IconCode icon, String tabTitle) {
    this.id = id;
    this.icon = icon;
    this.tabTitle = tabTitle;
  }

  @Override
  protected void createContent() {
    this.setOpaque(false);
    this.setLayout(new GridBagLayout());

    // get icons
    selectedIcon = IconFontSwing.buildIcon(icon, ICON_SIZE, FontAwesomeUtil.SUCCESS_COLOR);
    // The selected variant uses the success color and the default variant uses the default color,
    // both at ICON_SIZE of 20.
    defaultIcon = IconFontSwing.buildIcon(icon, ICON_SIZE, FontAwesomeUtil.DEFAULT_COLOR);

    // icon and title constraints
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.insets = new Insets(10, 10, 10, 10);

    // create icon
    iconLabel = new JLabel();
    iconLabel.setOpaque(false);
    iconLabel.setIcon(defaultIcon);
    this.add(iconLabel, constraints);

    // create title
    constraints.gridx = 1;
    // GridBagLayout keeps a copy of the constraints at add time, so moving to column 1 and
    // dropping the left inset here does not shift the icon. The icon's right inset already spaces
    // it from the title.
    constraints.insets.left = 0;
    titleLabel = new JLabel(tabTitle);
    // Called only after both labels exist, because setActive writes to both of them.
    setActive(false);
    Font font = titleLabel.getFont().deriveFont(Font.BOLD, 14);
    titleLabel.setFont(font);
    titleLabel.setName("#ignore");
    this.add(titleLabel, constraints);

    // add mouse listener
    addMouseListener(this.getMouseListener());
  }

  @Override
  public void destroy() {}

  private MouseListener getMouseListener() {
    MouseListener listener = new MouseListener() {

      @Override
      public void mouseClicked(MouseEvent e) {
        if(!active) {
          setActive(true);
        }
      }

      @Override
      public void mouseEntered(MouseEvent e) {
        setHover(true);
      }

      @Override
      public void mouseExited(MouseEvent e) {
        setHover(false);
      }

      @Override
      public void mousePressed(MouseEvent e) {}

      @Override
      public void mouseReleased(MouseEvent e) {}
    };

    return listener;
  }

  // switch to active and back
  public void setActive(boolean active) {
    // In the active branch the hook runs before the field is updated, so isActive() still returns
    // the old value inside tabActivated.
    if (active) {
      iconLabel.setIcon(selectedIcon);
      titleLabel.setForeground(Color.BLACK);
      setBackground(Color.WHITE);
      setOpaque(true);

      // hook for sub classes
      tabActivated();
    } else {
      iconLabel.setIcon(defaultIcon);
      titleLabel.setForeground(FontAwesomeUtil.DEFAULT_COLOR);
      setBackground(FontAwesomeUtil.DISABLED_COLOR);
      setOpaque(false);
    }
    this.active = active;
  }

  // mouse over highlights icon and title on hover, if panel isn't active
  public void setHover(boolean hover) {
    // Hover changes nothing on an active tab, so its selected look stays after the mouse leaves.
    if (!active) {
      if (hover) {
        iconLabel.setIcon(selectedIcon);
        titleLabel.setForeground(Color.BLACK);
      } else {
        iconLabel.setIcon(defaultIcon);
        titleLabel.setForeground(FontAwesomeUtil.DEFAULT_COLOR);
      }
    }
  }

  /** called when this {@link ClientTabPanel} is activated */
  protected void tabActivated() {
    log.debug("Tab {} activated", this.getClass().getSimpleName());
  }

}
