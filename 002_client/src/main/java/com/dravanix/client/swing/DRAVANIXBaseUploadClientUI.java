/*
 * Swing upload panel base that connects client upload events to the progress indicator, the send
 * panel and the panel's state switches, and refills the form from an existing upload ticket so
 * that a paused or finished upload can be shown again. The constructor makes sure the client has a
 * connection definition and installs this panel's exception handler before any upload runs.
 * registerListeners subscribes one scope-aware listener per event type, all sharing one scope:
 * acknowledgement, starting and started events start the progress indicator, sent bytes advance
 * it, retries and resume permission change its label or stage, and a finished delivery ends it and
 * shows the success view. setUploadTicketUuid reloads the ticket, its delivery template and the
 * target folder's children to fill in message, recipients, security level and files, and doPause
 * publishes a pause event for the current ticket.
 */
package com.dravanix.client.swing;

import com.dravanix.async.thread.IExceptionHandler;
import com.dravanix.client.ClientContextImpl;
import com.dravanix.client.IClientContext;
import com.dravanix.client.Messages;
import com.dravanix.client.SecuPassException;
import com.dravanix.client.connect.IConnectionDefinition;
import com.dravanix.client.event.AbstractScopeAwareClientEventListener;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.IDefaultClientEvent;
import com.dravanix.client.event.impl.ClientEventDeliveryFinished;
import com.dravanix.client.event.impl.ClientEventUploadAcknowledged;
import com.dravanix.client.event.impl.ClientEventUploadBytesSent;
import com.dravanix.client.event.impl.ClientEventUploadFileStarted;
import com.dravanix.client.event.impl.ClientEventUploadPaused;
import com.dravanix.client.event.impl.ClientEventUploadResumeAllowed;
import com.dravanix.client.event.impl.ClientEventUploadRetried;
import com.dravanix.client.event.impl.ClientEventUploadStarted;
import com.dravanix.client.event.impl.ClientEventUploadStarting;
import com.dravanix.client.swing.dialog.DisplayMessagesDialog;
import com.dravanix.client.swing.dialog.ExceptionDialog;
import com.dravanix.client.swing.dialog.generic.DialogFactory;
import com.dravanix.client.swing.dialog.generic.MessageDialogType;
import com.dravanix.client.swing.panel.AbstractBodyTransferPanel;
import com.dravanix.client.swing.panel.IUploadStateAware;
import com.dravanix.client.swing.progress.ProgressIndicatorHandler;
import com.dravanix.dto.FileNodeDTO;
import com.dravanix.dto.NodeDTO;
import com.dravanix.exception.UploadPausedException;
import com.dravanix.exception.localization.ILocalizedException;
import com.dravanix.model.IDeliveryTemplate;
import com.dravanix.model.IMessage;
import com.dravanix.model.INode;
import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.service.IDeliveryService;
import com.dravanix.service.IShareService;
import com.dravanix.service.IUploadService;
import com.dravanix.service.delivery.IDeliveryComposite;
import com.dravanix.util.FileUtil;
import com.dravanix.util.StringUtil;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import lombok.Setter;
import lombok.extern.log4j.Log4j2;

/**
 *
 * Base class for the Swing Upload component.
 *
 */
@Log4j2
public abstract class DRAVANIXBaseUploadClientUI extends AbstractBodyTransferPanel implements IUploadStateAware {

    /**
     * Action command of the event passed to successActionListener when the success view's action
     * button is used.
     */
    private static final String EVENT_CREATE_ANOTHER = "Create Another Clicked";
    /**
     * Scope number given to every listener registered here and to the published pause event, so
     * all of them share one scope.
     */
    private static final int EVENT_SCOPE = 1;
    private static final long serialVersionUID = -1811942669708754450L;
    /**
     * Cached handler; createExceptionHandler builds it once and returns the same instance
     * afterwards.
     */
    private IExceptionHandler handler;
    @Setter
    private ActionListener successActionListener;

