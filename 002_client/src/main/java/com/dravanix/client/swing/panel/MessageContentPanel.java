package com.dravanix.client.swing.panel;

import com.dravanix.client.ClientContextImpl;
import com.dravanix.client.Messages;
import com.dravanix.dto.MessageDTO;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Panel to display the subject and the decrypted message content
 */
public class MessageContentPanel extends AbstractPanel {

	private static final long serialVersionUID = 7550434385447021653L;

	private MessageDTO message;
	/**
	 * Read only when createContent builds the body, so setSecurityLevel must be called before then
	 * to have any effect.
	 */
	private int securityLevel;

	/**
	 * Padding space between the subject and the body
	 */
	private int spacingBetweenSubjectAndBody;

	/**
	 * The panel on which we display the subject and body
	 */
	private JPanel messageContentPanel;

	/**
	 * The subject text pane
	 */
	private JTextPane subject;

	/**
	 * The body text pane
	 */
	private EncryptedMessageTextPane body;
	private ClientContextImpl client;

	/**
	 * Padding for the labels
	 */
	private int padding = 5;
	private boolean editable;

	/**
	 * if true, the label for the subject will also be shown
	 */
	private boolean showSubjectLabel;

	/**
	 * Constructor
	 *
	 * @param message
	 */
	public MessageContentPanel(final MessageDTO message, final boolean editable, final ClientContextImpl client) {
		// Constructors only store state and create the empty grid panel. Subject and body stay
		// null until createContent runs, so the getters that use them throw NullPointerException
		// before that.
		this.client = client;
		this.message = message;
		// Defaults: 5 pixels between subject and body, and no subject label.
		this.initializeBasicSettings(editable, 5, this.padding, false);
	}

	/**
	 * Constructor
	 *
	 * @param message
	 * @param editable
	 * @param spaceBetweenSubjectAndBody Distance between the subject label and the body label
	 */
	public MessageContentPanel(final MessageDTO message, final boolean editable, final ClientContextImpl client,
			final int spaceBetweenSubjectAndBody) {
		this.client = client;
		this.message = message;
		this.initializeBasicSettings(editable, spaceBetweenSubjectAndBody, this.padding, false);
	}

	/**
	 * Constructor
	 *
	 * @param message
	 * @param editable
	 * @param spaceBetweenSubjectAndBody Distance between the subject label and the body label
	 * @param showSubjectLabel if true, a text label which describes the subject is shown
	 */
	public MessageContentPanel(final MessageDTO message, final boolean editable, final ClientContextImpl client,
			final int spaceBetweenSubjectAndBody, final boolean showSubjectLabel) {
		this.client = client;
		this.message = message;
		this.initializeBasicSettings(editable, spaceBetweenSubjectAndBody, this.padding, showSubjectLabel);
	}

