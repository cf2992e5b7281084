/*
 * Base for dialog-style body panels. It builds a dialog area with an optional footer holding an
 * action button and a cancel button, and routes clicks and keys to abstract callbacks.
 * createBodyContent first lets the subclass fill the dialog area through createDialogBody, then
 * adds the footer if showFooterPanel is set, and finally places the dialog area and applies
 * styles. Both buttons and one shared key listener are created in the constructor, so subclasses
 * can relabel or hide the buttons while they build their body. The two enable flags are read on
 * every key event, so they can be toggled at any time.
 */
package com.dravanix.client.swing.panel.dialog;

import com.dravanix.client.IClientContext;
import com.dravanix.client.Messages;
import com.dravanix.client.swing.panel.AbstractBodyPanel;
import com.dravanix.client.swing.style.ComponentStyleManager;
import com.dravanix.client.swing.util.ControlIdUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Base class for dialog panels
 */
public abstract class AbstractBaseDialogPanel extends AbstractBodyPanel {

	private static final long serialVersionUID = -1289853280565277240L;

	/**
	 * Fetched in each constructor and used once the body is assembled to style the whole panel.
	 */
	private ComponentStyleManager styleManager;

	private JButton actionButton;

	private JPanel bottomSpacer;

	private JButton cancelButton;

	private JPanel dialogPanel;

	private JPanel footerPanel;

	/**
	 * Read only when createFooterPanel runs, so setFooterPanelInsets takes effect only if it is
	 * called before that. The default leaves 5 px above the footer.
	 */
	private Insets footerPanelInsets;

	private KeyListener myKeyListener;

	/**
	 * Master switch for the key listener: when false, Enter, Escape and key releases are all
	 * ignored.
	 */
	private boolean enableKeyListener;

	/**
	 * When false, key releases stop calling updateActionButton. It matters only while
	 * enableKeyListener is true.
	 */
	private boolean enableActionButtonUpdate;

	/**
	 * Checked once in createBodyContent. Changing it afterwards does not add or remove a footer
	 * that is already built.
	 */
	private boolean showFooterPanel;

	public AbstractBaseDialogPanel() {
		styleManager = ComponentStyleManager.getInstance();
		// createBodyContent relies on the buttons, panels and listener created here, so it must
		// not run before this call.
		initDialogPanel();
	}

	public AbstractBaseDialogPanel(IClientContext clientContext) {
		super(clientContext);
		styleManager = ComponentStyleManager.getInstance();
		// Same setup as the no-argument constructor, after the context has been handed to
		// AbstractBodyPanel.
		initDialogPanel();
	}

	/**
	 * Callback that is executed when user clicked OK-button
	 */
	protected abstract void actionCallback();

	/**
	 * Callback that is executed when user clicked Cancel-button
	 */
	protected abstract void cancelCallback();

	/**
	 * Creates the body of the dialog panel
	 */
	@Override
	protected void createBodyContent(JPanel bodyPanel) {
		// The subclass body is built before the footer is laid out, so any text or visibility a
		// subclass sets on the buttons is already in place.
		createDialogBody(dialogPanel);
		bodyPanel.setName(ControlIdUtil.createControlID("PanelBody", getClass()));

		if (showFooterPanel) {
			createFooterPanel(bodyPanel);
		}

		// Row 1 with weight 100 in both directions, so the dialog area absorbs all spare space
		// while the footer in row 3 keeps its own height.
		GridBagConstraints dialogGbc = new GridBagConstraints();
		dialogGbc.gridx = 0;
		dialogGbc.gridy = 1;
		dialogGbc.weightx = 100.0;
		dialogGbc.weighty = 100.0;
		dialogGbc.fill = GridBagConstraints.BOTH;
		bodyPanel.add(dialogPanel, dialogGbc);
		// Called last, after the dialog area and the footer have both been added.
		styleManager.applyStyles(this);
	}

	/**
	 * Creates the dialog part of the dialog panel
	 * @param contentPanel the panel representing the dialog panel
	 */
	protected abstract void createDialogBody(JPanel contentPanel);

