/*
 * Swaps the selected tab's title for a text field so the share behind it can be renamed in place.
 * A double click on the selected tab calls startTabTitleEditing, which checks permission and saves
 * the old tab component. Enter or loss of focus runs renameTabTitle, which rejects names that are
 * loaded, existing or reserved before setting the title and saving the share. Escape, and every
 * exit from renameTabTitle, go through cancelTabTitleEditing, which restores the saved component
 * and resets the state.
 */
package com.dravanix.client.swing.event;

import com.dravanix.client.Messages;
import com.dravanix.client.cache.IServiceWrapper;
import com.dravanix.client.swing.component.TabbedPanel;
import com.dravanix.client.swing.dialog.DisplayMessagesDialog;
import com.dravanix.client.swing.dialog.generic.MessageDialogType;
import com.dravanix.client.swing.share.ShareUI;
import com.dravanix.client.swing.util.PermissionHelper;
import com.dravanix.model.IShare;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Lets the user rename a share by double clicking its tab title. */
public class TabbedPaneTabEditListener extends MouseAdapter implements ChangeListener {

    private final JTabbedPane    owner;
    private final JTextField     editor            = new JTextField();

    private final IServiceWrapper service;
    private final PermissionHelper      permissionHelper;

    /**
     * A currentTabIndex of -1 means no edit is in progress; storedLength and storedDimension hold
     * the title length and editor size taken when editing began.
     */
    private int     currentTabIndex   = -1;
    private int     storedLength      = -1;
    private Dimension   storedDimension;
    /**
     * The tab component that the editor replaced, put back on cancel; it is null when the tab had
     * no custom component.
     */
    private Component   tabComponent  = null;

    public TabbedPaneTabEditListener(ShareUI ui, IServiceWrapper service, JTabbedPane _owner) {
        this.permissionHelper = new PermissionHelper(ui.getClient());
        this.service = service;

        owner = _owner;
        editor.setBorder(BorderFactory.createEmptyBorder());

        editor.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    renameTabTitle();
                    return;
                }

                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    cancelTabTitleEditing();
                    return;
                }

                // While the text is no longer than the starting title, the editor keeps its
                // starting size; once it is longer, a null preferred size lets it grow. For
                // example, with "Docs" (4) a fifth character clears the fixed size.
                Dimension dim = null;
                int caretPosition = editor.getText().length();
                if (caretPosition <= storedLength) {
                    dim = storedDimension;
                }
                editor.setPreferredSize(dim);
                _owner.revalidate();

            }
        });

        editor.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                // Committing on focus loss is safe to repeat: cancelling moves focus to the tab
                // pane, and the second call finds currentTabIndex at -1 and changes nothing.
                renameTabTitle();
            }
        });
    }

    /*
     * Restore the title to the tab
     */
    public void cancelTabTitleEditing() {
        // The guard makes repeated calls harmless once the editor has already been removed.
        if (currentTabIndex >= 0) {
            owner.setTabComponentAt(currentTabIndex, tabComponent);
            editor.setVisible(false);
            currentTabIndex = -1;
            storedLength = -1;
            tabComponent = null;
            editor.setPreferredSize(null);
            owner.requestFocusInWindow();
        }
    }

    private IShare getShareAt(int tabIndex) {
        // Each tab component must be a TabbedPanel, and the share is the one selected in that
        // panel's owner.
        final TabbedPanel panel = (TabbedPanel) owner.getComponentAt(tabIndex);
        return panel.getOwner().getSelectedShare();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // only act if user was double clicking on the selected tab label
        final Rectangle labelRect = owner.getUI().getTabBounds(owner, owner.getSelectedIndex());
        if (labelRect == null)
            return;
        boolean contains = labelRect.contains(e.getPoint());
        // Only a double click inside the selected tab's bounds starts editing; clicks on other
        // tabs do nothing.
        if (contains && e.getClickCount() == 2) {
            startTabTitleEditing();
        }
    }

    private synchronized void renameTabTitle() {
        // rename the tab and remove editor

        final String text = editor.getText().trim();

        // Trimming means "  A " is saved as "A". Blank text, or no edit in progress, skips the
        // rename and only restores the tab.
        if (currentTabIndex >= 0 && !text.isEmpty()) {

            final IShare share = getShareAt(currentTabIndex);
            final String shareName = share.getName();
            // The comparison ignores case, so changing only letter case, such as "docs" to "Docs",
            // is treated as no change and is not saved.
            if (!shareName.equalsIgnoreCase(text)) {
                // Editing is cancelled before the warning dialog is shown, so the original tab
                // component is back while the message is open.
                if (service.isShareLoaded(text) || service.isShareExists(text)) {
                    // warn already exists
                    cancelTabTitleEditing();
                    DisplayMessagesDialog.showMessage(Messages.MSG_SHARE_NAME_ALREADY_EXISTS_HEADER,
                            Messages.MSG_SHARE_NAME_ALREADY_EXISTS, MessageDialogType.WARNING);
                } else if (service.isShareNameReserved(text)) {
                    // warn name is reserved
                    cancelTabTitleEditing();
                    DisplayMessagesDialog.showMessage(Messages.MSG_SHARE_NAME_IS_RESERVED_HEADER,
                            String.format(Messages.MSG_SHARE_NAME_IS_RESERVED, text), MessageDialogType.WARNING);
                } else {
                    owner.setTitleAt(currentTabIndex, text);
                    // The title is always set, but the share is renamed and saved only when the
                    // replaced tab component was a JLabel.
                    if (tabComponent instanceof JLabel) {
                        share.setName(text);
                        service.saveNode(share);
                    }
                }
            }
        }
        // Runs on every path; after a warning it has already run once, and this second call does
        // nothing.
        cancelTabTitleEditing();
    }

    public void startTabTitleEditing() {

        final IShare share = getShareAt(owner.getSelectedIndex());
        // Without rename permission, no state changes and the tab keeps its normal component.
        if (!permissionHelper.canRenameShare(share))
            return;

        currentTabIndex = owner.getSelectedIndex();
        tabComponent = owner.getTabComponentAt(currentTabIndex);
        owner.setTabComponentAt(currentTabIndex, editor);
        editor.setVisible(true);
        final String title = getShareAt(owner.getSelectedIndex()).getName();
        editor.setText(title);
        editor.selectAll();
        editor.requestFocusInWindow();
        // Taken after setText, so storedLength is the length of the original share name that the
        // key listener compares against.
        storedLength = editor.getText().length();
        storedDimension = editor.getPreferredSize();
        // The minimum size is pinned to the starting size so the editor never shrinks below the
        // original title width.
        editor.setMinimumSize(storedDimension);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
    }

}
