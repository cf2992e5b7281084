/*
 * Displays an existing share read-only in the transfer panel and, when recipients are allowed to
 * be edited and the share has not expired, turns the send button into an "add recipients" action.
 * After the base class builds its content, onAfterContentCreated calls populateForm, which loads
 * the share, its info and its deliveries, then fills the item table, recipients, security combo,
 * subject and message. populateForm also stores the share's security level, which addRecipients
 * later reads to decide whether memberships and deliveries get their keys redistributed. The
 * editable flag is read only inside populateForm, so setRecipientsEditable has to be called before
 * the content is created.
 */
package com.dravanix.client.swing;

import com.dravanix.client.ClientContextImpl;
import com.dravanix.client.Messages;
import com.dravanix.client.SecuPassException;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.swing.component.combo.DisableAwareComboBox;
import com.dravanix.client.swing.dialog.ExceptionDialog;
import com.dravanix.client.swing.icon.FontAwesomeUtil;
import com.dravanix.client.swing.panel.AbstractBodyTransferPanel;
import com.dravanix.client.swing.panel.EncryptedMessageTextPane;
import com.dravanix.client.swing.panel.IProgressIndicatorPanel;
import com.dravanix.client.swing.progress.ProgressIndicatorHandler;
import com.dravanix.client.swing.redistribution.RedistributionHandler;
import com.dravanix.client.swing.style.ComponentStyleManager;
import com.dravanix.client.swing.table.panel.AbstractItemTablePanel;
import com.dravanix.client.swing.ui.IClientContentPanel;
import com.dravanix.info.IDeliveryInfo;
import com.dravanix.info.IShareInfo;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IMessage;
import com.dravanix.model.INode;
import com.dravanix.service.IDeliveryService;
import com.dravanix.service.IShareService;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;

@Log4j2
public class DRAVANIXUploadViewerClientUI extends AbstractBodyTransferPanel implements IClientContentPanel {

	private static final long serialVersionUID = 3844194509060873395L;
	
	/**
	 * Used as the log prefix, with the client appended, when decrypting and assigning the private
	 * key fails.
	 */
	private static final String DECRYPT_ASSIGN_ERROR = "Can not decrypt and assign private key to client";
	
	private String shareUuid;
	
	private IShareService shareService;
	
	private IDeliveryService deliveryService;
	
	/**
	 * Read only in populateForm; the default false gives the read-only view that lists existing
	 * recipients.
	 */
	private boolean recipientsEditable = false;
	
	/**
	 * Computed once in the constructor by a date check on the service and never refreshed
	 * afterwards.
	 */
	private boolean isShareExpired = false;
	
	private ClientContextImpl client;
	
	/**
	 * Stays 0 until populateForm copies it from the share, so the level checks in addRecipients
	 * only pass after the form is filled.
	 */
	@Getter(AccessLevel.PRIVATE)
	private int securityLevel;
	
	@Getter
	private boolean closeIfOutOfFocus = false;
	
	public DRAVANIXUploadViewerClientUI(ClientContextImpl client, String shareUuid) {
		super(client, INode.class);
		this.client = client;
		this.shareUuid = shareUuid;
		this.shareService = client.getServiceInstance(IShareService.class);
		this.deliveryService = client.getServiceInstance(IDeliveryService.class);
		// The share is looked up here, so shareUuid must name an existing share before the panel
		// is built.
		this.isShareExpired = shareService.isShareExpiredByDate(shareUuid);
		
		// add recipients successfully done
		setCreateSuccessView(true);
		setSuccessHeading(Messages.LBL_ADD_RECIPIENTS_DONE_HEADER);
		setSuccessText(Messages.LBL_ADD_RECIPIENTS_DONE);
		// The success view hides its close button, so the panel stays open after recipients are
		// added.
		setShowSuccessCloseButton(false);
		setSuccessCloseText(Messages.LBL_CLOSE_CLIENT);
	}
	
