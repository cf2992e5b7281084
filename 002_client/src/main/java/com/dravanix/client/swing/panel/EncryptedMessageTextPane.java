package com.dravanix.client.swing.panel;

import com.dravanix.client.ClientContextImpl;
import com.dravanix.client.Messages;
import com.dravanix.client.SecuPassException;
import com.dravanix.client.event.impl.ClientEventDeliverySuccessfullyDecrypted;
import com.dravanix.client.swing.dialog.generic.DialogFactory;
import com.dravanix.client.swing.icon.FontAwesomeUtil;
import com.dravanix.client.swing.style.ComponentStyleManager;
import com.dravanix.model.IMessage;
import com.dravanix.service.delivery.IDeliveryComposite;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import jiconfont.icons.font_awesome.FontAwesome;

import lombok.extern.log4j.Log4j2;

/**
 * Custom {@link JTextPane} that is able to display a message as long as it is not decrypted,
 * triggers decryption and finally displays the decrypted text. {@link #addEncryptedTextNotice} is
 * only executed if the message is in encrypted state
 *
 */

@Log4j2
public class EncryptedMessageTextPane extends AbstractPanel {

  private static final long serialVersionUID = -3856152636958280100L;

  /**
   * The notice has a fixed size and is re-centred by the layered pane's resize listener.
   */
  private static final int SECURITY_NOTICE_PANEL_HEIGHT = 100;
  private static final int SECURITY_NOTICE_PANEL_WIDTH = 400;

  private IMessage message;
  private int securityLevel;
  private JTextPane body;
  private JScrollPane bodyWrapper;
  private JLayeredPane layeredPane;
  private JPanel securityNoticePanel;
  private ClientContextImpl client;
  private IDeliveryComposite messageDecryptor;
  private boolean editable;
  /**
   * True once createContent sees a level of 30 or more. Any run of decryptMessage's task sets it
   * false again, including one that failed.
   */
  private boolean messageEncrypted;
  private Border border;
  private Color backgroundColor;

  /**
   * Constructor
   * 
   * @param message message that was requested for this panel
   * @param editable is this panel editable
   * @param client client used to decrypt the message
   * @param securityLevel security level of the message
   */
  public EncryptedMessageTextPane(IMessage message,
      boolean editable,
      ClientContextImpl client,
      int securityLevel) {
    this.client = client;
    this.message = message;
    this.editable = editable;
    this.securityLevel = securityLevel;

    // Created here rather than in createContent so setOpaque can reach them before content exists.
    body = new JTextPane();
    bodyWrapper = new JScrollPane(body);
    this.setLayout(new GridBagLayout());
  }

  // add a panel that blocks displaying the message and tells the user that the message is encrypted
  private void addEncryptedTextNotice() {
    // create panel
    securityNoticePanel = new JPanel(new GridBagLayout());
    // add text
    JTextPane text = new JTextPane();
    // add lock icon
    JLabel lockIcon = new JLabel();
    FontAwesomeUtil.addIcon(lockIcon, FontAwesome.LOCK, FontAwesomeUtil.FONT_SIZE_XXL);
    lockIcon.setForeground(Color.WHITE);
    lockIcon.setSize(new Dimension(48, 48));
    Border paddingLockIcon = BorderFactory.createEmptyBorder(4, 20, 2, 20);
    lockIcon.setBorder(paddingLockIcon);

    // add lock icon to panel
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0;
    gbc.weighty = 0;
    securityNoticePanel.add(lockIcon, gbc);

    // add text message to panel
    text.setText(Messages.MSG_MESSAGE_ENCRYPTED);
    text.setForeground(Color.WHITE);
    text.setEditable(false);
    text.setOpaque(false);
    // The text pane gets its own listener because presses over it do not reach the panel below. A
    // press on either starts decryption.
    text.addMouseListener(this.getSecurityNoticeMouseListener());
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1;
    gbc.weighty = 1;

    // set properties of panel
    securityNoticePanel.setBounds(0, 0, SECURITY_NOTICE_PANEL_WIDTH, SECURITY_NOTICE_PANEL_HEIGHT);
    securityNoticePanel.add(text, gbc);
    securityNoticePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    securityNoticePanel.setBackground(new Color(138, 138, 138));
    securityNoticePanel.addMouseListener(this.getSecurityNoticeMouseListener());

    // The Integer constraint puts the notice in layer 1, above the message in layer 0.
    layeredPane.add(securityNoticePanel, Integer.valueOf(1));
  }

  @Override
  protected void createContent() {

    // set default styles if not set using 'setStyles'
    if (border == null) {
      border = BorderFactory.createLineBorder(new Color(221, 221, 221), 2);
    }
    if (backgroundColor == null) {
      backgroundColor = Color.WHITE;
    }

    String messageBody = "";

    // get message everything set up, if the message is encrypted, don't display text -> only
    // placeholder
    if (securityLevel >= 30) {
      messageEncrypted = true;
    } else {
      messageBody = message.getBody();
    }

    // only display text directly if message is not encrypted
    body.setText(messageBody);
    // bring caret to the top
    body.setCaretPosition(0);

    if (!editable) {
      body.setEditable(false);
    }

    // assign style to components
    bodyWrapper.setBackground(backgroundColor);
    bodyWrapper.setViewportBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
    bodyWrapper.setBorder(border);
    bodyWrapper.setPreferredSize(new Dimension(600, 210));
    // create inner layout
    GridBagConstraints messagePaneConstraints = new GridBagConstraints();
    messagePaneConstraints.gridx = 0;
    messagePaneConstraints.gridy = 0;
    messagePaneConstraints.gridwidth = 1;
    messagePaneConstraints.gridheight = 1;
    messagePaneConstraints.fill = GridBagConstraints.BOTH;
    messagePaneConstraints.weightx = 1;
    messagePaneConstraints.weighty = 1;
    messagePaneConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
    messagePaneConstraints.insets = new Insets(0, 0, 0, 0);
    // use layered panel to overlay panels
    layeredPane = new JLayeredPane();

    // JLayeredPane has no layout manager, so children have no size until this listener sets their
    // bounds on resize.
    layeredPane.addComponentListener(getLayeredPaneComponentListener());
    // The int overload is a position index, not a layer, so the wrapper stays in the default layer
    // 0.
    layeredPane.add(bodyWrapper, 0);
    if (securityLevel >= 30) {
      this.addEncryptedTextNotice();
    }
    this.add(layeredPane, messagePaneConstraints);
    ComponentStyleManager.getInstance().applyStyles(this);
  }

