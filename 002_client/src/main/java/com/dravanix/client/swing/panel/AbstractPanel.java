package com.dravanix.client.swing.panel;

import com.dravanix.client.ClientContextImpl;
import com.dravanix.client.IClientContext;
import com.dravanix.client.SecuPassException;
import com.dravanix.client.swing.dialog.SecuPassDialog;
import com.dravanix.client.swing.dialog.generic.DialogFactory;
import com.dravanix.client.swing.style.ComponentStyleManager;
import com.dravanix.model.IUser;
import com.dravanix.service.encryption.IEncryptionComposite;
import com.dravanix.user.UserHelper;

import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;

import lombok.extern.log4j.Log4j2;

@Log4j2
public abstract class AbstractPanel extends JPanel {

	/**
	 * Serial version UID.
	 */
    private static final long serialVersionUID = -1076876402031435892L;

    /**
     * Collection of components, which are shown as having errors.
     */
    private Set<Component> errorComponents = new HashSet<Component>();

    /**
     * Initial creation of panel components.
     */
    public final void create() {
        // Fixed order: the before hook, then the subclass content, then styling, which needs the
        // components to exist. The method is final, so subclasses change only the hooks.
        onBeforeContentCreated();
        createContent();
        onAfterContentCreated();

        addComponentListener(createComponentListener());
    }

    protected ComponentListener createComponentListener() {
        // Every resize or move revalidates the layout and then repaints. Show and hide events are
        // ignored.
        return new ComponentListener() {

            @Override
            public void componentResized(ComponentEvent e) {
                log.debug("Component resized event for {}", e.getComponent().getName());
                e.getComponent().revalidate();
                log.debug("Revalidate finished");
                e.getComponent().repaint();
                log.debug("Repaint finished");
            }

            @Override
            public void componentMoved(ComponentEvent e) {
                componentResized(e);
            }

            @Override
            public void componentShown(ComponentEvent e) { }

            @Override
            public void componentHidden(ComponentEvent e) { }
        };
    }

    protected abstract void createContent();

    /**
     * Returns false when the account has no SecuPass key, the dialog was cancelled or
     * interrupted, or decryption failed at runtime. A SecuPassException from decryption reaches the
     * caller, while runtime failures are logged here.
     */
    public boolean decryptAndAssignPrivateKeyToClient(final ClientContextImpl client) throws SecuPassException {
        // A client that already holds a key never sees the dialog.
        if (client.getPEMFormattedPrivateKey() != null) {
            // nothing to do for us -- we already have a private key
            return true;
        }

        // Load private key and ask for its encryption password
        IUser loggedInUser = client.getUser(true);
        if (!UserHelper.isE2EAccount(loggedInUser)) {
            // The user has no private key -- no need to argue
            log.debug("User {} not activated his SecuPass-Key yet.", loggedInUser.getAddress());
            return false;
        }
        // No private key available -- show dialog and request his password
        SecuPassDialog dialog = new SecuPassDialog(client);
        dialog.setCheckEncryptionPasswordForLoggedInUser(true);
        try {
            // The dialog is modal, so setVisible blocks until it closes and the flags below hold
            // the user's choice.
            dialog.setModal(true);
            dialog.setVisible(true);
            if (dialog.isInterruptFlag() || !dialog.isOkClicked()) {
                return false;
            }

            decryptPrivateKey(client, String.valueOf(dialog.getTxtPassword().getPassword()));
        } catch (RuntimeException e) {
            log.error("Can not decrypt private key for user '{}'", loggedInUser.getName(), e);
            return false;
        }
        return true;
    }

    /**
     * Forwards the SecuPassKey to the client to decrypt the private key.
     *
     * @param client client object that controls application
     * @param passwordSecuPassKey entered SecuPassKey
     * @throws SecuPassException if the SecuPassKey can not be applied
     */
    protected void decryptPrivateKey(IClientContext client, String passwordSecuPassKey) throws SecuPassException {
        client.enableSecuPassAndUpdateSecuPassIfRequired(passwordSecuPassKey);
    }

    /**
     * Executed when changing to another UI panel.
     */
    public abstract void destroy();

    /**
     * Internal call after all content components were created.
     */
    protected void onAfterContentCreated() {
        ComponentStyleManager.getInstance().applyStyles(this);
    }

    /**
     * Internal call before content components are created.
     */
    protected void onBeforeContentCreated() {
    }

    /**
     * Resets all errors by reapplying the styles for the components stored in the internal collection of
     * components with errors.
     */
    protected void resetErrors() {
        log.debug("Resetting #{} errors.", errorComponents.size());
        // The set is not cleared here, so every component that ever showed an error is restyled on
        // each reset.
        for (Component component : errorComponents) {
            ComponentStyleManager.getInstance().applyStyle(component);
        }
    }

    /**
     * Shows an error message as a popup and highlights the component with an error.
     *
     * @param component component, which has an error
     * @param message error message
     */
    protected void showError(final Component component, final String message) {
        // The component is recorded before styling so that resetErrors can restore its normal
        // style later.
        errorComponents.add(component);
        ComponentStyleManager.getInstance().applyErrorStyle(component);
        DialogFactory.errorMessage(message);
    }

    /**
     * Performs an input validation. A failed validation adds the component to the internal collection of components
     * with errors.
     *
     * @return <code>true</code> if the validation was successful, otherwise <code>false</code>
     */
    public boolean validateInput() {
        // Subclasses override this; the default accepts any input.
        return true;
    }

    protected boolean validateSecuPassKeyForLoggedInUser(IClientContext client, final String secuPassKey) {
        return client.getServiceInstance(IEncryptionComposite.class)
            .validateSecuPassKeyForLoggedInUser(secuPassKey);
    }
}
