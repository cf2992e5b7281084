/*
 * Opens the create-share dialog for the owning ShareUI on any click on the component it listens
 * to, with no check of button or click count.
 */
package com.dravanix.client.swing.event;

import com.dravanix.client.swing.dialog.CreateShareDialogHelper;
import com.dravanix.client.swing.share.ShareUI;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class CreateShareMouseListener extends MouseAdapter {

    private final ShareUI owner;

    @Override
    public void mouseClicked(MouseEvent e) {
        CreateShareDialogHelper.showCreateShareDialog(owner);
    }
}