  /**
   * Will trigger decryption of message and displaying the message, should only be executed once a
   * user knows about encryption status of the message.
   */

  public void decryptMessage() {
    // Decryption and the UI changes run later on the event dispatch thread, so this returns before
    // the text is shown.
    SwingUtilities.invokeLater(() -> {
      // decrypt only if the message is encrypted
      if (securityLevel >= 30) {
        try {
          // If this returns false, the notice stays, the text is unchanged and no event is
          // published.
          if (decryptAndAssignPrivateKeyToClient(client)) {
            messageDecryptor = client.getServiceInstance(IDeliveryComposite.class);
            String messageBodyCleartext = messageDecryptor.decryptMessage(message);
            // only display text if the message was decrypted successfully
            body.setText(messageBodyCleartext);
            body.setCaretPosition(0);
            // remove encryption notice
            removeEncryptedTextNotice();
            // notify all listeners that the message was successfully decrypted
            client.getPublisher()
                .publish(new ClientEventDeliverySuccessfullyDecrypted(message.getUuid()));
          }
        } catch (SecuPassException e) {
          log.warn("Error during decryption of message", e);
          // The notice is left in place after the error dialog, so another press can retry.
          DialogFactory.errorMessage(Messages.MSG_ENCRYPTED_NO_ACCESS_TITLE,
              Messages.MSG_ENCRYPTED_NO_ACCESS_MESSAGE);
        }
      }
      // set decryption status of message
      messageEncrypted = false;
    });
  }

  @Override
  public void destroy() {}

  public JTextPane getInternalBody() {
    return body;
  }

  private ComponentListener getLayeredPaneComponentListener() {
    ComponentListener componentListener = new ComponentListener() {
      @Override
      public void componentHidden(ComponentEvent e) {}

      @Override
      public void componentMoved(ComponentEvent e) {}

      @Override
      public void componentResized(ComponentEvent e) {
        Component layeredPane = e.getComponent();
        int layeredPaneWidth = layeredPane.getWidth();
        int layeredPaneHeight = layeredPane.getHeight();

        // Ensure the scroll pane fills the entire layered pane
        bodyWrapper.setBounds(0, 0, layeredPaneWidth, layeredPaneHeight);

        // Center the security notice panel using actual layered pane size
        int panelBX = (layeredPaneWidth / 2) - (SECURITY_NOTICE_PANEL_WIDTH / 2);
        int panelBY = (layeredPaneHeight / 2) - (SECURITY_NOTICE_PANEL_HEIGHT / 2);

        // Null when the message was never encrypted, since the notice is only created for levels
        // of 30 or more.
        if (securityNoticePanel != null) {
          securityNoticePanel.setBounds(panelBX, panelBY, SECURITY_NOTICE_PANEL_WIDTH,
              SECURITY_NOTICE_PANEL_HEIGHT);
        }
      }

      @Override
      public void componentShown(ComponentEvent e) {}
    };

    return componentListener;
  }

  private MouseListener getSecurityNoticeMouseListener() {
    MouseListener mouseListener = new MouseListener() {

      @Override
      public void mouseClicked(MouseEvent e) {}

      @Override
      public void mouseEntered(MouseEvent e) {}

      @Override
      public void mouseExited(MouseEvent e) {}

      @Override
      public void mousePressed(MouseEvent e) {
        // trigger decryption of the message on a mouse press -> provide user awareness of the
        // action
        decryptMessage();
      }

      @Override
      public void mouseReleased(MouseEvent e) {}
    };

    return mouseListener;
  }

  public String getText() {
    return body.getText();
  }

  /**
   * Used to establish if the message is still encrypted
   * 
   * @return returns true if the message is encrypted and decryption has not been triggered yet
   */
  public boolean isMessageEncrypted() {
    return this.messageEncrypted;
  }

  private void removeEncryptedTextNotice() {
    layeredPane.remove(securityNoticePanel);
    repaint();
  }

  public void setMessage(IMessage message) {
    this.message = message;
  }

  /**
   * overrides opaque setting of all relevant sub-components
   * 
   * @param isOpaque set opaque mode
   */
  @Override
  public void setOpaque(boolean isOpaque) {
    super.setOpaque(isOpaque);
    // The null checks cover calls made before the constructor has assigned body and bodyWrapper.
    if (body != null) {
      body.setOpaque(isOpaque);
    }
    if (bodyWrapper != null) {
      bodyWrapper.setOpaque(isOpaque);
      bodyWrapper.getViewport().setOpaque(isOpaque);
    }
  }

  /**
   * Set the border and background color for this {@link EncryptedMessageTextPane} and its sub
   * components
   * 
   * @param border the border used for {@link #bodyWrapper}
   * @param backgroundColor background color of {@link #bodyWrapper}
   */
  public void setStyles(Border border, Color backgroundColor) {
    this.border = border;
    this.backgroundColor = backgroundColor;
  }
}
