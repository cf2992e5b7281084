/*
 * Shows an expiration period in days either as a spinner bounded by a minimum and maximum, or as a
 * single unlimited label when the period is zero or less. createContent reads the constructor
 * values and the custom-period flag once, so the setter only has an effect before it runs. Callers
 * read the chosen value from the spinner returned by getInternalSpinnerExpirationDate.
 */
package com.dravanix.client.swing.panel;

import com.dravanix.client.Messages;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import lombok.Setter;

public class ExpirationDatePanel extends AbstractPanel {

  private static final long serialVersionUID = -1731913984823152739L;
  private JSpinner spinnerExpirationDate;
  private int expirationPeriodDays;
  private int maxExpirationPeriodDays;
  private int minExpirationPeriodDays;
  @Setter
  private boolean isAllowCustomExpirationPeriod;

  /**
   * Constructor
   * 
   * @param minExpirationPeriodDays minimum allowed expiration period
   * @param maxExpirationPeriodDays maximum allowed expiration period
   * @param expirationPeriodDays current active expiration period in days
   * @param isAllowCustomExpirationPeriod true while user is allowed to deviate from the default
   *        expiration period
   */
  public ExpirationDatePanel(int minExpirationPeriodDays,
      int maxExpirationPeriodDays,
      int expirationPeriodDays,
      boolean isAllowCustomExpirationPeriod) {
    this.maxExpirationPeriodDays = maxExpirationPeriodDays;
    this.minExpirationPeriodDays = minExpirationPeriodDays;
    this.expirationPeriodDays = expirationPeriodDays;
    this.isAllowCustomExpirationPeriod = isAllowCustomExpirationPeriod;
  }

  @Override
  public void createContent() {
    spinnerExpirationDate = new JSpinner();
    boolean isExpireUsed = true;
    // Zero or a negative period means no expiration: the caption and spinner are hidden and the
    // unlimited label takes their place.
    if (expirationPeriodDays <= 0) {
      isExpireUsed = false;
    }

    // create and position label
    JLabel lblExpirationDate = new JLabel(Messages.LBL_EXPIRATION_PERIOD);
    lblExpirationDate.setVisible(isExpireUsed);
    GridBagConstraints labelConstraints = new GridBagConstraints();
    labelConstraints.gridy = 3;
    labelConstraints.gridx = 0;
    labelConstraints.gridwidth = 1;
    labelConstraints.gridheight = 1;
    labelConstraints.fill = GridBagConstraints.HORIZONTAL;
    labelConstraints.weightx = 1.0;
    labelConstraints.weighty = 1.0;
    labelConstraints.insets = new Insets(10, 10, 0, 0);
    add(lblExpirationDate, labelConstraints);

    // configure spinner for expiration date (or add a label if expiration is not used)
    if (isExpireUsed) {
      // SpinnerNumberModel throws IllegalArgumentException unless min <= value <= max. For
      // example, min 1, max 30 and value 7 steps by one within 1..30, while value 45 with max 30
      // fails here.
      SpinnerNumberModel spinnerModel = new SpinnerNumberModel(expirationPeriodDays,
          minExpirationPeriodDays, maxExpirationPeriodDays, 1);
      spinnerExpirationDate.setModel(spinnerModel);
    }
    spinnerExpirationDate.setToolTipText(Messages.TOOLTIP_EXPIRATION_PERIOD);

    spinnerExpirationDate.setEnabled(isAllowCustomExpirationPeriod);
    spinnerExpirationDate.setVisible(isExpireUsed);

    // position spinner or unlimited expiration label
    GridBagConstraints datePickerConstraints = new GridBagConstraints();
    datePickerConstraints.gridy = 0;
    datePickerConstraints.gridx = 0;
    datePickerConstraints.gridwidth = 1;
    datePickerConstraints.gridheight = 1;
    datePickerConstraints.fill = GridBagConstraints.HORIZONTAL;
    datePickerConstraints.weightx = 0;
    datePickerConstraints.weighty = 1.0;
    datePickerConstraints.insets = new Insets(0, 0, 0, 0);
    // In the unlimited case the spinner keeps JSpinner's default model, stays hidden and is never
    // added, yet the getter still returns it.
    if (isExpireUsed) {
      add(spinnerExpirationDate, datePickerConstraints);
    } else {
      JLabel lblUnlimitedExpiration = new JLabel();
      // Joins the caption and the unlimited text with a space into one label, because the separate
      // caption label is hidden in this case.
      lblUnlimitedExpiration.setText(Messages.LBL_EXPIRATION_PERIOD + " " + Messages.LBL_EXPIRATION_UNLIMITED);
      add(lblUnlimitedExpiration, datePickerConstraints);
    }
  }

  @Override
  public void destroy() {}

  public JSpinner getInternalSpinnerExpirationDate() {
    return this.spinnerExpirationDate;
  }
}
