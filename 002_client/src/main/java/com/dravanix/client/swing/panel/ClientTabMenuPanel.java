/*
 * Horizontal bar that lays out, from left to right, the tab strip, a stretchy spacer, a status
 * label, a notification badge, a second spacer and a settings cog. Tabs are added one per column,
 * and the first tab added starts active. When a tab reports activation, tabActivated deactivates
 * the others, records the new active tab and fires EVENT_TAB_ACTIVATED to the single registered
 * listener. The badge is a count drawn over a square icon and is rebuilt on each
 * setNotificationCount. Hover listeners recolour the status label and swap the cog icon; the owner
 * supplies click handling for the badge and status label.
 */
package com.dravanix.client.swing.panel;

import com.dravanix.client.swing.icon.FontAwesomeUtil;
import com.dravanix.client.swing.icon.TextIcon;
import com.dravanix.client.swing.util.LookAndFeelUtil;
import com.dravanix.client.sync.dialogs.confirm.status.OverlayIcon;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jiconfont.IconCode;
import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

import lombok.extern.log4j.Log4j2;

@Log4j2
public class ClientTabMenuPanel extends AbstractPanel {

  private static final long serialVersionUID = 7878656058923013680L;

  /**
   * Action command sent to the tab listener; receivers compare against this string.
   */
  public static final String EVENT_TAB_ACTIVATED = "Tab Activated";

  /**
   * Pixel offsets of the count text over the square badge icon.
   */
  private static final int OVERLAY_OFFSET_LEFT = 4;
  private static final int OVERLAY_OFFSET_TOP = 3;

  private List<ClientTabPanel> tabPanels;
  private ClientTabPanel activeTab;
  private ActionListener tabActionListener;
  private JPanel tabWrapper;
  private JPanel spacer;

  private JLabel notificationLabel;
  private Icon notificationIcon;
  private JLabel settingsButton;
  private String statusText;
  private JLabel statusLabel;

  /**
   * Column for the next tab, and a count of tabs ever added; it only increases, so removed tabs
   * leave gaps rather than freeing their columns.
   */
  private int tabIndex = 0;
  private Icon settingsDefaultIcon;
  private Icon settingsActiveIcon;
  private Icon baseNotificationIcon;
  private Icon baseActiveNotificationIcon;
  private TextIcon topNotificationIcon;

  public ClientTabMenuPanel() {
    this.tabPanels = new LinkedList<>();
  }

  /**
   * Valid only after createContent has built both labels; the same listener is attached to each of
   * them.
   */
  public void addNotificationButtonMouseListener(MouseListener l) {
    notificationLabel.addMouseListener(l);
    statusLabel.addMouseListener(l);
  }

  public void addTab(int id, IconCode icon, String title) {
    // The subclass routes the tab's own activation to tabActivated, using the id the tab was built
    // with.
    ClientTabPanel panel = new ClientTabPanel(id, icon, title) {

      private static final long serialVersionUID = -2281455398962943769L;

      @Override
      protected void tabActivated() {
        ClientTabMenuPanel.this.tabActivated(id);
      }
    };
    panel.create();

    // Only the very first tab ever added starts active, since tabIndex is never reset.
    if (tabIndex == 0) {
      this.activeTab = panel;
      panel.setActive(true);
    }

    tabPanels.add(panel);
    // Constraints are taken before tabIndex is incremented, so tab n goes into column n.
    tabWrapper.add(panel, getGridBagConstraints());
    tabIndex++;
  }