	/**
	 * Wires both buttons to the callbacks and the shared key listener. It then lays out the footer
	 * as one row: a stretching spacer in column 0, the action button in column 1 and the cancel
	 * button in column 2.
	 */
	protected void createFooterPanel(JPanel bodyPanel) {
		actionButton.setActionCommand("OK");
		actionButton.setFocusable(true);
		actionButton.setToolTipText(Messages.LBL_OK);
		actionButton.addActionListener(e -> actionCallback());
		actionButton.addKeyListener(myKeyListener);

		cancelButton.setActionCommand("Cancel");
		cancelButton.setToolTipText(Messages.LBL_CANCEL);
		cancelButton.setFocusable(true);
		cancelButton.addActionListener(e -> cancelCallback());
		cancelButton.addKeyListener(myKeyListener);

		GridBagConstraints footerGbc = new GridBagConstraints();
		footerGbc.gridx = 0;
		footerGbc.gridy = 3;
		footerGbc.fill = GridBagConstraints.HORIZONTAL;
		footerGbc.weightx = 1;
		footerGbc.weighty = 0;
		footerGbc.anchor = GridBagConstraints.SOUTHEAST;
		footerGbc.insets = footerPanelInsets;
		// The footer spans the full width (weightx 1) but gets no extra height (weighty 0), so it
		// stays below the dialog area.
		bodyPanel.add(footerPanel, footerGbc);

		GridBagConstraints bottomSpacerGbc = new GridBagConstraints();
		bottomSpacerGbc.gridx = 0;
		bottomSpacerGbc.gridy = 0;
		bottomSpacerGbc.fill = GridBagConstraints.HORIZONTAL;
		// The spacer takes all horizontal slack (weight 100 against 0 for both buttons), which
		// pushes the buttons to the right edge.
		bottomSpacerGbc.weightx = 100.0;
		bottomSpacerGbc.weighty = 0;
		footerPanel.add(bottomSpacer, bottomSpacerGbc);

		GridBagConstraints actionButtonGbc = new GridBagConstraints();
		actionButtonGbc.gridx = 1;
		actionButtonGbc.gridy = 0;
		actionButtonGbc.gridwidth = 1;
		actionButtonGbc.gridheight = 1;
		actionButtonGbc.fill = GridBagConstraints.VERTICAL;
		actionButtonGbc.weightx = 0;
		actionButtonGbc.weighty = 1;
		actionButtonGbc.anchor = GridBagConstraints.EAST;
		actionButtonGbc.insets = new Insets(0, 0, 0, 0);
		footerPanel.add(actionButton, actionButtonGbc);

		GridBagConstraints cancelButtonGbc = new GridBagConstraints();
		cancelButtonGbc.gridx = 2;
		cancelButtonGbc.gridy = 0;
		cancelButtonGbc.gridwidth = 1;
		cancelButtonGbc.gridheight = 1;
		cancelButtonGbc.fill = GridBagConstraints.VERTICAL;
		cancelButtonGbc.weightx = 0;
		cancelButtonGbc.weighty = 0;
		cancelButtonGbc.anchor = GridBagConstraints.EAST;
		// The 5 px left inset keeps a gap between the action button and the cancel button.
		cancelButtonGbc.insets = new Insets(0, 5, 0, 0);
		footerPanel.add(cancelButton, cancelButtonGbc);
	}

	@Override
	public void destroy() {
		// nothing to do here
	}

	/**
	 * @return the internal OK button
	 */
	public JButton getInternalActionButton() {
		return actionButton;
	}

	/**
	 * @return the internal bottom space panel
	 */
	public JPanel getInternalBottomSpacer() {
		return bottomSpacer;
	}

	/**
	 * @return the internal cancel button
	 */
	public JButton getInternalCancelButton() {
		return cancelButton;
	}

	/**
	 * @return the internal key listener
	 */
	public KeyListener getInternalKeyListener() {
		// This is the same instance attached to both footer buttons. Attaching it to another
		// component gives that component the same Enter and Escape handling and the same update
		// calls.
		return myKeyListener;
	}

	protected ComponentStyleManager getStyleManager() {
		return styleManager;
	}

	private void initDialogPanel() {
		// Initial labels. The subclasses replace them or hide the buttons in createDialogBody.
		actionButton = new JButton("OKText");
		actionButton.setName(ControlIdUtil.createControlID("ActionButton", getClass()));

		cancelButton = new JButton("CancelText");
		cancelButton.setName(ControlIdUtil.createControlID("CancelButton", getClass()));

		dialogPanel = new JPanel(new GridBagLayout());
		dialogPanel.setName(ControlIdUtil.createControlID("PanelDialog", getClass()));

		bottomSpacer = new JPanel();
		footerPanel = new JPanel(new GridBagLayout());
		footerPanel.setName(ControlIdUtil.createControlID("PanelFooter", getClass()));

		footerPanelInsets = new Insets(5, 0, 0, 0);
		showFooterPanel = true;
		enableKeyListener = true;
		enableActionButtonUpdate = true;
		myKeyListener = initKeyListener();
	}

	private KeyListener initKeyListener() {
		return new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (enableKeyListener) {
					// Enter runs cancelCallback only while the cancel button has focus, and
					// actionCallback otherwise, for example while the action button or another
					// component carrying this listener has focus. Escape always runs
					// cancelCallback.
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						if (cancelButton.isFocusOwner()) {
							cancelCallback();
						} else {
							actionCallback();
						}
					} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
						cancelCallback();
					}
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
				// Each key release lets the subclass re-evaluate the action button, for example
				// after typing into a field that carries this listener.
				if (enableKeyListener && enableActionButtonUpdate) {
					updateActionButton();
				}
			}

			@Override
			public void keyTyped(KeyEvent e) {
				// nothing to do here
			}
		};
	}

	public boolean isShowFooterPanel() {
		return showFooterPanel;
	}

	public void setEnableActionButtonUpdate(boolean enableActionButtonUpdate) {
		this.enableActionButtonUpdate = enableActionButtonUpdate;
	}

	public void setEnableKeyListener(boolean enableKeyListener) {
		this.enableKeyListener = enableKeyListener;
	}

	public void setFooterPanelInsets(Insets footerPanelInsets) {
		this.footerPanelInsets = footerPanelInsets;
	}

	public void setShowFooterPanel(boolean showFooterPanel) {
		this.showFooterPanel = showFooterPanel;
	}

	/**
	 * Hook run on key releases while both flags are on. Subclasses use it to adjust the action
	 * button.
	 */
	protected abstract void updateActionButton();

}
