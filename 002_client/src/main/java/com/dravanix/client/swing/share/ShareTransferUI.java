/*
 * Panel that sends nodes picked from a share to recipients, reusing the body transfer form with a
 * cancel button and a success view. The constructor keeps the caller's node list, which fills the
 * item table and shrinks as rows are removed. doUpload validates, locks the form and hands the
 * work to the client's runnable invoker, which unlocks the private key when an end-to-end level is
 * chosen and calls the share transfer process. Started, progress and finished client events then
 * drive the progress indicator, filtered by the upload ticket uuid that the first accepted start
 * event sets. closeIfOutOfFocus turns true after a confirmed cancel or once success is shown.
 */
package com.dravanix.client.swing.share;

import com.dravanix.async.thread.IRunnable;
import com.dravanix.client.ClientContextImpl;
import com.dravanix.client.Messages;
import com.dravanix.client.event.AbstractClientEventListener;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.IDefaultClientEvent;
import com.dravanix.client.event.impl.ClientEventActivateTab;
import com.dravanix.client.event.impl.ClientEventShareTransferFinished;
import com.dravanix.client.event.impl.ClientEventShareTransferStarted;
import com.dravanix.client.event.impl.ClientEventShareTransferUpdateProgress;
import com.dravanix.client.swing.component.combo.ITooltipAwareComboItem;
import com.dravanix.client.swing.dialog.generic.DialogFactory;
import com.dravanix.client.swing.panel.AbstractBodyTransferPanel;
import com.dravanix.client.swing.panel.SendPanel;
import com.dravanix.client.swing.panel.client.ClientContentPanelBuilder;
import com.dravanix.client.swing.progress.ProgressIndicatorHandler;
import com.dravanix.client.swing.progress.ProgressIndicatorHandler.ProgressMode;
import com.dravanix.client.swing.progress.ProgressIndicatorHandler.ProgressStage;
import com.dravanix.client.swing.style.ComponentStyleManager;
import com.dravanix.client.swing.table.panel.AbstractItemTablePanel;
import com.dravanix.client.swing.table.panel.IItemTablePanelListener;
import com.dravanix.client.swing.ui.IClientContentPanel;
import com.dravanix.exception.FileNotAllowedException;
import com.dravanix.exception.GlobalQuotaReachedException;
import com.dravanix.exception.transfer.TransferAuthorizationFailedException;
import com.dravanix.exception.transfer.TransferQuotaExceededException;
import com.dravanix.model.INode;
import com.dravanix.service.transfer.share.IShareTransferProcess;
import com.dravanix.util.Assert;
import com.dravanix.util.DateTimeUtil;
import com.dravanix.util.FileUtil;

import java.awt.event.ActionEvent;
import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;

@Log4j2
public class ShareTransferUI extends AbstractBodyTransferPanel implements IClientContentPanel {

	private static final long serialVersionUID = -8657057232113830734L;
	
	/**
	 * The caller's list itself, not a copy: removing a table row removes the node here and from
	 * the caller's list, and getNodesToDeliver hands out this same list.
	 */
	private final transient List<INode> nodesToDeliver;
	
	/**
	 * Reported by isCloseIfOutOfFocus; this class only ever sets it to true, after a confirmed
	 * cancel or when the success view is shown.
	 */
	private boolean closeIfOutOfFocus = false;
	
	public ShareTransferUI( ClientContextImpl clientContext, final List<INode> nodes ) {
		super( clientContext, INode.class );
		
		Assert.notNull( nodes, "Nodes to deliver must be given!" );
		
		this.nodesToDeliver = nodes;
		
		// undefined states
		this.securityLevel1 = null; 
		this.securityLevel2 = null;
		
		// we want to let the panel create the success view
		setCreateSuccessView( true );
		
		// Texts for the success view; the close button is shown and labelled for returning to the
		// shares.
		setSuccessHeading( Messages.LBL_UPLOAD_FINISHED );
		setSuccessText( Messages.LBL_UPLOAD_FINISHED_DETAILS );
		setSuccessCloseText( Messages.LBL_SHARE_TRANSFER_BACK_TO_SHARES );
		setShowSuccessCloseButton( true );
	}
	
	private void cancelShareTransfer() {
		// Only a confirmed decision acts: the flag is set first, then the shares tab is activated;
		// declining does nothing.
		if ( DialogFactory.confirmDecision( Messages.LBL_SHARE_TRANSFER_CANCEL, Messages.MSG_SHARE_TRANSFER_CANCEL ) ) {
			// we want to close the transfer
			this.closeIfOutOfFocus = true;
			successCloseButtonCallback();
		}
	}
	
	@Override
	protected void doPause() {
		// there is no pause functionality
	}
	