	/**
	 * Row 0 holds the subject, preceded by the label in column 0 when it is shown. Row 1 holds the
	 * body across both columns. Only the body has weighty 1, so it takes all extra height.
	 */
	@Override
	protected void createContent() {

		// Create a border for the subject and the text pane
		Border line = BorderFactory.createLineBorder(new Color(221, 221, 221), 2);

		// white background for the subject paragraphs
		SimpleAttributeSet attributeSet = new SimpleAttributeSet();
		StyleConstants.setBackground(attributeSet, Color.WHITE);

		// For example:
		// +------------------------+
		// | Subject:
		// +------------------------+
		if (this.showSubjectLabel) {
			JLabel labelSubject = new JLabel();
			labelSubject.setText(Messages.LBL_SUBJECT);
			Font fontLabelSubject = labelSubject.getFont();
			labelSubject.setFont(new Font(fontLabelSubject.getName(), Font.BOLD, 14));
			// Specific constraints for the JLabel labelSubject
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			constraints.fill = GridBagConstraints.NONE;
			constraints.weightx = 0;
			constraints.weighty = 0;
			constraints.anchor = GridBagConstraints.FIRST_LINE_START;
			// Top inset is padding, bottom inset is the subject-body spacing, right inset
			// separates the label from the subject.
			constraints.insets = new Insets(this.padding, 0, this.spacingBetweenSubjectAndBody, this.padding);
			this.messageContentPanel.add(labelSubject, constraints);
		}

		// The subject JTextPane
		this.subject = new JTextPane();
		// The text must be set first, because the white background below is applied over the
		// document length as it stands at that moment.
		this.subject.setText(this.message.getSubject());
		if (!this.editable) {
			this.subject.setEditable(false);
		}
		// Moves the caret to the start so a long subject is shown from the beginning, not from
		// where setText left the caret.
		this.subject.setCaretPosition(0);
		// The preferred height stays 30. The HORIZONTAL fill still stretches the width beyond 600.
		this.subject.setPreferredSize(new Dimension(600, 30));
		// compound border
		CompoundBorder paddingBorder = new CompoundBorder(line, new EmptyBorder(new Insets(5, 5, 5, 5)));
		this.subject.setBorder(paddingBorder);

		// apply the white background to the subject paragraphs
		this.subject.getStyledDocument().setParagraphAttributes(0, this.subject.getDocument().getLength(),
				attributeSet, false);

		// Specify the position of the subject
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridy = 0;
		// With a label, the subject sits in column 1 in a plain font. Without one, it spans both
		// columns and is bold instead of the label.
		if (this.showSubjectLabel) {
			constraints.gridwidth = 1;
			constraints.gridx = 1;
			Font fontSubject = this.subject.getFont();
			this.subject.setFont(new Font(fontSubject.getName(), Font.PLAIN, 14));
		} else {
			constraints.gridwidth = 2;
			constraints.gridx = 0;
			Font fontSubject = this.subject.getFont();
			this.subject.setFont(new Font(fontSubject.getName(), Font.BOLD, 14));
		}
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.weighty = 0;
		constraints.anchor = GridBagConstraints.FIRST_LINE_START;
		constraints.insets = new Insets(0, 0, this.spacingBetweenSubjectAndBody, 0);
		this.messageContentPanel.add(this.subject, constraints);

		// The body JTextPane
		this.body = new EncryptedMessageTextPane(this.message, this.editable, this.client, this.securityLevel);
		this.body.create();

		// Specify the position of the body
		GridBagConstraints constraintsBody = new GridBagConstraints();
		constraintsBody.gridx = 0;
		constraintsBody.gridy = 1;
		constraintsBody.gridwidth = 2;
		constraintsBody.gridheight = 1;
		constraintsBody.fill = GridBagConstraints.BOTH;
		constraintsBody.weightx = 1;
		constraintsBody.weighty = 1;
		constraintsBody.anchor = GridBagConstraints.FIRST_LINE_START;
		// Zero insets; the gap above the body comes from the subject's bottom inset.
		constraintsBody.insets = new Insets(0, 0, 0, 0);
		this.messageContentPanel.add(this.body, constraintsBody);

	}

	/**
	 * Decrypts and set the message content
	 */
	public void decryptMessage() {
		this.body.decryptMessage();
	}

	@Override
	public void destroy() {
		// nothing to do here
	}

	/**
	 * @return the body
	 */
	public EncryptedMessageTextPane getInternalBody() {
		return this.body;
	}

	/**
	 * @return the subject
	 */
	public JTextPane getInternalSubject() {
		return this.subject;
	}

	/**
	 * @return the message's body
	 */
	public String getMessageBody() {
		return this.body.getText();
	}

	/**
	 * @return the messageContentPanel
	 */
	public JPanel getMessageContentPanel() {
		return this.messageContentPanel;
	}

	/**
	 * @return the message's subject
	 */
	public String getMessageSubject() {
		return this.subject.getText();
	}

	/**
	 * @return the spacingBetweenSubjectAndBody
	 */
	public int getSpacingBetweenSubjectAndBody() {
		return this.spacingBetweenSubjectAndBody;
	}

	/**
	 *
	 * @param editable
	 * @param spaceBetweenSubjectAndBody
	 * @param padding
	 * @param showSubjectLabel if true, the label for the subject will also be shown
	 */
	private void initializeBasicSettings(final boolean editable, final int spaceBetweenSubjectAndBody,
			final int padding,
			final boolean showSubjectLabel) {
		// Basic settings
		this.padding = padding;
		this.editable = editable;
		this.showSubjectLabel = showSubjectLabel;

		GridBagLayout layoutGridBag = new GridBagLayout();
		// Configure the UI components
		this.messageContentPanel = new JPanel();
		this.messageContentPanel.setLayout(layoutGridBag);

		this.spacingBetweenSubjectAndBody = spaceBetweenSubjectAndBody;
	}

	public boolean isMessageEncrypted() {
		return this.body.isMessageEncrypted();
	}

	/**
	 * @param message the message to set
	 */
	public void setMessage(final MessageDTO message) {
		// Only the body receives the new message. The subject pane keeps its current text.
		this.message = message;
		this.getInternalBody().setMessage(this.message);
	}

	/**
	 * @param spacingBetweenSubjectAndBody the spacingBetweenSubjectAndBody to set
	 */
	public void setSpacingBetweenSubjectAndBody(final int spacingBetweenSubjectAndBody) {
		// Affects only constraints created afterwards; components already added keep the old
		// inset.
		this.spacingBetweenSubjectAndBody = spacingBetweenSubjectAndBody;
	}

	/**
	 * @param securityLevel the securityLevel to set
	 */
	public void setSecurityLevel(final int securityLevel) {
		this.securityLevel = securityLevel;
	}
}
