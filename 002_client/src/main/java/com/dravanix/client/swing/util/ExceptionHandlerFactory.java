package com.dravanix.client.swing.util;

import com.dravanix.async.thread.IExceptionHandler;
import com.dravanix.client.IClientContext;
import com.dravanix.client.Messages;
import com.dravanix.client.swing.dialog.DisplayMessagesDialog;
import com.dravanix.client.swing.dialog.ExceptionDialog;
import com.dravanix.client.swing.dialog.generic.DialogFactory;
import com.dravanix.client.swing.dialog.generic.MessageDialogType;
import com.dravanix.exception.localization.ExceptionLocalizerFinder;
import com.dravanix.exception.localization.IExceptionLocalizer;
import com.dravanix.exception.localization.ILocalizedException;

import java.awt.Window;

import javax.swing.JDialog;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.security.access.AccessDeniedException;

/**
 * This factory creates a custom exception handler.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@Log4j2
public class ExceptionHandlerFactory {

	/**
	 * This action should be performed, whenever an exception occurs during the
	 * client execution.
	 * 
	 * @param client
	 *          the client, which might have a localizer instance
	 * @return an exception handler for threads
	 */
	public static IExceptionHandler createExceptionHandler(IClientContext client) {
		// The client is captured once. It may be null, which getLocalizedException handles.
		return new IExceptionHandler() {

			private final IClientContext clientContext = client;

			@Override
			public void handleException(final Exception e) {
				log.error("Exception occurred and is handled by '{}'", ExceptionHandlerFactory.class.getSimpleName(), e);
				Window window = null;
				// The first known window becomes the dialog owner. With no windows it stays null
				// and the dialog has no owner.
				Window[] windows = Window.getWindows();
				if(windows.length > 0) {
					window = windows[0];
				}

				// This searches the whole cause chain and is tested before the redirect check, so
				// access denied takes priority.
				if(isCausedByAccessDeniedException(e)) {
					DisplayMessagesDialog.showMessage(
							Messages.ACCESS_DENIED_TITLE,
							Messages.ACCESS_DENIED_DESC,
							MessageDialogType.WARNING);
				} else if(e.getCause() != null && e.getCause().getMessage() != null && e.getCause().getMessage()
						.contains(
								"Did not receive successful HTTP response: status code = 302, status message = [Found]")) {
					// Only the direct cause's message is inspected. An HTTP 302 redirect there is
					// reported as an expired session.
					DialogFactory.errorMessage(Messages.SESSION_EXPIRED_TITLE, Messages.SESSION_EXPIRED_DESC);
				} else {

					log.debug("Default handling for exception", e);
					ILocalizedException exh = getLocalizedException(this.clientContext, e);
					ExceptionDialog dialog = new ExceptionDialog(window, exh);
					// Disposing on close releases the dialog's resources, since a new dialog is
					// created for each handled exception.
					dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
					dialog.setEnabled(true);
					dialog.setVisible(true);
				}
			}
		};
	}

	public static ILocalizedException getLocalizedException(IClientContext context, Throwable e) {
		// Without a context, a fresh ExceptionLocalizerFinder is used.
		IExceptionLocalizer exceptionLocalizer = context == null ? new ExceptionLocalizerFinder()
				: context.getExceptionLocalizer();

		return exceptionLocalizer.localizeException(e, Messages.getResourceBundle());
	}

	/**
	 * This method checks, whether the exception comes from an
	 * AccessDeniedException.
	 * 
	 * @param e
	 *          an exception
	 * @return true, if the exception was caused by an AccessDeniedException
	 *         (which direclty means that the given resource could not be
	 *         accessed)
	 */
	private static boolean isCausedByAccessDeniedException(Exception e) {
		// indexOfThrowable matches the exact class only, so subclasses of AccessDeniedException
		// are not detected.
		return ExceptionUtils.indexOfThrowable(e, AccessDeniedException.class) != -1;
	}

}