	@Override
	protected void doUpload() {
		// apply component styles to current form before uploading
		ComponentStyleManager.getInstance().applyStyles( ShareTransferUI.this );
		
		// A failed validation returns before any state change, so the form stays editable and
		// nothing is sent.
		if ( !validateInput() ) {
			return;
		}
		
		// Disables the send button (see switchToInProgressState) before the work is handed off, so
		// a second press cannot start another delivery.
		switchToInProgressState();
		
		// An empty ticket uuid means no start event has been claimed yet, so the autocomplete list
		// is flushed only before a fresh attempt, not while a ticket is set.
		if ( StringUtils.isEmpty( getUploadTicketUuid() ) ) {
			// we will flush the list of recipient names before the upload starts
			getRecipientAddressAutoCompleteProvider().flush();
		}
		
		// Everything in this lambda runs when the invoker runs it; the security level is read from
		// the combo box at that time, not when the button was pressed.
		final IRunnable runnable = () -> {
			// fetch the selected security level from combobox
			int securityLevel = ( Integer ) ( ( ITooltipAwareComboItem ) getInternalCmbSecurity().getSelectedItem() ).getValue();
			
			// validate user password (and unlock private key) if E2E is selected
			if ( securityLevel >= 20 ) {
				// If the key cannot be unlocked, the form returns to the new state and nothing is
				// delivered.
				if ( !decryptAndAssignPrivateKeyToClient( getDRAVANIXClient() ) ) {
					// authentication failed, switch back to 'ready' state and disable the form
					switchToNewState();
					// no exception to throw, return from the method
					return;
				}				
			}
			
			// convert days to milliseconds
			long validUntil = DateTimeUtil.daysToMillis( getExpirationPeriodDays() );
			
			try {
				// The service is looked up inside the try, so a failing lookup follows the same
				// rethrow path as a failing delivery.
				IShareTransferProcess shareTransferProcess = getDRAVANIXClient().getServiceInstance( IShareTransferProcess.class );
				
				String message = getInternalTxtMessage().getTextArea().getText();
				
				String subject = getInternalTxtSubject().getText();
				
				List recipients = getRecipients();
				
				// getNodesToDeliver returns the live list, so rows removed from the table before
				// this point are not delivered.
				shareTransferProcess.deliverNodesFromShare(
						securityLevel,
						getNodesToDeliver(),
						message,
						subject,
						recipients,
						validUntil
					);
			} catch( Exception e ) {
				// isAssignableFrom also matches subclasses of these four rejection types. Clearing
				// the ticket uuid lets the next start event pass the uuid check and makes the next
				// doUpload flush the autocomplete list again.
				if ( TransferAuthorizationFailedException.class.isAssignableFrom( e.getClass() ) ||
						FileNotAllowedException.class.isAssignableFrom( e.getClass() ) ||
						GlobalQuotaReachedException.class.isAssignableFrom( e.getClass() ) ||
						TransferQuotaExceededException.class.isAssignableFrom( e.getClass() ) ) {
					// cleanup, transfer is rejected/not allowed by the server
					setUploadTicketUuid( null );
					getProgressIndicatorHandler().endProgress();
				}
				
				// Every exception is rethrown; types other than the four above keep the ticket
				// uuid and the running progress.
				throw e;
			}
		};
		
		getDRAVANIXClient().getRunnableInvoker().invoke( runnable );
	}

	/**
	 * @return the nodes which are to deliver
	 */
	public List<INode> getNodesToDeliver() {
		return nodesToDeliver;
	}
	
	@Override
	public boolean isCloseIfOutOfFocus() {
		return closeIfOutOfFocus;
	}
	
	@Override
	protected void onAfterContentCreated() {
		super.onAfterContentCreated();
		
		// The send panel's cancel button is wired to cancelShareTransfer, which asks for
		// confirmation, and is made visible.
		SendPanel internalSendPanel = getInternalUploadPanel().getInternalSendPanel();
		
		// initialize cancel button of send panel
		internalSendPanel.getInternalCancelButton().addActionListener( ( ActionEvent action ) -> cancelShareTransfer() );
		// show the cancel button
		internalSendPanel.setShowCancelButton( true );
		
		// register listener for add/remove operations in the table
		AbstractItemTablePanel internalItemTablePanel = getInternalUploadPanel().getInternalItemTablePanel();
		
		// Only removals are handled: a removed row also leaves nodesToDeliver, keeping what is
		// delivered equal to what the table shows; additions never reach the list, and
		// switchToNewState disables the add button.
		internalItemTablePanel.addItemTablePanelListener( new IItemTablePanelListener< INode >() {
			
			@Override
			public void onEmptyTable() {
			}

			@Override
			public void onFilledTable() {
			}

			@Override
			public void onItemAdded( INode item ) {
			}

			@Override
			public void onItemRemoved( INode item ) {
				// List.remove drops the first element equal to the item.
				nodesToDeliver.remove( item );
			}
			
		} );
		
		// populate table with file sources
		internalItemTablePanel.addItems( nodesToDeliver.toArray( new INode[0] ) );
		
		// add additional listener to the table model
		internalItemTablePanel.getTableModel().addTableModelListener(
			tableModelEvent -> ShareTransferUI.log.debug( "ShareTransfer table changed." )
		);
	}
	