  @Override
  protected void createContent() {
    // Set Layout
    setLayout(new GridBagLayout());
    setBackground(FontAwesomeUtil.DISABLED_COLOR);

    // Constraints
    GridBagConstraints constraint = new GridBagConstraints();
    constraint.gridx = 0;
    constraint.gridy = 0;
    constraint.fill = GridBagConstraints.HORIZONTAL;
    // The tab strip keeps its natural width; the spacer at column 1 takes all extra width and
    // pushes the remaining items to the right edge.
    constraint.weightx = 0.0D;

    // Init Tab-Area wrapper
    this.tabWrapper = new JPanel();
    tabWrapper.setLayout(new GridBagLayout());
    tabWrapper.setOpaque(false);
    add(tabWrapper, constraint);

    constraint.gridx = 1;
    constraint.weightx = 100.0D;
    spacer = new JPanel();
    spacer.setOpaque(false);

    add(spacer, constraint);

    // Starts with any text that was set before the label existed.
    statusLabel =
        new JLabel(this.statusText);
    statusLabel.setForeground(Color.BLACK);
    statusLabel.addMouseListener(getNotificationMouseListener());
    constraint.gridx = 3;
    constraint.weightx = 0.0D;
    // The constraint object is reused, so this inset also applies to the badge, the second spacer
    // and the cog added after it.
    constraint.insets = new Insets(10, 10, 10, 10);
    add(statusLabel, constraint);

    constraint.gridx = 4;

    baseNotificationIcon =
        IconFontSwing.buildIcon(FontAwesome.SQUARE, FontAwesomeUtil.FONT_SIZE_MEDIUM, FontAwesomeUtil.DEFAULT_COLOR);
    baseActiveNotificationIcon =
        IconFontSwing.buildIcon(FontAwesome.SQUARE, FontAwesomeUtil.FONT_SIZE_MEDIUM, FontAwesomeUtil.ERROR_COLOR);

    // The initial badge shows 0 on the default-colour square, the same icon
    // setNotificationCount(0) builds.
    topNotificationIcon = new TextIcon("0", LookAndFeelUtil.getLabelFont(), 16, Color.WHITE);
    notificationIcon =
        new OverlayIcon(baseNotificationIcon, topNotificationIcon, OVERLAY_OFFSET_LEFT,
            OVERLAY_OFFSET_TOP);
    notificationLabel = new JLabel(notificationIcon);
    notificationLabel.addMouseListener(getNotificationMouseListener());

    add(notificationLabel, constraint);

    constraint.gridx = 5;
    // The spacer field is reassigned here; only this second spacer stays reachable through it.
    spacer = new JPanel();
    spacer.setOpaque(false);

    add(spacer, constraint);

    constraint.gridx = 6;
    settingsButton = new JLabel();
    settingsDefaultIcon = IconFontSwing.buildIcon(FontAwesome.COG, FontAwesomeUtil.FONT_SIZE_MEDIUM, Color.BLACK);
    settingsActiveIcon = IconFontSwing.buildIcon(FontAwesome.COG, FontAwesomeUtil.FONT_SIZE_MEDIUM, FontAwesomeUtil.DRAVANIX_COLOR);

    settingsButton.setIcon(settingsDefaultIcon);
    settingsButton.addMouseListener(getSettingsMouseListener());
    add(settingsButton, constraint);
  }

  @Override
  public void destroy() {
    // nothing to do
  }

  /**
   * Returns null when no tab has the id.
   */
  public ClientTabPanel findTab(int id) {
    ClientTabPanel panel = null;
    for (ClientTabPanel p : tabPanels) {
      if (p.getId() == id) {
        panel = p;
        break;
      }
    }
    return panel;
  }

  public ClientTabPanel getActiveTab() {
    return activeTab;
  }

  /**
   * Only flags the first matching tab as active; activeTab and the listener change only through
   * tabActivated.
   */
  public void setActiveTab(int id) {
    for (ClientTabPanel p : tabPanels) {
      if (p.getId() == id) {
        p.setActive(true);
        break;
      }
    }
  }

  private GridBagConstraints getGridBagConstraints() {
    GridBagConstraints constraint = new GridBagConstraints();
    constraint.gridx = tabIndex;
    constraint.gridy = 0;
    constraint.fill = GridBagConstraints.VERTICAL;
    constraint.weighty = 10;
    return constraint;
  }

  public JLabel getInternalSettingsButton() {
    return settingsButton;
  }

  public JLabel getInternalStatusLabel() {
    return statusLabel;
  }

