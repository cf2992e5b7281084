/*
 * Modal single-line text prompt whose texts come from an InputDialogModel. createDialogBody puts
 * two cards into one CardLayout holder, the label-and-field form and a progress indicator.
 * switchToProgressBar and switchToInput flip between the two cards on the event thread. When OK
 * succeeds the entered text is trimmed and stored in input, and any input set before the body is
 * built is copied into the field and selected.
 */
package com.dravanix.client.swing.dialog;

import com.dravanix.client.swing.event.RequestFocusListener;
import com.dravanix.client.swing.panel.ProgressIndicatorPanel;
import com.dravanix.client.swing.progress.ProgressIndicatorHandler;
import com.dravanix.client.swing.share.InputDialogModel;
import com.dravanix.client.swing.util.ControlIdUtil;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

public class InputDialog extends AbstractBaseDialog {
	
	
	private static final long serialVersionUID = 6579955664388202119L;
	/**
	 * Card names are used both when adding the cards and when showing them, so the two uses must
	 * match.
	 */
	private static final String LAYOUT_ENTER_TEXT = "enterText";
	private static final String LAYOUT_PROGRESS_BAR = "progressBar";
	
	
	@Getter
	private JTextField txtField;
	@Getter
	private String input;
	private InputDialogModel model;
	private CardLayout cardLayout = new CardLayout();
	private JPanel cardLayoutHolder = new JPanel(cardLayout);
	private ProgressIndicatorHandler progressBarHandler;
	

	
	
	public InputDialog(InputDialogModel model, Component parentComponent) {
		super(parentComponent);
		this.model = model;
	}
	
	public void buildDialog() {
		getBtnOkButton().setText(model.getOkButton());
		getBtnCancelButton().setText(model.getCancelButton());
		setTitleText(model.getDialogTitle());
		getDialogPanel().setHeaderText(model.getHeader());
		this.setModal(true);
		// Shown modally, so this returns only after the dialog is hidden; the model texts must be
		// applied before this point.
		this.setVisible(true);
	}

	@Override
	public void createDialogBody(JPanel panel) {
		JPanel panelHolder = new JPanel(new GridBagLayout());
		panelHolder.setName(ControlIdUtil.createControlID("PanelHolder", getClass()));
		GridBagConstraints gbc = new GridBagConstraints();
		
		// Adding component to panelHolder
		// adding label
		JLabel label = new JLabel(model.getLabel());
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets = new Insets(5, 5, 5, 5);
		panelHolder.add(label, gbc);
		
		// adding Textfield
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 0;
		gbc.insets = new Insets(0, 0, 0, 0);
		
		txtField = new JTextField();
		txtField.addAncestorListener(new RequestFocusListener());
		txtField.setColumns(10);
		txtField.addKeyListener(this.getKeyListener());
		// Carries over a value from an earlier setInput call and selects it, so typing replaces
		// it.
		if (input != null) {
			txtField.setText(input);
			txtField.selectAll();
		}
		panelHolder.add(txtField, gbc);
		
		// adding panelItem
		JPanel panelItem = new JPanel();
		panelItem.setName(ControlIdUtil.createControlID("PanelItem", getClass()));
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.weightx = 1;
		gbc.weighty = 1;
		panelHolder.add(panelItem, gbc);
		
		// adding panelHolder
		cardLayoutHolder.add(panelHolder, LAYOUT_ENTER_TEXT);
		
		// adding progress bar
		ProgressIndicatorPanel progressPanel = new ProgressIndicatorPanel();
		progressPanel.create();
		// progressBarHandler exists only from here on, so the switch methods need the body to be
		// built first.
		this.progressBarHandler = new ProgressIndicatorHandler(progressPanel);
		JPanel progressHolder = new JPanel(new GridBagLayout());
		progressHolder.setName(ControlIdUtil.createControlID("ContainerProgress", getClass()));
		// gbc is one object reused for every add, so the progress panel and the card holder below
		// take the row-1, two-column, weight-1, fill-BOTH values last set for panelItem.
		progressHolder.add(progressPanel, gbc);
		cardLayoutHolder.add(progressHolder, LAYOUT_PROGRESS_BAR);
		
		panel.add(cardLayoutHolder, gbc);
	}

	protected String getText() {
		return this.txtField.getText();
	}
	
	@Override
	public boolean onOKClicked() {
		boolean okClickedResult = super.onOKClicked();
		if (okClickedResult) {
			// Routed through setInput so the stored value is trimmed; for example "  report "
			// becomes "report".
			this.setInput(txtField.getText());
			okClickedResult = true;
			return okClickedResult;
		}
		else {
			okClickedResult = false;
			return okClickedResult;
		}
	}
	
	public void setInput(String input) {
		// StringUtils.trim returns null for null, so a null input stays null.
		String cleanedString = StringUtils.trim(input);
		this.input = cleanedString;
		if (txtField != null) {
			txtField.setText(cleanedString);
			txtField.selectAll();
		}
	}
	
	public void switchToProgressBar() {
		// invokeLater lets these methods be called from a worker thread; the card change itself
		// happens on the event thread.
		SwingUtilities.invokeLater( () -> {
			progressBarHandler.startProgress(ProgressIndicatorHandler.ProgressMode.SHARE_CREATION, true);
			cardLayout.show(cardLayoutHolder, LAYOUT_PROGRESS_BAR);
		});
	}

	public void switchToInput() {
		SwingUtilities.invokeLater( () -> {
			progressBarHandler.endProgress();
			cardLayout.show(cardLayoutHolder, LAYOUT_ENTER_TEXT);
		});
	}
	
	/**
	 * Stellt sicher, dass der OK-Button erst enabled ist, wenn etwas im Textfeld steht.
	 */
	@Override
	public void updateActionButton() {
		super.updateActionButton();
		// isNotEmpty counts whitespace, so a field of only spaces enables OK; validateInput then
		// rejects it because it uses isBlank.
		boolean toBeEnabled = StringUtils.isNotEmpty(txtField.getText());
		getBtnOkButton().setEnabled(toBeEnabled);
	}
	
	@Override
	public boolean validateInput() {
		if (StringUtils.isBlank(txtField.getText())) {
			showError(txtField, "Name must not be empty.");
			return false;
		}
		return true;
	}

}