	@Override
	protected void registerListeners( IClientEventPublisher publisher ) {
		// Claims a transfer only while the indicator is UNINITIALIZED and no ticket uuid is set,
		// so the first started event wins and its identifier becomes the ticket that progress and
		// finish events must match; later started events are ignored while a ticket is set.
		AbstractClientEventListener startListener = new AbstractClientEventListener() {
			
			@SuppressWarnings( "unchecked" )
			@Override
			public Class< ? extends IDefaultClientEvent >[] getEventTypes() {
				return new Class[] { ClientEventShareTransferStarted.class };
			}
			
			@Override
			public void onEventFired( IDefaultClientEvent event ) {
				ClientEventShareTransferStarted downloadEvent = ( ClientEventShareTransferStarted ) event;

				final String identifier = downloadEvent.getIdentifier();
				final long totalSize = downloadEvent.getTotalProgress();

				if ( getProgressIndicatorHandler().getStage() == ProgressStage.UNINITIALIZED &&
						StringUtils.isEmpty( getUploadTicketUuid() ) ) {
					// only setup the progress bar and transfer uuid if current pending upload is not set 
					setUploadTicketUuid( identifier );

					// Starts in upload mode from 0 toward the event's total, which is also
					// formatted by FileUtil.bytesToString for the label shown beside the
					// copying-files text.
					getProgressIndicatorHandler().startProgress( identifier, ProgressMode.UPLOAD, 0, totalSize, false );
					
					String readableSize = FileUtil.bytesToString( totalSize );
					
					getProgressIndicatorHandler().setCurrentProgressInformation( Messages.LBL_COPYING_FILES, readableSize, false, ProgressIndicatorHandler.STATUS_UPLOADING_FILE );
				}
			}
			
		};

		// Passes each progress value on to the indicator, but only for events whose identifier
		// equals the current ticket uuid; with no ticket set, every update is dropped.
		AbstractClientEventListener progressUpdateHandler = new AbstractClientEventListener() {
			
			@SuppressWarnings( "unchecked" )
			@Override
			public Class< ? extends IDefaultClientEvent >[] getEventTypes() {
				return new Class[] { ClientEventShareTransferUpdateProgress.class };
			}
			
			@Override
			public void onEventFired( IDefaultClientEvent event ) {
				ClientEventShareTransferUpdateProgress downloadEvent = ( ClientEventShareTransferUpdateProgress ) event;

				final String identifier = downloadEvent.getIdentifier();
				final long updatedProgress = downloadEvent.getProgress();

				// only take action if current pending upload is equal this uuid
				if ( identifier.equals( getUploadTicketUuid() ) ) {
					getProgressIndicatorHandler().updateProgress( updatedProgress );
				}
			}

		};
		
		// On the matching finished event the indicator is ended before the success view appears,
		// and showSuccessView also sets closeIfOutOfFocus.
		AbstractClientEventListener finishHandler = new AbstractClientEventListener() {
			
			@SuppressWarnings( "unchecked" )
			@Override
			public Class< ? extends IDefaultClientEvent >[] getEventTypes() {
				return new Class[] { ClientEventShareTransferFinished.class };
			}
			
			@Override
			public void onEventFired( IDefaultClientEvent event ) {
				final String identifier = ( ( ClientEventShareTransferFinished ) event ).getIdentifier();
				
				// only take action if current pending upload is equal this uuid
				if ( identifier.equals( getUploadTicketUuid() ) ) {
					// disable progress indicator
					getProgressIndicatorHandler().endProgress();

					// show success panel
					showSuccessView();
				}
			}

		};
		
		// None of the three listeners checks which panel started a transfer, so the uuid checks
		// above are what keep them apart.
		publisher.registerListener( startListener );
		publisher.registerListener( progressUpdateHandler );
		publisher.registerListener( finishHandler );
	}
	
	@Override
	public void showSuccessView() {
		// The base view is shown first, then closeIfOutOfFocus is set.
		super.showSuccessView();
		
		this.closeIfOutOfFocus = true;
	}
	
	/**
	 * Does not call the base method; it only publishes a tab activation for the data room tab
	 * constant, and cancelShareTransfer reuses it.
	 */
	@Override
	public void successCloseButtonCallback() {
		// switch back to the shares tab
		getClientContext().getPublisher().publish( new ClientEventActivateTab( ClientContentPanelBuilder.TAB_DATAROOM ) );
	}
	
	@Override
	public void switchToInProgressState() {
		super.switchToInProgressState();
		
		// disable upload button
		getInternalUploadPanel().getInternalSendPanel().getInternalSendButton().setEnabled( false );
	}
	
	/**
	 * Also reached from the runnable when key unlocking fails; the add button is disabled, so the
	 * table can lose nodes but never gain them.
	 */
	@Override
	public void switchToNewState() {
		super.switchToNewState();
		
		// disable add item button
		getInternalUploadPanel().getInternalItemTablePanel().getInternalButtonAddItem().setEnabled( false );
	}
	
}
