/*
 * Shows a pending state: a large clock icon beside a read-only message, with both footer buttons
 * hidden. Both callbacks, updateActionButton and startProgress do nothing, so Enter, Escape and
 * key releases have no effect. The constructor configures the header and a success view, with its
 * own heading, text, action label and close button, through inherited setters.
 */
package com.dravanix.client.swing.panel.dialog;

import com.dravanix.client.IClientContext;
import com.dravanix.client.Messages;
import com.dravanix.client.swing.icon.FontAwesomeUtil;
import com.dravanix.client.swing.util.ControlIdUtil;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import jiconfont.icons.font_awesome.FontAwesome;

public class RedistributionPendingDialogPanel extends AbstractBaseDialogPanel {

	public static final Dimension DESIRED_DIMENSION = new Dimension(600, 250);

	private static final long serialVersionUID = 5782654007531633023L;

	private JLabel pendingIcon;

	private JTextPane redistributionPendingText;

	public RedistributionPendingDialogPanel(final IClientContext context) {
		super(context);

		setHeaderLogo(FontAwesome.EXCHANGE);
		setHeaderText(Messages.LBL_DOWNLOAD_PENDING_HEADER);
		setCreateSuccessView(true);
		setSuccessHeading(Messages.LBL_DOWNLOAD_PENDING_FINISHED_HEADER);
		setSuccessText(Messages.LBL_DOWNLOAD_PENDING_FINISHED);
		setSuccessActionText(Messages.LBL_DOWNLOAD_START);
		setSuccessCloseText(Messages.LBL_OK);
		setShowSuccessCloseButton(true);
	}

	@Override
	protected void actionCallback() {
		// we don't need this here
	}

	@Override
	protected void cancelCallback() {
		// we don't need this here
	}

	@Override
	protected void createDialogBody(final JPanel contentPanel) {
		contentPanel.setLayout(new GridBagLayout());
		contentPanel.setName(ControlIdUtil.createControlID("PanelBody", getClass()));

		GridBagConstraints gbc = new GridBagConstraints();

		pendingIcon = new JLabel();
		FontAwesomeUtil.addIcon(pendingIcon, FontAwesome.CLOCK_O, FontAwesomeUtil.FONT_SIZE_XL);

		gbc.gridx = 0;
		// The icon spans two rows at the left with no fill, pinned to the top-left corner. The
		// text in column 1, row 0 takes all extra space (weight 10 against 0).
		gbc.gridheight = 2;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(0, 10, 10, 10);
		contentPanel.add(pendingIcon, gbc);

		redistributionPendingText = new JTextPane();
		// Not editable and transparent, so the message reads like a label on the dialog
		// background.
		redistributionPendingText.setEditable(false);
		redistributionPendingText.setOpaque(false);
		redistributionPendingText.setText(Messages.LBL_REGISTRATION_DONE_OUTSTANDING);

		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 10;
		gbc.weighty = 10;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5, 10, 10, 10);
		contentPanel.add(redistributionPendingText, gbc);

		// Both footer buttons are hidden, so the dialog offers no action of its own.
		getInternalActionButton().setVisible(false);
		getInternalCancelButton().setVisible(false);
	}

	public void startProgress() {
		// can be ignored here!
	}

	@Override
	protected void updateActionButton() {
		// can be ignored
	}

}