	/**
	 * The viewer never uploads, so pausing has nothing to stop.
	 */
	@Override
	protected void doPause() {
		// nothing to do
	}
	
	@Override
	protected void doUpload() {
		// nothing to do
	}
	
	/**
	 * Runs on a send-button click: invites the typed recipients, optionally redistributes
	 * membership keys, delivers the share, optionally redistributes delivery keys, then shows the
	 * success view.
	 */
	private void addRecipients() {
		if(validateInput()) {

			String strRecipients = getInternalTxtRecipients().getText();
			// An empty field does nothing; the field and button stay unlocked.
			if (!strRecipients.isEmpty()) {
				
				// The field and button stay locked while the run proceeds; the invitation and
				// delivery failure branches and releaseAddRecipients unlock them.
				getInternalTxtRecipients().setEditable(false);
				getInternalUploadPanel().getInternalSendPanel().getInternalSendButton().setEnabled(false);
				
				//First, invite user to new share membership ...
				String[] tempRecipients = StringUtils.split(strRecipients, ";");
				// StringUtils.split merges adjacent ";" separators and drops empty tokens without
				// trimming, e.g. "a@x;;b@y" gives ["a@x", "b@y"] and "a@x; b@y" gives ["a@x", "
				// b@y"].
				List<String> members = new ArrayList<>(Arrays.asList(tempRecipients));
				
				List memberships = new ArrayList<>();
				// A failed invitation is reported and ends the run: nothing is delivered, and the
				// field and button are unlocked again.
				try {
					memberships = shareService.inviteUserToShare(shareUuid, members);
				} catch (Exception e) {
					log.error("Can not invite user to share '{}'", shareUuid);
					ExceptionDialog.showExceptionDialog(e, client);
					getInternalTxtRecipients().setEditable(true);
					getInternalUploadPanel().getInternalSendPanel().getInternalSendButton().setEnabled(true);
					return;
				}
				//Second, we redistribute keys using ...	
				IProgressIndicatorPanel progress = getInternalUploadPanel().getInternalSendPanel().getInternalProgressPanel();
				
				// One handler drives the send panel's progress indicator and is shared with the
				// redistribution handler.
				ProgressIndicatorHandler progressHandler = new ProgressIndicatorHandler(progress);
				//Third, distribute share membership to new recipients
				RedistributionHandler redistributionHandler = new RedistributionHandler(client, progressHandler);
				
				progressHandler.startProgress(ProgressIndicatorHandler.ProgressMode.REDISTRIBUTION, true);
				// The total is twice the recipient count, computed as a long, e.g. 3 recipients
				// give 6.
				progressHandler.updateProgressTotal(tempRecipients.length * 2l);
				
				// From level 20 up, memberships are redistributed, but only after the private key
				// is decrypted and assigned; a false result skips redistribution and goes on to
				// delivery.
				if (getSecurityLevel() >= 20) {
					boolean successfull = false;
					try {
						successfull = decryptAndAssignPrivateKeyToClient(client);
					} catch (SecuPassException e) {
						log.error(DECRYPT_ASSIGN_ERROR + client, e);
						ExceptionDialog.showExceptionDialog(e, client);
						// Ends the progress and unlocks input before leaving, since no delivery
						// happens.
						releaseAddRecipients(progressHandler);
						return;
					}
					if (successfull) {
						redistributionHandler.redistributeShareMemberships(memberships);
					}
				}
				
				try {
					// Delivery receives the raw recipient text, not the split list.
					Set deliveries = deliveryService.deliver(shareUuid, strRecipients);
					// From level 30 up, the deliveries also need redistribution after a second key
					// decryption; the success view appears only when both decryption and
					// redistributeDeliveries return true.
					if (getSecurityLevel() >= 30) {
						boolean successfull = false;
						try {
							successfull = decryptAndAssignPrivateKeyToClient(client);
						} catch (SecuPassException e) {
							log.error(DECRYPT_ASSIGN_ERROR + client, e);
							ExceptionDialog.showExceptionDialog(e, client);
						}
						if (successfull) {
							if (redistributionHandler.redistributeDeliveries(deliveries)) {
								progressHandler.endProgress();

								showSuccessView();
								closeIfOutOfFocus = true;
							}
						}
					} else {
						// Below level 30, a successful delivery alone completes the run.
						progressHandler.endProgress();
						showSuccessView();
						closeIfOutOfFocus = true;
					}
				} catch (Exception e) {
					log.error(DECRYPT_ASSIGN_ERROR + client, e);
					// Any exception from delivery or redistribution is shown in the message panel
					// and the input is unlocked.
					super.showError(getInternalTxtMessagePanel(), Messages.LBL_ERROR_BODY);
					releaseAddRecipients(progressHandler);
				}
			}
		}
	}
	
