/*
 * Event that wraps a Swing JPanel holding a notification. The panel is kept by reference, so the
 * receiver gets the caller's own component instance.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.IDefaultClientEvent;

import javax.swing.JPanel;

public class ClientEventAddNotification implements IDefaultClientEvent {

    private JPanel notificationPanel;

    public ClientEventAddNotification(final JPanel notificationPanel)
    {
        this.notificationPanel = notificationPanel;
    }

    public JPanel getNotificationPanel()
    {
        return notificationPanel;
    }
}
