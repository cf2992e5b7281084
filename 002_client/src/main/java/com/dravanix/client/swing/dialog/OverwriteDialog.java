/*
 * Base for a modal prompt that asks whether an existing element should be overwritten. The
 * constructor stores the title, the body format text, the button labels and a shortened element
 * name. createDialogBody then builds the question, a repeat-for-all checkbox and, when enabled, a
 * cancel-transfer button, and relabels the base OK and cancel buttons as yes and no. After the
 * dialog closes, callers read the outcome through isYesClicked, isNoClicked,
 * isCancelTransferClicked and isRememberAction.
 */
package com.dravanix.client.swing.dialog;

import com.dravanix.client.Messages;
import com.dravanix.client.swing.util.ControlIdUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jiconfont.icons.font_awesome.FontAwesome;

public abstract class OverwriteDialog extends AbstractBaseDialog {
	
	/**
	 * Names longer than this are cut and marked with an ellipsis.
	 */
	private static final int MAX_ELEMENT_NAME_LENGTH = 25;

	private static final long serialVersionUID = -960459581008448614L;
	
	/**
	 * Final and set in the constructor, so whether the cancel-transfer button appears is fixed for
	 * each instance.
	 */
	private final boolean showCancelTransferButton;
	private String elementName;
	
	private JCheckBox chkDoActionForAll;
	/**
	 * Set only by the cancel-transfer button, apart from the yes and no results.
	 */
	private boolean cancelTransferClicked = false;

	// Messages
	private String bodyTextMessage;
	private String repeatActionMessage;
	private String yesButtonMessage;
	private String noButtonMessage;
	private String cancelTransferMessage;
	

	
	public OverwriteDialog(String title, String bodyText, String cancelTransferText, String elementName,
			boolean showCancelTransferButton) {
		this.showCancelTransferButton = showCancelTransferButton;
		
		setTitleText(title);
		
		getDialogPanel().setHeaderLogo(FontAwesome.FILES_O);
		getDialogPanel().setHeaderText(title);
		
		setElementName(elementName);

		setBounds(100, 100, 550, 270);
		
		setResizable(false);

		setBodyTextMessage(bodyText);
		setCancelTransferMessage(cancelTransferText);
		
		setRepeatActionMessage(Messages.LBL_REPEAT_ACTION);
		setYesButtonMessage(Messages.LBL_YES);
		setNoButtonMessage(Messages.LBL_NO);
	}
	
	
	@Override
	public void createDialogBody(JPanel panel) {
		this.setShowFooterPanel(true);
		
		// bodyTextMessage is a format string: the shortened name appears only where it holds a
		// specifier such as %s, and extra arguments are ignored.
		String message = String.format(bodyTextMessage, elementName);
		
		JPanel dialogBodyPanel = new JPanel();
		dialogBodyPanel.setName(ControlIdUtil.createControlID("PanelDialogBody", getClass()));
		dialogBodyPanel.setLayout(new GridBagLayout());
		panel.add(dialogBodyPanel);
		
		// Textnachricht
		JLabel lblQuestion = new JLabel(message);
		GridBagConstraints gbcLblQuestion = new GridBagConstraints();
		gbcLblQuestion.gridx = 0;
		gbcLblQuestion.gridy = 0;
		gbcLblQuestion.gridwidth = 4;
		gbcLblQuestion.gridheight = 1;
		gbcLblQuestion.fill = GridBagConstraints.BOTH;
		gbcLblQuestion.weightx = 0;
		gbcLblQuestion.weighty = 0;
		gbcLblQuestion.insets = new Insets(10, 20, 20, 20);
		dialogBodyPanel.add(lblQuestion, gbcLblQuestion);
		
		// repeat action checkbox
		chkDoActionForAll = new JCheckBox(repeatActionMessage);
		chkDoActionForAll.addKeyListener(this.getKeyListener());
		GridBagConstraints gbcChkbxForAll = new GridBagConstraints();
		gbcChkbxForAll.gridx = 0;
		gbcChkbxForAll.gridy = 1;
		gbcChkbxForAll.gridwidth = 4;
		gbcChkbxForAll.gridheight = 1;
		gbcChkbxForAll.fill = GridBagConstraints.BOTH;
		gbcChkbxForAll.weightx = 0;
		gbcChkbxForAll.weighty = 0;
		gbcChkbxForAll.insets = new Insets(5, 20, 5, 20);
		dialogBodyPanel.add(chkDoActionForAll, gbcChkbxForAll);
		
		
		// Buttons
		JButton btnYes = this.getBtnOkButton();
		btnYes.setText(yesButtonMessage);
		btnYes.setName(ControlIdUtil.createControlID("ButtonYes", getClass()));
		
		JButton btnNo = this.getBtnCancelButton();
		btnNo.setText(noButtonMessage);
		btnNo.setName(ControlIdUtil.createControlID("ButtonNo", getClass()));
		
		
		if (showCancelTransferButton) {
			// Cancel button
			JButton btnCancelTransfer = new JButton(cancelTransferMessage);
			btnCancelTransfer.setName(ControlIdUtil.createControlID("ButtonCancelTransfer", getClass()));
			btnCancelTransfer.addKeyListener(this.getKeyListener());
			GridBagConstraints gbcBtnCancelTransfer = new GridBagConstraints();
			gbcBtnCancelTransfer.gridx = 0;
			// Row and column 0 in the bottom spacer's own GridBagLayout, anchored to its east
			// edge.
			gbcBtnCancelTransfer.gridy = 0;
			gbcBtnCancelTransfer.gridwidth = 1;
			gbcBtnCancelTransfer.gridheight = 1;
			gbcBtnCancelTransfer.weightx = 0;
			gbcBtnCancelTransfer.weighty = 0;
			gbcBtnCancelTransfer.insets = new Insets(0, 0, 0, 0);
			gbcBtnCancelTransfer.anchor = GridBagConstraints.EAST;
			
			JPanel bottomSpacer = this.getBottomSpacer();
			bottomSpacer.setName(ControlIdUtil.createControlID("BottomSpacer", getClass()));
			bottomSpacer.setLayout(new GridBagLayout());
			bottomSpacer.add(btnCancelTransfer, gbcBtnCancelTransfer);
			btnCancelTransfer.addActionListener(e -> {
				// Sets the flag and disposes directly, without going through the yes or no path.
				cancelTransferClicked = true;
				this.dispose();
			});
		}		
	}
	
