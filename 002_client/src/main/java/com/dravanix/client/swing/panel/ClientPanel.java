/*
 * Main client window body: a tab bar above a card area of content panels, with a notification
 * overlay floating over them. A JLayeredPane holds the content at layer 0 and the scrollable
 * notification list at layer 1. The layered pane lays out nothing itself, so updateBounds sizes
 * both layers on every resize or show. The tab menu reports each activation through an action
 * listener, which flips the card area to the panel registered under the same id. Adding a
 * notification raises the tab menu's badge count and opens the overlay; after a one-second pin the
 * overlay hides again if the count is zero and the pointer is not over it.
 */
package com.dravanix.client.swing.panel;

import com.dravanix.client.Messages;
import com.dravanix.client.swing.icon.FontAwesomeUtil;
import com.dravanix.client.swing.util.ClientContentPanelBean;
import com.dravanix.client.swing.util.ControlIdUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import lombok.extern.log4j.Log4j2;

@Log4j2
public class ClientPanel extends AbstractPanel {

  private static final long serialVersionUID = 5186390166091161010L;

  /**
   * Fixed overlay width in pixels; updateBounds also limits how far right the overlay may start,
   * so that this width fits inside the layered pane.
   */
  private static final int NOTIFICATION_WIDTH = 400;

  /**
   * Upper bound for the overlay height; a shorter window shrinks it to the space below the status
   * label.
   */
  private static final int NOTIFICATION_MAX_HEIGHT = 200;

  /**
   * How far left of the status label the overlay starts, unless the pane's right edge forces it
   * further left.
   */
  private static final int NOTIFICATION_LEFT_OFFSET = 100;

  /**
   * Milliseconds the overlay stays pinned after a notification arrives, before the auto-hide check
   * runs.
   */
  private static final int NOTIFICATION_PIN_DURATION = 1000;

  private JLayeredPane layeredPane;
  private JPanel contentPanel;
  private ClientTabMenuPanel tabMenu;
  /**
   * Every bean added, in insertion order; updateContent searches it by id.
   */
  private transient List<ClientContentPanelBean> content;
  private JPanel notificationPanel;
  private JScrollPane notificationScrollPane;
  /**
   * Set on the first toggle, so the overlay gets positioned even if no resize event has fired yet.
   */
  private boolean notificationPositionInitialized;

  /**
   * Number of notification cards currently shown; it is copied into the tab menu badge on each add
   * and remove.
   */
  private int notificationCount = 0;

  /**
   * GridBag row for the next notification card; row 0 holds the hide label, so cards start at row
   * 1.
   */
  private int notificationPanelYOffset = 1;
  private JPanel contentArea;
  /**
   * Kept so that text set before createContent can be passed to the tab menu once it exists.
   */
  private String statusText;

  public ClientPanel() {
    this.content = new LinkedList<>();
  }

  /**
   * Requires createContent to have run first, because the tab menu and card area are built there.
   * The card key is the id as a string, the same key the tab listener uses to show it.
   */
  public void addContent(ClientContentPanelBean contentPanel) {
    content.add(contentPanel);
    tabMenu.addTab(contentPanel.getId(), contentPanel.getIcon(), contentPanel.getTitle());
    contentArea.add(contentPanel.getPanel(), String.valueOf(contentPanel.getId()));
  }