    /**
     *
     * c'tor
     *
     * @param client
     */
    public DRAVANIXBaseUploadClientUI(ClientContextImpl client) {
        // File.class is passed as the item type handled by the transfer panel.
        super(client, File.class);
        // The connection is resolved only when the client has none yet. A definition already on
        // the client is kept, and if getDRAVANIXConnection() also returns null, construction fails
        // with IllegalStateException.
        if (getDRAVANIXClient().getConnectionDefinition() == null) {
            IConnectionDefinition connection = getDRAVANIXConnection();
            if (connection == null) {
                throw new IllegalStateException("No required connection defined for UploadClient.");
            }
            getDRAVANIXClient().setConnectionDefinition(connection);
        }
        // Installed during construction, so client errors raised from then on go to the dialogs
        // built in createExceptionHandler.
        getDRAVANIXClient().setExceptionHandler(createExceptionHandler());
        // Enables and labels the success view that the delivery-finished listener shows with
        // showSuccessView.
        setCreateSuccessView(true);
        setSuccessHeading(Messages.LBL_UPLOAD_FINISHED);
        setSuccessText(Messages.LBL_UPLOAD_FINISHED_DETAILS);
        setSuccessActionText(Messages.LBL_UPLOAD_SUCCESS_ANOTHER);
    }

