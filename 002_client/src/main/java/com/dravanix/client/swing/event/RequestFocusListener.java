package com.dravanix.client.swing.event;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * This class is used to set focus on a component once it is shown.
 *
 */
public class RequestFocusListener implements AncestorListener, Runnable {

    private boolean     removeListener;
    private JComponent  component;

    public RequestFocusListener() {
        this(true);
    }

    /*
     * false keeps requesting focus every time the component is added to a shown ancestor
     */
    public RequestFocusListener(boolean removeListener) {
        this.removeListener = removeListener;
    }

    @Override
    public void ancestorAdded(AncestorEvent e) {
        // invokeLater queues the focus request, so component is set below before run executes.
        SwingUtilities.invokeLater(this);
        component = e.getComponent();

        // By default the listener removes itself, so focus is requested only the first time the
        // component is shown.
        if (removeListener)
            component.removeAncestorListener(this);
    }

    @Override
    public void ancestorMoved(AncestorEvent e) {
    }

    @Override
    public void ancestorRemoved(AncestorEvent e) {
    }

    @Override
    public void run() {
        if (component != null)
            component.requestFocus();
    }
}
