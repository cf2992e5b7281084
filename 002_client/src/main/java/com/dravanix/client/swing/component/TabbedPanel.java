/*
 * A panel that keeps the ShareContainer passed at construction; getOwner returns it, and nothing
 * here changes it afterwards.
 */
package com.dravanix.client.swing.component;

import com.dravanix.client.swing.share.ShareContainer;

import javax.swing.JPanel;

/**
 * A tabbed panel with an owner.
 */
public class TabbedPanel extends JPanel {
    private static final long serialVersionUID = 6498502707681583140L;
    private ShareContainer owner;

    public TabbedPanel(ShareContainer owner) {
        super();
        this.owner = owner;
    }

    public ShareContainer getOwner() {
        return owner;
    }

}