    /**
     * registerListeners
     * 
     * @see com.dravanix.client.swing.panel.AbstractBodyTransferPanel#registerListeners(com.dravanix.client.event.IClientEventPublisher)
     */
    @Override
    protected void registerListeners(IClientEventPublisher eventPublisher) {
        // Delivery finished: the state switch and the end of progress are queued on the Swing
        // event thread, and progress is ended only when the event carries a ticket.
        eventPublisher.registerListener(new AbstractScopeAwareClientEventListener(EVENT_SCOPE) {

            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientEventDeliveryFinished.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                SwingUtilities.invokeLater(() -> {
                    switchToFinishedState();
                    final IUploadTicket upload = ((ClientEventDeliveryFinished) event).getUploadTicket();
                    if (upload != null) {
                        getProgressIndicatorHandler().endProgress();
                    }
                });
                setInProgress(false);
                showSuccessView();
            }
        });
        eventPublisher.registerListener(new AbstractScopeAwareClientEventListener(EVENT_SCOPE) {

            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientEventUploadAcknowledged.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                // Acknowledgement starts the progress indicator from the ticket's committed and
                // planned byte counts and disables the send panel until bytes start flowing.
                final IUploadTicket upload = ((ClientEventUploadAcknowledged) event).getUploadTicket();
                if (upload != null) {
                    String uploadUuid = upload.getUuid();
                    ProgressIndicatorHandler.ProgressMode progressMode = ProgressIndicatorHandler.ProgressMode.UPLOAD;
                    long contentLength = upload.getBytesCommitted();
                    long totalBytes = upload.getPlannedContentLength();
                    // Passes true as the last flag here, unlike initProgressHandler, which passes
                    // false.
                    getProgressIndicatorHandler().startProgress(uploadUuid, progressMode, contentLength, totalBytes, true);
                    getProgressIndicatorHandler().setStage(ProgressIndicatorHandler.ProgressStage.PREPARING);
                    getInternalUploadPanel().getInternalSendPanel().setEnabled(false);
                }
            }
        });
        eventPublisher.registerListener(new AbstractScopeAwareClientEventListener(EVENT_SCOPE) {

            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientEventUploadBytesSent.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                // Progress is updated on the Swing event thread, and only while a ticket UUID is
                // present and the panel is marked in progress, so events after doPause no longer
                // move the bar.
                SwingUtilities.invokeLater(() -> {
                    final ClientEventUploadBytesSent clientEvent = (ClientEventUploadBytesSent) event;
                    if (clientEvent.getUploadTicketUuid() != null && isInProgress()) {
                        getProgressIndicatorHandler().updateProgress(clientEvent.getBytesUploaded());
                    }
                    // Re-enables the send panel that the acknowledgement listener disabled, once
                    // the first bytes are reported.
                    if (getInternalUploadPanel().getInternalSendPanel().getInternalSendButton().isEnabled() == false) {
                        getInternalUploadPanel().getInternalSendPanel().setEnabled(true);
                    }
                });
            }
        });
        eventPublisher.registerListener(new AbstractScopeAwareClientEventListener(EVENT_SCOPE) {

            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientEventUploadStarted.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                // The total is refreshed only for an upload that has not been paused before;
                // initProgressHandler then starts progress only if nothing has started it yet.
                final IUploadTicket upload = ((ClientEventUploadStarted) event).getUploadTicket();
                if (upload != null) {
                    if (!isHasBeenPaused()) {
                        getProgressIndicatorHandler().updateProgressTotal(upload.getPlannedContentLength());
                    }
                    initProgressHandler(upload);
                    getInternalUploadPanel().getInternalSendPanel().setEnabled(true);
                }
                switchToInProgressState();
                // Marks the panel in progress; doPause and the bytes-sent listener depend on this
                // flag.
                setInProgress(true);
            }
        });
        eventPublisher.registerListener(new AbstractScopeAwareClientEventListener(EVENT_SCOPE) {

            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientEventUploadStarting.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                // A starting upload gets its progress started if needed and is shown in the
                // CONNECTION_PROBLEMS stage until the started event arrives.
                final IUploadTicket upload = ((ClientEventUploadStarting) event).getUploadTicket();
                if (upload != null) {
                    initProgressHandler(upload);
                    getProgressIndicatorHandler().setStage(ProgressIndicatorHandler.ProgressStage.CONNECTION_PROBLEMS);
                }
            }
        });
        eventPublisher.registerListener(new AbstractScopeAwareClientEventListener(EVENT_SCOPE) {

            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientEventUploadRetried.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                final ClientEventUploadRetried clientEvent = (ClientEventUploadRetried) event;
                if (clientEvent.getUploadTicket() != null) {
                    // A positive delay is formatted into the label, so a delay of 5 fills 5 into
                    // the delay template; a delay of 0 or below uses the plain connection-problems
                    // text.
                    int delay = clientEvent.getDelayBeforeRetry();
                    String statusText = ProgressIndicatorHandler.STATUS_UPLOAD_CONNECTION_PROBLEMS;
                    if (delay > 0) {
                        statusText = String.format(ProgressIndicatorHandler.STATUS_UPLOAD_CONNECTION_PROBLEMS_DELAY, delay);
                    }
                    getProgressIndicatorHandler().setCustomLabel(statusText);
                }
            }
        });
        eventPublisher.registerListener(new AbstractScopeAwareClientEventListener(EVENT_SCOPE) {

            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientEventUploadFileStarted.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                final ClientEventUploadFileStarted clientEvent = (ClientEventUploadFileStarted) event;
                final IUploadTicket upload = clientEvent.getUploadTicket();
                // Shows the current file's name and size; if the size cannot be read, an empty
                // size string is shown instead of failing the event.
                final Path file = clientEvent.getFile();
                if (upload != null && file != null) {
                    String fileName = file.toFile().getName();
                    String fileSize;
                    try {
                        fileSize = FileUtil.bytesToString(Files.size(file));
                    } catch (IOException e) {
                        fileSize = "";
                    }
                    getProgressIndicatorHandler().setCurrentProgressInformation(fileName, fileSize, true, ProgressIndicatorHandler.STATUS_UPLOADING_FILE);
                }
            }
        });
        eventPublisher.registerListener(new AbstractScopeAwareClientEventListener(EVENT_SCOPE) {

            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientEventUploadResumeAllowed.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                // Runs on the Swing event thread; the panel switches to its paused state and the
                // indicator ends in the PAUSED stage.
                SwingUtilities.invokeLater(() -> {
                    switchToPausedState();
                    getProgressIndicatorHandler()
                            .setStage(ProgressIndicatorHandler.ProgressStage.IN_PROGRESS);
                    getProgressIndicatorHandler().setStage(ProgressIndicatorHandler.ProgressStage.PAUSED);
                });
            }
        });
    }

    /**
     * Starts progress only while the indicator is still UNINITIALIZED, so repeated starting and
     * started events for the same upload do not restart it or reset its committed byte count.
     */
    private void initProgressHandler(final IUploadTicket upload) {
        if (getProgressIndicatorHandler().getStage() == ProgressIndicatorHandler.ProgressStage.UNINITIALIZED) {
            String uploadUuid = upload.getUuid();
            ProgressIndicatorHandler.ProgressMode progressMode = ProgressIndicatorHandler.ProgressMode.UPLOAD;
            long contentLength = upload.getBytesCommitted();
            long totalBytes = upload.getPlannedContentLength();
            getProgressIndicatorHandler().startProgress(uploadUuid, progressMode, contentLength, totalBytes, false);
        }
    }

    /**
     * 
     * Display the resume upload data in the UI.
     * 
     * @param uploadTicketUuid
     *            The ticket UUID of the upload.
     */
    @Override
    public void setUploadTicketUuid(final String uploadTicketUuid) {
        // Assumes the UUID resolves to a ticket: reloadedTicket is dereferenced without a null
        // check.
        log.debug("Setting uploadticket uuid [{}]", uploadTicketUuid);
        this.uploadTicketUuid = uploadTicketUuid;
        IDeliveryService deliveryService = getDRAVANIXClient().getServiceInstance(IDeliveryService.class);
        IUploadService uploadService = getDRAVANIXClient().getServiceInstance(IUploadService.class);
        IShareService shareService = getDRAVANIXClient().getServiceInstance(IShareService.class);
        IUploadTicket reloadedTicket = uploadService.findUploadTicketByUuid(uploadTicketUuid);

        // Tickets in state 20 or 30 go straight to the finished state; otherwise a paused ticket
        // restores the progress bar at its committed bytes in the PAUSED stage, and any other
        // ticket keeps the current state.
        if (reloadedTicket.getState() == 20 || reloadedTicket.getState() == 30) {
            switchToFinishedState();
        } else if (reloadedTicket.isPaused()) {
            switchToPausedState();
            String uploadUuid = reloadedTicket.getUuid();
            ProgressIndicatorHandler.ProgressMode progressMode = ProgressIndicatorHandler.ProgressMode.UPLOAD;
            long contentLength = reloadedTicket.getBytesCommitted();
            long totalBytes = reloadedTicket.getPlannedContentLength();
            getProgressIndicatorHandler().startProgress(uploadUuid, progressMode, contentLength, totalBytes, true);
            getProgressIndicatorHandler().setStage(ProgressIndicatorHandler.ProgressStage.PAUSED);
        }
        // Message, subject and recipients come from the delivery template; without a template the
        // subject and body are left as they are and recipients are cleared to an empty string.
        IDeliveryTemplate tmp = deliveryService.findDeliveryTemplateByUploadTicket(uploadTicketUuid);
        String recipients = "";
        if (tmp != null) {
            loadAndSetBodyText(deliveryService, tmp.getMessage());
            getInternalTxtSubject().setText(tmp.getMessage().getSubject());
            // Recipients are joined with semicolons, for example the list a and b becomes "a;b".
            recipients = StringUtil.concat(tmp.getRecipients(), ";");
        }
        setSelectedSecurityIndexBySecurityLevel(reloadedTicket.getSecurityLevel());
        getInternalTxtRecipients().setText(recipients);
        // addFolderToFilePanel signals a missing or locally changed file with
        // IllegalStateException; the error dialog is then queued on the Swing event thread and the
        // send panel is switched to its finished state so the upload is not resumed.
        try {
            addFolderToFilePanel(shareService, reloadedTicket.getTargetFolderUuid());
        } catch (IllegalStateException e) {
            log.warn("error while trying to set files to file table", e);
            SwingUtilities.invokeLater(
                    () -> DialogFactory.errorMessage(Messages.LBL_RESUME_UPLOAD_FILE_NOT_FOUND_TITLE, Messages.LBL_RESUME_UPLOAD_FILE_NOT_FOUND_MESSAGE));
            getInternalUploadPanel().getInternalSendPanel().switchToFinishedState();
        }
    }

    /**
     * successActionButtonCallback
     * 
     * @see com.dravanix.client.swing.panel.AbstractBodyTransferPanel#successActionButtonCallback()
     */
    @Override
    public void successActionButtonCallback() {
        // The inherited behaviour runs first; the optional listener is notified afterwards with
        // this panel as the event source.
        super.successActionButtonCallback();
        if (successActionListener != null) {
            ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, EVENT_CREATE_ANOTHER);
            successActionListener.actionPerformed(event);
        }
    }

    /**
     * @param shareService
     * @param shareUuid
     */
    private void addFolderToFilePanel(IShareService shareService, String shareUuid) {
        // Checks every child node of the share against its local file before any of them is added,
        // then adds all files to the item table in one call, in node order.
        List<? extends INode> nodes = shareService.findChildren(shareUuid);

        if (!nodes.isEmpty()) {
            List<Path> files = new ArrayList<Path>(nodes.size());
            nodes.forEach(node -> {
                Path clientFile = ((NodeDTO) node).getClientFile();
                // A missing local file aborts the whole loop, so no file from this folder reaches
                // the table.
                if (Files.notExists(clientFile)) {
                    throw new IllegalStateException("Cannot resume upload since client file has been removed from location [" + clientFile + "]!");
                } else if (FileNodeDTO.class.isAssignableFrom(node.getClass())) {
                    FileNodeDTO fileNode = (FileNodeDTO) node;
                    try {
                        // A file node must match both the recorded content length and
                        // last-modified millis; for example a local size of 1024 bytes against a
                        // recorded 2048 throws. If the size or time cannot be read, the
                        // IOException is only logged and the file is still added.
                        if (Files.size(clientFile) != fileNode.getContentLength()
                                || Files.getLastModifiedTime(clientFile).toMillis() != fileNode.getLastModified()) {
                            throw new IllegalStateException(
                                    "Cannot resume upload because client file has been changed locally [" + clientFile + "]!");
                        }
                    } catch (IOException e) {
                        log.error("Unable to handle client file {}", clientFile);
                    }
                }
                log.debug("Adding file '{}'", clientFile);
                files.add(clientFile);
            });
            if (!files.isEmpty()) {
                getInternalUploadPanel().getInternalItemTablePanel().addItems(files.stream().map(Path::toFile).toArray(File[]::new));
            }
        }
    }

    protected IExceptionHandler createExceptionHandler() {
        if (handler != null) {
            return handler;
        }
        // The intersection cast makes the lambda serializable along with this Swing panel. A cause
        // of UploadPausedException is shown as an information dialog rather than an error.
        handler = (IExceptionHandler & Serializable) e -> {
            if (e.getCause() instanceof UploadPausedException) {
                DisplayMessagesDialog.showMessage(Messages.DLG_UPLOAD_SUCCESSFULLY_PAUSED_TITLE, Messages.DLG_UPLOAD_SUCCESSFULLY_PAUSED_MESSAGE,
                        MessageDialogType.INFORMATION);
            } else {
                showExceptionDialog(e);
            }
        };
        return handler;
    }

    /**
     * 
     * Shows an exception dialog with localized text.
     * 
     * @param e
     *            The exception to show to the user.
     */
    private void showExceptionDialog(Exception e) {
        log.error("Exception occurred", e);
        // The exception is localized through the client's exception localizer using the Messages
        // resource bundle before it is shown.
        ILocalizedException localizedException = ((IClientContext) (getDRAVANIXClient())).getExceptionLocalizer().localizeException(e, Messages.getResourceBundle());
        // The first window known to AWT becomes the dialog's parent; with no windows the parent
        // stays null.
        Window[] windows = Window.getWindows();
        Window parent = null;
        if (windows.length > 0) {
            parent = windows[0];
        }

        ExceptionDialog dialog = new ExceptionDialog(parent, localizedException);

        // The panel is re-enabled before the dialog is made visible.
        setEnabled(true);
        dialog.setVisible(true);
    }

    /**
     * doPause
     * 
     * @see com.dravanix.client.swing.panel.AbstractBodyTransferPanel#doPause()
     */
    @Override
    protected void doPause() {
        // Only an upload marked in progress can be paused; clearing the flag first makes a second
        // call return early until a started event sets it again.
        if (!isInProgress()) {
            return;
        }
        setInProgress(false);
        // The pause event for the current ticket is published and the label changed on the Swing
        // event thread.
        SwingUtilities.invokeLater(() -> {
            IClientEventPublisher publisher = getDRAVANIXClient().getPublisher();
            publisher.publish(new ClientEventUploadPaused(EVENT_SCOPE, getUploadTicketUuid()));
            getProgressIndicatorHandler().setCustomLabel(Messages.LBL_TRY_TO_PAUSE);
        });
    }

    private void loadAndSetBodyText(IDeliveryService deliveryService, IMessage message) {
        String messageBody = "";
        // Security levels of 30 or more need the client's private key: the body is decrypted only
        // if decryptAndAssignPrivateKeyToClient returns true, and if it returns false or throws
        // SecuPassException the message area is left empty. Lower levels show the stored body
        // directly.
        if (deliveryService.findSecurityLevelByMessageUuid(message.getUuid()) >= 30) {
            boolean decryptAndAssignPrivateKeyToClient = false;
            try {
                decryptAndAssignPrivateKeyToClient = decryptAndAssignPrivateKeyToClient(getDRAVANIXClient());
            } catch (SecuPassException e) {
                log.error("Can not decrypt private key", e);
            }
            if (decryptAndAssignPrivateKeyToClient) {
                messageBody = getDRAVANIXClient().getServiceInstance(IDeliveryComposite.class).decryptMessage(message);
            }
        } else {
            messageBody = message.getBody();
        }
        getInternalTxtMessage().getTextArea().setText(messageBody);
    }
}
