/*
 * Swing front-end variant of the validation handler that asks the user through a confirmation
 * dialog whether to send to recipients who lack end-to-end accounts.
 */
package com.dravanix.client.util;

import com.dravanix.client.IClientContext;
import com.dravanix.client.Messages;
import com.dravanix.client.swing.dialog.generic.DialogFactory;

/**
 * 
 * A simple extension to {@link ValidationHandler} for the AWT based Front-End
 */
public class SwingValidationHandler extends ValidationHandler {

    public SwingValidationHandler(final IClientContext clientContext) {
        super(clientContext);
    }

    @Override
    protected boolean confirmNewAccountInvitation(String recipients) {
        // The question text and the recipient string are joined by a newline into one message, and
        // the dialog's boolean answer is returned unchanged.
        return DialogFactory.confirmDecision(Messages.QST_SEND_TO_RECIPIENTS_WITHOUT_E2E_ACCOUNTS + "\n" + recipients);
    }
}
