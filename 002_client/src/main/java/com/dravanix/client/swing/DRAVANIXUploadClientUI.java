/*
 * Starts an upload from the panel's form, or resumes one that already has a ticket, and handles
 * what a failed run leaves behind. doUpload checks the input, moves the panel to its in-progress
 * state and hands a runnable to the client's runnable invoker. That runnable picks the security
 * level, then either resumes the ticket found by UUID or calls uploadAndDeliver to create one, and
 * stores the resulting ticket UUID.
 */
package com.dravanix.client.swing;

import com.dravanix.async.thread.IRunnable;
import com.dravanix.client.ClientContextImpl;
import com.dravanix.client.Messages;
import com.dravanix.client.event.impl.ClientEventUploadResumeAllowed;
import com.dravanix.client.swing.component.combo.ITooltipAwareComboItem;
import com.dravanix.client.swing.dialog.generic.DialogFactory;
import com.dravanix.client.swing.panel.IUploadStateAware;
import com.dravanix.client.swing.style.ComponentStyleManager;
import com.dravanix.exception.FileNotAllowedException;
import com.dravanix.exception.GlobalQuotaReachedException;
import com.dravanix.exception.UploadPausedException;
import com.dravanix.exception.transfer.TransferAuthorizationFailedException;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.exception.transfer.TransferQuotaExceededException;
import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.service.IUploadService;
import com.dravanix.service.transfer.http.IHttpUploadProcess;
import com.dravanix.util.DateTimeUtil;

import java.io.File;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;

/**
 * Upload panel
 *
 */
@Log4j2
public class DRAVANIXUploadClientUI extends DRAVANIXBaseUploadClientUI implements IUploadStateAware
{
	/**
	 * Given to both the upload process and the resume-allowed event, so both carry the same scope.
	 */
	private static final int EVENT_SCOPE = 1;

	private static final long serialVersionUID = -1811942669708754450L;

	public DRAVANIXUploadClientUI(ClientContextImpl clientContext)
	{
		super(clientContext);
	}

	@Override
	protected void doUpload()
	{
		ComponentStyleManager.getInstance().applyStyles(this);
		if (!validateInput())
		{
			return;
		}
		switchToInProgressState();

		// Recipient autocomplete entries are flushed only for a new upload, not for one continuing
		// an existing ticket.
		if (StringUtils.isEmpty(getUploadTicketUuid()))
		{
			getRecipientAddressAutoCompleteProvider().flush();
		}

		// The file list is read on the thread that called doUpload, before the runnable is handed
		// off.
		File[] items = (File[]) getInternalUploadPanel().getInternalItemTablePanel().getItems();

		IRunnable runnable = () -> {
			IHttpUploadProcess uploadProcess = getDRAVANIXClient().getServiceInstance(IHttpUploadProcess.class);
			uploadProcess.setEventScope(EVENT_SCOPE);

			// collecting some parameters required
			// security
			ITooltipAwareComboItem item = (ITooltipAwareComboItem) getInternalCmbSecurity().getSelectedItem();
			// Stays 0 when no security item is selected. Levels of 20 or more first need the
			// private key decrypted and assigned to the client; if that fails, the panel returns
			// to its new state and nothing is uploaded.
			int security = 0;
			if (item != null)
			{
				security = (Integer) item.getValue();
			}
			else
			{
				log.error("Can not determine security level since no item is selected");
			}

			if (security >= 20 && !decryptAndAssignPrivateKeyToClient(getDRAVANIXClient()))
			{
				switchToNewState();
				return;
			}

			// expiration period: from days to milliseconds
			long expiration = DateTimeUtil.daysToMillis(getExpirationPeriodDays());
			try
			{
				IUploadTicket uploadTicket = null;
				if (StringUtils.isNotEmpty(getUploadTicketUuid()))
				{
					IUploadService uploadService = getDRAVANIXClient().getServiceInstance(IUploadService.class);
					uploadTicket = uploadService.findUploadTicketByUuid(getUploadTicketUuid());
				}

				// A UUID that finds no ticket also falls through to a new upload.
				if (uploadTicket == null)
				{
					log.debug("Starting new upload, since no ticket available yet");
					uploadTicket = uploadProcess.uploadAndDeliver(items, security, getInternalTxtMessage().getTextArea().getText(), getInternalTxtSubject().getText(), getRecipients(), expiration);
					log.debug("New ticket created [{}]", uploadTicket.getUuid());
				}
				else
				{
					log.debug("Ticket [{}] already available. Resuming upload.", uploadTicket.getUuid());
					uploadProcess.setUploadTicket(uploadTicket);
					uploadProcess.resume();
				}
				this.uploadTicketUuid = uploadTicket.getUuid();
			}
			catch (Exception e)
			{
				// When no UUID was set yet, the process's ticket UUID is kept and resume is
				// allowed again, so a later doUpload resumes that ticket instead of starting over.
				log.debug("Exceptions during upload. Trying to handle it.", e);
				if (StringUtils.isEmpty(getUploadTicketUuid()))
				{
					this.uploadTicketUuid = uploadProcess.getUploadTicketUuid();
				}

				getDRAVANIXClient().getPublisher().publish(new ClientEventUploadResumeAllowed(EVENT_SCOPE));
				// A pause, matched by exception type or by its simple class name in the message,
				// ends the run quietly and keeps the ticket.
				if ((e.getMessage() != null && e.getMessage().contains(UploadPausedException.class.getSimpleName())) || e instanceof UploadPausedException)
				{
					return;
				}
				Class<?> exceptionClass = e.getClass();
				// A TransferException with a cause is classified by that cause. Example: a
				// TransferException wrapping TransferQuotaExceededException cancels the process,
				// ends progress, clears the UUID and resets the panel. It then shows the quota
				// dialog, built from the cause's required and allowed sizes.
				if (TransferException.class.isAssignableFrom(exceptionClass) && e.getCause() != null)
				{
					exceptionClass = e.getCause().getClass();
				}
				log.error("Failure during upload", e);
				if (TransferAuthorizationFailedException.class.isAssignableFrom(exceptionClass) || FileNotAllowedException.class.isAssignableFrom(exceptionClass)
						|| GlobalQuotaReachedException.class.isAssignableFrom(exceptionClass) || TransferQuotaExceededException.class.isAssignableFrom(exceptionClass))
				{
					uploadProcess.cancel();
					getProgressIndicatorHandler().endProgress();
					this.uploadTicketUuid = null;
					switchToNewState();
				}

				if (TransferQuotaExceededException.class.isAssignableFrom(exceptionClass) || GlobalQuotaReachedException.class.isAssignableFrom(exceptionClass))
				{
					Throwable quota = exceptionClass == e.getClass() ? e : e.getCause();
					String errorMessage;
					if (quota instanceof TransferQuotaExceededException)
					{
						TransferQuotaExceededException cause = (TransferQuotaExceededException) quota;
						errorMessage = Messages.getMessage(Messages.LBL_SHARE_DIALOG_QUOTA_EXCEEDED, cause.getRequiredTransferBytesFormatted(), cause.getAllowedQuotaBytesFormatted());
					}
					else
					{
						errorMessage = quota.getLocalizedMessage();
					}
					DialogFactory.errorMessage(Messages.LBL_UPLOAD_SIZE_EXCEEDED, errorMessage);
				}
				else
				{
					// Authorization and file-not-allowed failures reset the panel above and are
					// still rethrown here, as is every other non-quota failure.
					throw e;
				}
			}
		};
		getDRAVANIXClient().getRunnableInvoker().invoke(runnable);
	}
}