	/**
	 * Shared cleanup after a failure: stops the progress and hands the recipients field and send
	 * button back to the user.
	 */
	private void releaseAddRecipients(ProgressIndicatorHandler progressHandler) {
		progressHandler.endProgress();
		getInternalTxtRecipients().setEditable(true);
		getInternalUploadPanel().getInternalSendPanel().getInternalSendButton().setEnabled(true);
	}
	
	/**
	 * Installed on the send button by prepareAddRecipients, replacing any previous listeners.
	 */
	private ActionListener getAddRecipientsListener() {
		return event -> {
			addRecipients();
		};	
	}
	
	private String getShareUuid() {
		return this.shareUuid;
	}
	
	private boolean isRecipientsEditable() {
		return this.recipientsEditable;
	}
	
	/**
	 * Takes effect only if called before onAfterContentCreated runs populateForm.
	 */
	public void setRecipientsEditable(boolean recipientsEditable) {
		this.recipientsEditable = recipientsEditable;
	}
	
	private boolean isShareExpired() {
		return this.isShareExpired;
	}
	
	@Override
	protected void onAfterContentCreated() {
		// The base class builds its components first, so the internal fields filled by
		// populateForm already exist.
		super.onAfterContentCreated();
		
		// fill the form
		this.populateForm();
	}
	