  /**
   * Both the badge and the status label get this listener, so hovering over either one recolours
   * the status label.
   */
  private MouseListener getNotificationMouseListener() {
    return new MouseListener() {

      @Override
      public void mouseReleased(MouseEvent e) {
        // nothing to do
      }

      @Override
      public void mousePressed(MouseEvent e) {
        // nothing to do
      }

      @Override
      public void mouseExited(MouseEvent e) {
        ClientTabMenuPanel.this.statusLabel.setForeground(Color.BLACK);
      }

      @Override
      public void mouseEntered(MouseEvent e) {
        ClientTabMenuPanel.this.statusLabel.setForeground(FontAwesomeUtil.DRAVANIX_COLOR);
      }

      @Override
      public void mouseClicked(MouseEvent e) {
        // nothing to do
      }
    };
  }

  private MouseListener getSettingsMouseListener() {
    return new MouseListener() {

      @Override
      public void mouseReleased(MouseEvent e) {
        // nothing to do
      }

      @Override
      public void mousePressed(MouseEvent e) {
        // nothing to do
      }

      @Override
      public void mouseExited(MouseEvent e) {
        ClientTabMenuPanel.this.setSettingsHover(false);
      }

      @Override
      public void mouseEntered(MouseEvent e) {
        ClientTabMenuPanel.this.setSettingsHover(true);
      }

      @Override
      public void mouseClicked(MouseEvent e) {
        // nothing to do
      }
    };
  }

  /**
   * Clears the strip and the list but leaves tabIndex and activeTab unchanged.
   */
  public void removeAllTabs() {
    tabWrapper.removeAll();
    tabPanels.clear();
  }

  public void removeNotificationButtonMouseListener(MouseListener l) {
    notificationLabel.removeMouseListener(l);
    statusLabel.removeMouseListener(l);
  }

  public boolean removeTab(int id) {
    boolean removed = false;
    // Breaking right after the removal stops the loop from advancing over a list it has just
    // modified.
    for (ClientTabPanel p : tabPanels) {
      if (p.getId() == id) {
        tabWrapper.remove(p);
        tabPanels.remove(p);
        removed = true;
        break;
      }
    }
    return removed;
  }

  /**
   * A count of 0 uses the default-colour square and any other value uses the error colour; for
   * example, 3 shows "3" over the error-colour square. A new text icon and overlay are built on
   * each call and set on the label.
   */
  public void setNotificationCount(int count) {
    topNotificationIcon =
        new TextIcon(String.valueOf(count), LookAndFeelUtil.getLabelFont(), 16, Color.WHITE);
    if (count == 0) {
      notificationIcon =
          new OverlayIcon(baseNotificationIcon, topNotificationIcon, OVERLAY_OFFSET_LEFT,
              OVERLAY_OFFSET_TOP);
    } else {
      notificationIcon =
          new OverlayIcon(baseActiveNotificationIcon, topNotificationIcon, OVERLAY_OFFSET_LEFT,
              OVERLAY_OFFSET_TOP);
    }
    notificationLabel.setIcon(notificationIcon);
  }

  private void setSettingsHover(boolean hover) {
    if (hover) {
      settingsButton.setIcon(settingsActiveIcon);
    } else {
      settingsButton.setIcon(settingsDefaultIcon);
    }
  }

  /**
   * Before createContent the label is null, so only the stored text is kept, for use when the
   * label is built.
   */
  public void setStatusText(String statusText) {
    if (statusLabel != null) {
      this.statusLabel.setText(statusText);
    }
    this.statusText = statusText;
  }

  public void setTabActionListener(ActionListener actionListener) {
    this.tabActionListener = actionListener;
  }

  /**
   * Deactivates each tab whose id differs and makes the matching tab activeTab; if no tab matches,
   * activeTab keeps its old value. ClientPanel's subclass calls this before its own hook. The
   * debug line is logged only when a listener is set.
   */
  public void tabActivated(int id) {
    tabPanels.forEach(activeTab -> {
      if (activeTab.getId() != id) {
        activeTab.setActive(false);
      } else {
        this.activeTab = activeTab;
      }
    });

    if (tabActionListener != null) {
      ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_FIRST, EVENT_TAB_ACTIVATED);
      tabActionListener.actionPerformed(event);

      log.debug("Tab id '{}' has been activated", id);
    }
  }
}
