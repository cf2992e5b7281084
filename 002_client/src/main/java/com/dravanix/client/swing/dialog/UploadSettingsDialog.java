package com.dravanix.client.swing.dialog;

import com.dravanix.client.Messages;
import com.dravanix.client.swing.panel.ExpirationDatePanel;
import com.dravanix.client.swing.panel.dialog.AbstractBaseDialogPanel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JSpinner;

import jiconfont.icons.font_awesome.FontAwesome;

import lombok.extern.log4j.Log4j2;

/**
 * Dialog that holds all settings of an upload and gives the ability to set them.
 * Actual config panels can not be added dynamically yet. Only date panel is supported.
 *
 */
@Log4j2
public class UploadSettingsDialog extends AbstractBaseDialog {
	private static final long serialVersionUID = -1255206652360363469L;
	/** Panel displayed. One per dialog for now. */
	private ExpirationDatePanel expirationDatePanel;
	/** Defines default period */
	private int expirationPeriodDays;
	/** Defines maximum period */
	private int maxExpirationPeriodDays;
	/** Defines minimum period */
	private int minExpirationPeriodDays;
	/** Define if expiration date can be customized individually */
	private boolean isAllowedCustomExpirationPeriod;

	/**
	 * @param parent parent component
	 * @param minExpirationPeriodDays min expiration date (days)
	 * @param maxExpirationPeriodDays max expiration date (days)
	 * @param expirationPeriodDays default expiration date (days)
	 * @param isAllowedCustomExpirationPeriod defines if expiration date can be set
	 */
	public UploadSettingsDialog(Component parent, int minExpirationPeriodDays, int maxExpirationPeriodDays, int expirationPeriodDays, boolean isAllowedCustomExpirationPeriod) {
		super(parent);

		this.maxExpirationPeriodDays = maxExpirationPeriodDays;
		this.minExpirationPeriodDays = minExpirationPeriodDays;
		this.expirationPeriodDays = expirationPeriodDays;
		this.isAllowedCustomExpirationPeriod = isAllowedCustomExpirationPeriod;

		AbstractBaseDialogPanel dialogPanel = getDialogPanel();
		dialogPanel.setCreateHeader(true);
		dialogPanel.setHeaderLogo(FontAwesome.COG);
		dialogPanel.setHeaderText(Messages.TOOLTIP_EXPIRATION_PERIOD);
		setSize(500, 300);
	}

	/**
	 * Shows a modal dialog and returns the chosen number of days, or the given default if the user
	 * cancels.
	 */
	public static int showSettingsDialog(Component parent, int minExpirationPeriodDays, int maxExpirationPeriodDays, int expirationPeriodDays, boolean isAllowedCustomExpirationPeriod) {
		UploadSettingsDialog uploadSettingsDialog = new UploadSettingsDialog(parent, minExpirationPeriodDays, maxExpirationPeriodDays, expirationPeriodDays, isAllowedCustomExpirationPeriod);
		// Modality must be set before setVisible, so that setVisible blocks until the dialog
		// closes and the spinner is read only after the user is done.
		uploadSettingsDialog.setModal(true);
		uploadSettingsDialog.setVisible(true);
		return uploadSettingsDialog.getExpirationDate();
	}

	@Override
	public void createDialogBody(JPanel body) {
		// This is the only place expirationDatePanel is assigned, so getExpirationDate needs this
		// method to have run first.
		expirationDatePanel = new ExpirationDatePanel(minExpirationPeriodDays, maxExpirationPeriodDays, expirationPeriodDays, isAllowedCustomExpirationPeriod);
		expirationDatePanel.createContent();
		getBtnOkButton().setText(Messages.LBL_SAVE);
		getBtnOkButton().setToolTipText(Messages.LBL_SAVE);

		getBtnCancelButton().setText(Messages.LBL_CANCEL);

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		// BOTH fill with weights of 1 lets the single panel take up the whole body.
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.;
		c.weighty = 1.;
		c.insets = new Insets(0, 0, 0, 0);
		c.anchor = GridBagConstraints.NORTHWEST;
		body.add(expirationDatePanel, c);
	}

	/**
	 *
	 * @return returns expiration date if not canceled. Default expiration date otherwise.
	 */
	public int getExpirationDate() {
		JSpinner internalSpinnerExpirationDate = expirationDatePanel.getInternalSpinnerExpirationDate();
		// On cancel, the default passed in is returned, not the spinner value.
		if (isCanceled())
			return expirationPeriodDays;
		Object value = internalSpinnerExpirationDate.getValue();
		// spinner value should always be an integer, but invalid user inputs might screw this
		if (value instanceof Number) {
			// intValue truncates, so a value of 7.9 gives 7 days.
			return ((Number) value).intValue();
		} else {
			log.error("Expected a number for spinner value but got {}. Setting to zero", value);
			// A non-numeric value yields 0 days, not the default.
			return 0;
		}
	}
}