	/**
	 * Loads the share, its info and its delivery infos through three service calls, then fills and
	 * locks every form section.
	 */
	@SuppressWarnings("unchecked")
	private void populateForm() {
		
		String shareUuid = getShareUuid();
		IDeliveryShare deliveryShare = shareService.findDeliveryShare(shareUuid);
		IShareInfo shareInfo = shareService.createDeliveryShareInfo(shareUuid);
		List<IDeliveryInfo> deliveryInfos = deliveryService.createDeliveryInfos(deliveryShare);
		
		// files / directories
		List<INode> nodes = shareInfo.getChildren();
		
		// --> table
		AbstractItemTablePanel tablePanel = getInternalUploadPanel().getInternalItemTablePanel();
		// The share's files and directories go into the table, and the upload panel is disabled so
		// they cannot be changed.
		tablePanel.addItems(nodes.toArray(new INode[0]));
		getInternalUploadPanel().setEnabled(false);
		
		// recipients
		StringBuilder recipients = new StringBuilder();
		
		// Editing needs both the flag and an unexpired share, e.g. an expired share always shows
		// the read-only list.
		boolean editable = isRecipientsEditable() && !isShareExpired();
		final JTextField txtRecipients = getInternalTxtRecipients();
		
		log.debug("Preparing recipients which are editable: {}", editable);
		// In edit mode the field is left empty for new addresses; otherwise it is filled from the
		// existing deliveries.
		if (editable) {
			prepareAddRecipients();
		} else {
			
			// Addresses are joined with "; ", e.g. two deliveries give "a@x; b@y". Deliveries
			// without a recipient are logged and skipped, and the text is rewritten after each
			// append, so the last write holds them all.
			deliveryInfos.stream()
				.map(IDeliveryInfo::getDelivery)
				.forEach(delivery -> {
					if (delivery != null && delivery.getRecipient() != null) {
						if (recipients.length() > 0) {
							recipients.append("; ");
						}
						recipients.append(delivery.getRecipient().getAddress());
						
						txtRecipients.setText(recipients.toString());
						txtRecipients.setEditable(false);
					} else {
						log.warn("Can not add recipient to delivery");
					}
				});
		}
		
		// --> security
		this.securityLevel = deliveryShare.getSecurityLevel();
		// The combo index follows the level: 10 gives 1, 20 gives 2, 30 gives 3, and any other
		// value gives 0. The combo is then disabled.
		DisableAwareComboBox cmbSecurity = getInternalCmbSecurity();
		
		if (this.securityLevel == 10) {
			cmbSecurity.setSelectedIndex(1);
		} else if (this.securityLevel == 20) {
			cmbSecurity.setSelectedIndex(2);
		} else if (this.securityLevel == 30) {
			cmbSecurity.setSelectedIndex(3);
		} else {
			cmbSecurity.setSelectedIndex(0);
		}
		cmbSecurity.setEnabled(false);
		
		// --> message
		IMessage message = deliveryShare.getDeliveryTemplate().getMessage();
		// Subject and body come from the delivery template's message.
		String trailingSubject = message.getSubject();
		String trailingMessage = message.getBody();
		
		JTextField txtSubject = getInternalTxtSubject();
		txtSubject.setText(trailingSubject);
		txtSubject.setEditable(false);
		
		JTextArea txtMessage = getInternalTxtMessage().getTextArea();
		// Below level 30 the body goes straight into the text area. Otherwise an
		// EncryptedMessageTextPane is added to the card-layout panel and shown as its last card in
		// place of the text area.
		if (this.securityLevel < 30) {
			txtMessage.setText(trailingMessage);
		} else {
			log.debug("Message needs to be decrypted");
			
			EncryptedMessageTextPane pnlInnerMessage = new EncryptedMessageTextPane(
					message, 
					false, 
					client,
					this.securityLevel);
			
			// The pane is built with create() before it is added to the panel.
			pnlInnerMessage.create();
			
			JPanel pnlTxtMessage = getInternalTxtMessagePanel();
			pnlTxtMessage.add(pnlInnerMessage);			
			((CardLayout) pnlTxtMessage.getLayout()).last(pnlTxtMessage);
		}
		txtMessage.setEditable(false);
		
		
		//Enable user connection button ...
		JButton btnUserConnection = tablePanel.getInternalButtonUserConnectionSettings();
		// The user-connection settings button gets a cog icon and stays usable even in the
		// read-only view.
		btnUserConnection.setIcon(IconFontSwing.buildIcon(FontAwesome.COG, FontAwesomeUtil.FONT_SIZE_MEDIUM));
		btnUserConnection.setEnabled(true);
	}
	
	/**
	 * Turns the send button into the add-recipients trigger and makes it active.
	 */
	private void prepareAddRecipients() {
		
		setHeaderText(Messages.LBL_ADD_RECIPIENTS);
		
		// send button
		JButton sendButton = getInternalUploadPanel().getInternalSendPanel().getInternalSendButton();
		
		sendButton.setText(Messages.LBL_ADD_RECIPIENTS);
		sendButton.setName(null);
		sendButton.setIcon(null);
		
		// set event listener
		Arrays.stream(sendButton.getActionListeners())
			.forEach(sendButton::removeActionListener);		
		sendButton.addActionListener(getAddRecipientsListener());
			
		// Make active
		ComponentStyleManager.getInstance().applyStyle(sendButton);
		// Set after the style is applied, so this foreground is the one that remains.
		sendButton.setForeground(Color.BLACK);
		sendButton.setEnabled(true);
		
		sendButton.getActionListeners();
	}
	
	/**
	 * The viewer subscribes to no client events.
	 */
	@Override
	protected void registerListeners(IClientEventPublisher eventPublisher) {
		// nothing to do
	}

}