  public void addNotification(JPanel notificationPanel) {
    this.notificationCount++;
    this.tabMenu.setNotificationCount(notificationCount);

    GridBagConstraints constraints = new GridBagConstraints();
    // Only the first card gets a top inset, which spaces it from the hide label; each later card
    // relies on the bottom inset of the card above.
    if (this.notificationPanelYOffset == 1) {
      constraints.insets = new Insets(10, 10, 10, 10);
    } else {
      constraints.insets = new Insets(0, 10, 10, 10);
    }
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.gridx = 0;
    constraints.gridy = notificationPanelYOffset;
    constraints.weightx = 100.0D;
    constraints.weighty = 0.0D;
    constraints.anchor = GridBagConstraints.NORTHWEST;

    this.notificationPanelYOffset++;
    this.notificationPanel.add(notificationPanel, constraints);

    // The overlay is opened when a notification arrives; only the delayed check below, or the
    // user, closes it again.
    if (!notificationScrollPane.isVisible()) {
      this.toggleNotificationPanel();
    }

    // The wait runs off the event thread so the UI keeps painting. The check itself runs on the
    // event thread, and the worker blocks until it finishes.
    new SwingWorker<Object, Object>() {

      @Override
      protected Object doInBackground() throws Exception {
        try {
          Thread.sleep(NOTIFICATION_PIN_DURATION);
        } catch (InterruptedException e) {
          log.error("Sleep interrupted", e);
          Thread.currentThread().interrupt();
        }
        SwingUtilities.invokeAndWait(ClientPanel.this::checkNotificationMenuHide);
        return null;
      }
    }.execute();
  }

  /**
   * Hides the overlay only when it is open and no notifications remain. getMousePosition is null
   * when the pointer is outside this panel, which counts as not hovering. The comparisons are
   * strict, so a pointer exactly on the border also lets the overlay hide.
   */
  private void checkNotificationMenuHide() {
    if (notificationScrollPane.isVisible() && notificationCount == 0) {
      Point mousePosition = getMousePosition();
      Rectangle bounds = notificationScrollPane.getBounds();
      if (mousePosition != null) {
        try {
          if (mousePosition.x > bounds.x && (mousePosition.x < bounds.x + bounds.width)
              && mousePosition.y > bounds.y && (mousePosition.y < bounds.y + bounds.height)) {
            return;
          }
        } catch (Exception e) {
          log.error("Error during checking for status of notification menu", e);
        }
      }
      // The overlay is known to be visible at this point, so the toggle closes it.
      toggleNotificationPanel();
    }
  }

  @Override
  protected void createContent() {
    // This panel holds a single card, the layered pane, which fills it.
    setLayout(new CardLayout());

    contentPanel = new JPanel(new BorderLayout());
    contentPanel.setName(ControlIdUtil.createControlID("PanelControl", getClass()));

    tabMenu = new ClientTabMenuPanel() {

      private static final long serialVersionUID = -1764117778310104540L;

      @Override
      public void tabActivated(int id) {
        super.tabActivated(id);
        ClientPanel.this.tabActivated(id);
      }
    };
    tabMenu.setTabActionListener(createTabListener());
    tabMenu.setStatusText(this.statusText);
    tabMenu.create();
    tabMenu.addNotificationButtonMouseListener(createNotificationMouseListener());
    contentPanel.add(tabMenu, BorderLayout.NORTH);

    contentArea = new JPanel();
    contentArea.setName(ControlIdUtil.createControlID("ContentArea", getClass()));
    contentArea.setLayout(new CardLayout());
    contentPanel.add(contentArea, BorderLayout.CENTER);
    // Any click on the content area closes an open overlay directly, without going through the
    // toggle.
    contentPanel.addMouseListener(new MouseListener() {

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
        // nothing to do
      }

      @Override
      public void mouseEntered(MouseEvent e) {
        // nothing to do
      }

      @Override
      public void mouseClicked(MouseEvent e) {
        if (notificationScrollPane.isVisible()) {
          notificationScrollPane.setVisible(false);
        }
      }
    });
    content.forEach(this::addContent);

    layeredPane = new JLayeredPane();
    // Layer 0 sits beneath the overlay, which is added at layer 1 at the end of this method.
    layeredPane.add(contentPanel, Integer.valueOf(0));
    // A layered pane has no layout manager, so this listener is what gives both layers their
    // bounds.
    layeredPane.addComponentListener(createLayeredComponentListener());
    add(layeredPane, "");