	public boolean isCancelTransferClicked() {
		return cancelTransferClicked;
	}

	public boolean isNoClicked() {
		return this.isCanceled();
	}

	public boolean isRememberAction() {
		// chkDoActionForAll exists only after createDialogBody has run, so this must not be called
		// earlier.
		return chkDoActionForAll.isSelected();
	}
	
	public boolean isYesClicked() {
		return this.isOkClicked();
	}
	
	protected void setBodyTextMessage(String bodyTextMessage) {
		this.bodyTextMessage = bodyTextMessage;
	}

	protected void setCancelTransferMessage(String cancelTransferMessage) {
		this.cancelTransferMessage = cancelTransferMessage;
	}

	public void setElementName(String elementName) {
		// A null name throws here. For example, a 30-character name keeps its first 25 characters
		// plus "...", 28 in total, while a name of exactly 25 characters is kept whole.
		if (elementName.length() > MAX_ELEMENT_NAME_LENGTH) {
			this.elementName = elementName.substring(0, MAX_ELEMENT_NAME_LENGTH) + "...";
		} else {
			this.elementName = elementName;
		}
	}

	protected void setNoButtonMessage(String noButtonMessage) {
		this.noButtonMessage = noButtonMessage;
	}

	protected void setRepeatActionMessage(String repeatActionMessage) {
		this.repeatActionMessage = repeatActionMessage;
	}

	protected void setYesButtonMessage(String yesButtonMessage) {
		this.yesButtonMessage = yesButtonMessage;
	}
}