    notificationPanel = new JPanel(new GridBagLayout());
    notificationPanel.setName(ControlIdUtil.createControlID("PanelNotification", getClass()));

    JLabel labelHideMenu = new JLabel(Messages.LBL_NOTIFICATION_MENU_HIDE);
    labelHideMenu.setHorizontalAlignment(SwingConstants.RIGHT);
    labelHideMenu.setPreferredSize(new Dimension(300, 30));
    labelHideMenu.setForeground(FontAwesomeUtil.DEFAULT_COLOR);
    labelHideMenu.addMouseListener(new MouseListener() {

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
        // nothing to do
      }

      @Override
      public void mouseEntered(MouseEvent e) {
        // nothing to do
      }

      @Override
      public void mouseClicked(MouseEvent e) {
        ClientPanel.this.toggleNotificationPanel();
      }
    });

    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.weightx = 500.0D;
    constraints.weighty = 0.0D;
    notificationPanel.add(labelHideMenu, constraints);

    constraints = new GridBagConstraints();
    constraints.gridx = 0;
    // Placed far down at row 100 with all the vertical weight, this spacer takes the leftover
    // height and keeps the cards packed at the top.
    constraints.weighty = 500.0D;
    constraints.anchor = GridBagConstraints.SOUTH;
    constraints.gridy = 100;
    JPanel spacer = new JPanel();
    notificationPanel.add(spacer, constraints);

    notificationScrollPane = new JScrollPane(notificationPanel);
    // Starts hidden; addNotification and the toggle open it.
    notificationScrollPane.setVisible(false);

    layeredPane.add(notificationScrollPane, Integer.valueOf(1));
  }

  private ComponentListener createLayeredComponentListener() {
    return new ComponentListener() {

      @Override
      public void componentShown(ComponentEvent e) {
        // Showing the pane recomputes bounds the same way a resize does.
        componentResized(e);
      }

      @Override
      public void componentResized(ComponentEvent e) {
        Component source = e.getComponent();
        ClientPanel.this.updateBounds((JLayeredPane) source);
      }

      @Override
      public void componentMoved(ComponentEvent e) {
        // nothing to do
      }

      @Override
      public void componentHidden(ComponentEvent e) {
        // nothing to do
      }
    };
  }

  private MouseListener createNotificationMouseListener() {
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
        // nothing to do
      }

      @Override
      public void mouseEntered(MouseEvent e) {
        // nothing to do
      }

      @Override
      public void mouseClicked(MouseEvent e) {
        ClientPanel.this.toggleNotificationPanel();
      }
    };
  }

  private ActionListener createTabListener() {
    return event -> {
      // Other commands are ignored. The card key matches the one addContent registered, so tab id
      // 3 shows card "3".
      if (event.getActionCommand().equals(ClientTabMenuPanel.EVENT_TAB_ACTIVATED)) {
        int id = ClientPanel.this.tabMenu.getActiveTab().getId();
        CardLayout layout = (CardLayout) contentArea.getLayout();
        layout.show(contentArea, String.valueOf(id));
      }
    };
  }

  @Override
  public void destroy() {
    // nothing to do
  }

  public ClientTabPanel findTab(int id) {
    return tabMenu.findTab(id);
  }

  public ClientTabPanel getActiveTab() {
    return tabMenu.getActiveTab();
  }

  public void setActiveTab(int id) {
    tabMenu.setActiveTab(id);
  }

  public List<ClientContentPanelBean> getContentBeans() {
    return content;
  }

  public JLabel getInternalSettingsButton() {
    return tabMenu.getInternalSettingsButton();
  }

  public void hideTabMenu() {
    tabMenu.setVisible(false);
  }

  public void removeAllTabs() {
    tabMenu.removeAllTabs();
  }

  /**
   * The next-row offset goes back to the first row once no notifications remain, and remaining
   * notifications keep their rows. Removing the last one hides the overlay right away, with no pin
   * delay, unless the pointer is over it.
   */
  public void removeNotification(JPanel notificationPanel) {
    notificationCount--;
    if (notificationCount == 0) {
      notificationPanelYOffset = 1;
    }
    tabMenu.setNotificationCount(notificationCount);
    this.notificationPanel.remove(notificationPanel);
    this.notificationPanel.repaint();

    checkNotificationMenuHide();
  }

  public boolean removeTab(int id) {
    return tabMenu.removeTab(id);
  }

  /**
   * Before createContent the tab menu is null, so the text is only stored and is applied when the
   * menu is built.
   */
  public void setStatusText(String statusText) {
    this.statusText = statusText;
    if (tabMenu != null) {
      tabMenu.setStatusText(statusText);
    }
  }

  /**
   * Called after the tab menu has handled an activation, with the id of the activated tab.
   */
  protected void tabActivated(int id) {
    // hook for subclasses
  }

  /**
   * The first toggle forces a bounds pass, so the overlay does not appear with empty default
   * bounds.
   */
  private void toggleNotificationPanel() {
    if (!notificationPositionInitialized) {
      notificationPositionInitialized = true;
      this.updateBounds(layeredPane);
    }
    this.notificationScrollPane.setVisible(!notificationScrollPane.isVisible());
  }

  /**
   * Places the overlay just under the status label and stretches the content layer over the whole
   * pane. Example: a status label at x 600, y 10, height 20 in a 900 by 700 pane gives nx =
   * min(500, 500) = 500, ny = 10 + 20 + 13 = 43 and nh = min(657, 200) = 200; in a pane 150 high,
   * nh becomes 107.
   */
  private void updateBounds(JLayeredPane layeredPane) {
    int layeredWidth = layeredPane.getWidth();
    int layeredHeight = layeredPane.getHeight();

    // Update notification bounds
    JLabel status = tabMenu.getInternalStatusLabel();

    Point statusLocation = status.getLocation();
    int statusHeight = status.getHeight();

    int nx = Math.min(statusLocation.x - NOTIFICATION_LEFT_OFFSET, layeredWidth - NOTIFICATION_WIDTH);
    int ny = statusLocation.y + statusHeight + 13;

    int nh = Math.min(layeredHeight - ny, NOTIFICATION_MAX_HEIGHT);
    int nw = NOTIFICATION_WIDTH;

    // The width is held at the overlay width so cards fit it; the height may grow to the pane
    // height and scroll.
    notificationPanel.setMinimumSize(new Dimension(nw, 1));
    notificationPanel.setMaximumSize(new Dimension(nw, layeredHeight));
    notificationScrollPane.setBounds(nx, ny, nw, nh);

    // The content fills the whole pane, and revalidate lays out the tab bar and card area inside
    // the new size.
    contentPanel.setBounds(0, 0, layeredWidth, layeredHeight);
    contentPanel.revalidate();
    contentPanel.repaint();
  }

  /**
   * Swaps in a new card for the bean with the same id, keeping its card key, and returns false
   * when no bean matches. Whether that tab was the active one is read before the swap, so it can
   * be marked active again afterwards.
   */
  public boolean updateContent(ClientContentPanelBean cPanel) {
    boolean updated = false;
    for (ClientContentPanelBean contentBean : content) {
      if (contentBean.getId() == cPanel.getId()) {
        boolean isCurrentTab = false;
        if (contentBean.getId() == tabMenu.getActiveTab().getId()) {
          isCurrentTab = true;
        }

        contentArea.remove(contentBean.getPanel());
        contentArea.add(cPanel.getPanel(), String.valueOf(cPanel.getId()));
        updated = true;

        if (isCurrentTab) {
          setActiveTab(cPanel.getId());
        }
        // Ids are treated as unique, so the first match ends the search.
        break;
      }
    }
    return updated;
  }
}
