/*
 * Shows and edits the membership of one share in a dialog: a table of members loaded through the
 * service wrapper, an input row for inviting recipients, and owner-only checkboxes for member
 * access and member invitations. Inviting parses and validates the typed recipients, decrypts the
 * private key through the parent panel, then runs the invitation on a new thread, pauses, reloads
 * memberships and hands the result back to the event dispatch thread to add rows. A card layout
 * swaps the input row for a progress panel during an invitation, and client events registered once
 * per dialog drive that panel's total and progress. Removing members goes through a right-click
 * menu or the Delete key and ends in two chained SwingWorkers: the first removes the logged-in
 * user, and the second removes everyone else and then publishes a view refresh. The errorMessage
 * field carries failures from these paths to validateInput or to the post-invitation callback,
 * which show it and clear it.
 */
package com.dravanix.client.swing.dialog;

import com.dravanix.async.thread.IExceptionHandler;
import com.dravanix.client.ClientContextImpl;
import com.dravanix.client.IClientContext;
import com.dravanix.client.Messages;
import com.dravanix.client.SecuPassException;
import com.dravanix.client.cache.IServiceWrapper;
import com.dravanix.client.event.IClientEventListener;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.IDefaultClientEvent;
import com.dravanix.client.event.impl.ClientEventGrantAccessAmountOfAccessKeysEncrypted;
import com.dravanix.client.event.impl.ClientEventInviteToShareAllAccessDescriptorsRegistered;
import com.dravanix.client.event.impl.ClientEventRefreshViews;
import com.dravanix.client.swing.component.table.NextFocusHandler;
import com.dravanix.client.swing.component.table.PreviousFocusHandler;
import com.dravanix.client.swing.dialog.generic.DialogFactory;
import com.dravanix.client.swing.dialog.generic.MessageDialogType;
import com.dravanix.client.swing.icon.FontAwesomeUtil;
import com.dravanix.client.swing.panel.AbstractPanel;
import com.dravanix.client.swing.panel.ProgressIndicatorPanel;
import com.dravanix.client.swing.progress.ProgressIndicatorHandler;
import com.dravanix.client.swing.redistribution.RedistributionHandler;
import com.dravanix.client.swing.share.ShareUI;
import com.dravanix.client.swing.util.ControlIdUtil;
import com.dravanix.client.swing.util.PermissionHelper;
import com.dravanix.client.swing.util.ShareHelper;
import com.dravanix.client.swing.util.SwingUtil;
import com.dravanix.client.util.SwingValidationHandler;
import com.dravanix.exception.InviteUserToShareException;
import com.dravanix.exception.ReadShareMembersException;
import com.dravanix.exception.RecipientNotFoundException;
import com.dravanix.exception.ShareMembershipDeleteException;
import com.dravanix.exception.UserCreationForShareInvitationForbiddenException;
import com.dravanix.exception.UserNotAllowedForShareInvitationException;
import com.dravanix.model.IShare;
import com.dravanix.model.IShareMembership;
import com.dravanix.model.IUser;
import com.dravanix.service.IAccountService;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.TableColumn;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * createDialogBody sets up tableShare, txtEnterNewUser and progressBarHandler, and the listeners
 * and menu handlers below read those fields, so they act only after the body is built.
 */
@Log4j2
public class InviteToShareDialog extends AbstractBaseDialog {

    /**
     * Returned by removeOneByOneUserFromShare and regrantAccessToSelectedUsers on every path,
     * including success.
     */
    public static final Integer NO_FURTHER_ACTION = -1;

    public static final Integer DELETE_SHARE_USER = 0;

    public static final Integer CANCEL_SHARE_DELETE_ACTION = 3;

    public static final Integer DELETE_ALL_USERS_SHARE_DELETE_ACTION = 2;

    private static final long serialVersionUID = -8342960837569921845L;

    /**
     * Card names in progressBarCardLayoutHolder, one for the input row and one for the progress
     * panel; every exit of an invitation shows LAYOUT_NEW_USER again.
     */
    private static final String LAYOUT_NEW_USER = "newUserPanel";

    private static final String LAYOUT_PROGRESS_BAR = "inviteprogressBar";

    private final PermissionHelper permissionHelper;

    private final IShare selectedShare;

    private final ShareTableModel model;

    private final IClientContext client;

    private final AbstractPanel parentPanel;

    private final IExceptionHandler exceptionHandler;

    private final CardLayout progressBarCardLayout = new CardLayout();

    private final JPanel progressBarCardLayoutHolder = new JPanel(progressBarCardLayout);

    /**
     * Computed once in the constructor; it decides whether the two settings checkboxes are built
     * and whether the regrant item can be enabled.
     */
    private final boolean isOwner;

    private final IServiceWrapper service;

    private JPanel bodyPanel;

    private JTable tableShare;

    private JTextField txtEnterNewUser;

    /**
     * Null until createDialogBody runs; the event listeners from initProgressBar read this field
     * only when an event fires, so they use the handler created later.
     */
    private ProgressIndicatorHandler progressBarHandler;

    /**
     * Guards initProgressBar so the two publisher listeners are registered only once per dialog
     * instance.
     */
    private boolean progressBarInitialized = false;

    /**
     * Created on the first finished invitation and reused for later ones.
     */
    private RedistributionHandler redistributionHandler;

    /**
     * Pending error text shared by input validation, the key decryption paths and the invitation
     * thread; whichever code shows it sets it back to null.
     */
    private String errorMessage;

    public InviteToShareDialog(final AbstractPanel parentPanel, final IClientContext client,
            final IServiceWrapper service, final IShare selectedShare,
            final IExceptionHandler exceptionHandler) {
        super(parentPanel);
        this.parentPanel = parentPanel;
        this.service = service;
        this.selectedShare = selectedShare;
        this.client = client;
        this.exceptionHandler = exceptionHandler;
        permissionHelper = new PermissionHelper(client);
        // loadShareUsers needs permissionHelper and model, so these assignments must come before
        // it.
        isOwner = permissionHelper.isLoggedInUserOwnerOfShare(selectedShare);
        model = new ShareTableModel(selectedShare, service);
        // Fills the model before the table exists; createDialogBody later builds the table on this
        // same model.
        loadShareUsers();
        getDialogPanel().setHeaderText(Messages.getMessage(Messages.LBL_SHARE_USER_HEADER_TEXT,
                selectedShare.getName()));
        setBounds(100, 100, 650, 450);
        setMinimumSize(new Dimension(550, 750));
        setShowFooterPanel(false);
        getDialogPanel().setHeaderText(
                Messages.getMessage(Messages.LBL_SHARE_USER_HEADER_TEXT,
                        selectedShare.getName()), 2);
        getDialogPanel().setHeaderLogo(FontAwesome.USERS);
        // Registers the progress listeners here, although progressBarHandler is only created in
        // createDialogBody.
        initProgressBar();
    }

    /**
     * A membership can be removed exactly when it is not the owner's; every delete path and the
     * popup's enablement go through this check.
     */
    protected boolean canBeRemoved(final IShareMembership membership) {
        return !isOwner(membership);
    }

    @SuppressWarnings("deprecation")
    private boolean isOwner(final IShareMembership membership) {
        return membership.isOwner();
    }

    @Override
    public void createDialogBody(final JPanel bodyPanel) {
        this.bodyPanel = bodyPanel;
        final JLabel infoText = new JLabel(Messages.getMessage(Messages.LBL_INFO_TEXT, selectedShare));
        bodyPanel.add(infoText, ShareHelper.createGridBagConstraints(2, 0, 0, 1.0d, 0.0d));
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setName(ControlIdUtil.createControlID("PanelEmail", this.getClass()));
        final JLabel label = new JLabel();
        label.setText(Messages.LBL_USER_INPUT_TITLE);
        panel.add(label, ShareHelper.createGridBagConstraints(1, 0, 0, 0.0d, 1.0d, new Insets(0, 0, 0, 3)));
        txtEnterNewUser = new JTextField();
        // Enter first clears the table selection, then invites whatever text is in the field; the
        // OK button below runs the same invitation.
        txtEnterNewUser.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(final KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                    tableShare.clearSelection();
                    inviteUserToShare(txtEnterNewUser.getText());
                }
            }
        });
        txtEnterNewUser.setColumns(400);
        txtEnterNewUser.addKeyListener(getKeyListener());
        panel.add(txtEnterNewUser, ShareHelper.createGridBagConstraints(1, 1, 0, 1.0d, 1.0d, new Insets(0, 0, 0, 5)));
        // The base dialog's OK button is moved into the input row and relabelled as the invite
        // button; its enabled state is set once, from the invite permission.
        getBtnOkButton().setText(Messages.LBL_USER_INPUT_BUTTON_TITLE);
        getBtnOkButton().setToolTipText(Messages.TOOLTIP_INVITE_USER_TO_SHARE);
        getBtnOkButton().addKeyListener(getKeyListener());
        panel.add(getBtnOkButton(), ShareHelper.createGridBagConstraints(1, 2, 0, 0.0d, 1.0d, new Insets(0, 0, 0, 5)));
        getBtnOkButton().addActionListener(event -> {
            inviteUserToShare(txtEnterNewUser.getText());
        });
        getBtnOkButton().setEnabled(permissionHelper.canInviteMembers(selectedShare));
        JButton btnReload = new JButton();
        btnReload.setName(ControlIdUtil.createControlID("ButtonReloadUserList", this.getClass()));
        btnReload.setIcon(IconFontSwing.buildIcon(FontAwesome.REFRESH, FontAwesomeUtil.FONT_SIZE_SMALL));
        btnReload.setToolTipText(Messages.TOOLTIP_USER_RELOAD_BUTTON);
        btnReload.addKeyListener(getKeyListener());
        panel.add(btnReload, ShareHelper.createGridBagConstraints(1, 3, 0, 0.0d, 1.0d));
        // The reload is deferred to the event queue, then refetches the memberships and redraws
        // the whole table; a failed read leaves the table empty, as loadShareUsers shows.
        btnReload.addActionListener(event -> {
            SwingUtilities.invokeLater(() -> {
                loadShareUsers();
                model.fireTableDataChanged();
            });
        });
        // The input row and the progress panel share one card slot, so only one of them is visible
        // at a time.
        progressBarCardLayoutHolder.add(panel, LAYOUT_NEW_USER);
        progressBarCardLayoutHolder.setName(ControlIdUtil.createControlID("ProgressBarCardLayoutHolder",
                this.getClass()));
        ProgressIndicatorPanel progressIndicatorPanel = new ProgressIndicatorPanel();
        progressIndicatorPanel.create();
        progressBarHandler = new ProgressIndicatorHandler(progressIndicatorPanel);
        JPanel progressPanel = new JPanel(new GridBagLayout());
        progressPanel.setName(ControlIdUtil.createControlID("ContainerProgress", this.getClass()));
        progressPanel.add(progressIndicatorPanel, ShareHelper.createGridBagConstraints(2, 0, 1, 1.0d, 0.0d,
                new Insets(10, 0, 0, 0)));
        progressBarCardLayoutHolder.add(progressPanel, LAYOUT_PROGRESS_BAR);
        bodyPanel.add(progressBarCardLayoutHolder, ShareHelper.createGridBagConstraints(2, 0, 1, 1.0d, 0.0d,
                new Insets(10, 0, 0, 0)));
        tableShare = new JTable(model);
        tableShare.setFillsViewportHeight(true);
        tableShare.setAutoCreateColumnsFromModel(true);
        tableShare.setBorder(new LineBorder(new Color(0, 0, 0)));
        final Border border = BorderFactory.createEmptyBorder();
        tableShare.setBorder(border);
        tableShare.setRowHeight(40);
        tableShare.setVisible(true);
        tableShare.setShowGrid(false);
        tableShare.setShowHorizontalLines(false);
        tableShare.setShowVerticalLines(false);
        tableShare.setBackground(Color.WHITE);
        tableShare.getTableHeader().setReorderingAllowed(true);
        tableShare.getTableHeader().setResizingAllowed(true);
        tableShare.setPreferredScrollableViewportSize(new Dimension(560, 200));
        tableShare.addKeyListener(getKeyListener());
        // Replaces the table's default actions for moving to the next and previous column cell
        // with the two focus handlers.
        ActionMap am = tableShare.getActionMap();
        am.put("selectPreviousColumnCell", new PreviousFocusHandler());
        am.put("selectNextColumnCell", new NextFocusHandler());
        // Column 0 is fixed at 20 pixels because its minimum, maximum and preferred widths match;
        // the other columns get only minimum and preferred widths and stay resizable.
        TableColumn column = tableShare.getColumnModel().getColumn(0);
        column.setMinWidth(20);
        column.setMaxWidth(20);
        column.setPreferredWidth(20);
        column = tableShare.getColumnModel().getColumn(1);
        column.setMinWidth(30);
        column.setPreferredWidth(150);
        column = tableShare.getColumnModel().getColumn(2);
        column.setMinWidth(100);
        column.setPreferredWidth(170);
        column = tableShare.getColumnModel().getColumn(3);
        column.setMinWidth(50);
        column.setPreferredWidth(170);
        bodyPanel.add(new JScrollPane(tableShare), ShareHelper.createGridBagConstraints(1, 0, 2, 1.0d, 1.0d,
                new Insets(10, 0, 15, 0)));
        tableShare.addMouseListener(new MouseAdapter() {
            private void handleMouseEvent(final MouseEvent event) {
                // Only the right button acts: the clicked row is folded into the selection, then
                // the member menu is built for the current selection.
                if (event.getButton() == MouseEvent.BUTTON3) {
                    SwingUtil.updateSelectionAfterRightClick(tableShare, event);
                    showPopupMenuForShareMemberMaintainance(event);
                }
            }

            @Override
            public void mousePressed(final MouseEvent event) {
                handleMouseEvent(event);
            }

            @Override
            public void mouseReleased(final MouseEvent event) {
                handleMouseEvent(event);
            }
        });
        tableShare.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(final KeyEvent event) {
                // Delete removes the selected members through the same confirmation flow as the
                // menu items.
                if (event.getKeyCode() == KeyEvent.VK_DELETE) {
                    removeUsersByDeleteKey();
                }
            }
        });
        // Only the share owner gets the two settings checkboxes.
        if (isOwner) {
            createMemberAccessCheckbox(bodyPanel);
            createMemberInviteCheckbox(bodyPanel);
        }
    }

    private void createMemberAccessCheckbox(final JPanel bodyPanel) {
        // The checkbox shows the inverse of the stored flag: it is checked when readonlyForMembers
        // is false.
        final boolean isAllowMemberAccessChecked = !selectedShare.isReadonlyForMembers();
        final JCheckBox authorizedMembersAccessCheckBox = new JCheckBox(
                Messages.getMessage(Messages.LBL_INVITE_DIALOG_CHECKBOX_MEMBER_ACCESS), isAllowMemberAccessChecked);
        authorizedMembersAccessCheckBox.setToolTipText(Messages.LBL_INVITE_DIALOG_CHECKBOX_MEMBER_ACCESS_TOOLTIP);
        bodyPanel.add(authorizedMembersAccessCheckBox, ShareHelper.createGridBagConstraints(2, 0, 4, 1d, 0d));
        // Each toggle is saved at once; unchecking gives a state other than SELECTED, so true is
        // saved as readonlyForMembers.
        authorizedMembersAccessCheckBox.addItemListener(e -> {
            final boolean isMemberAllowedAccess = (e.getStateChange() == ItemEvent.SELECTED);
            service.setAndSaveReadonlyForMembersOnShare(selectedShare, !isMemberAllowedAccess);
        });
    }

    private void createMemberInviteCheckbox(final JPanel bodyPanel) {
        // Checked when onlyOwnerInvites is false, the same inversion as the access checkbox.
        final boolean isAllowMemberInviteChecked = !selectedShare.isOnlyOwnerInvites();
        final JCheckBox authorizedMembersInviteCheckBox = new JCheckBox(
                Messages.getMessage(Messages.LBL_INVITE_DIALOG_CHECKBOX_MEMBER_INVITE), isAllowMemberInviteChecked);
        authorizedMembersInviteCheckBox.setToolTipText(Messages.LBL_INVITE_DIALOG_CHECKBOX_MEMBER_INVITE_TOOLTIP);
        bodyPanel.add(authorizedMembersInviteCheckBox, ShareHelper.createGridBagConstraints(2, 0, 5, 1d, 0d));
        // Unchecking saves onlyOwnerInvites as true; checking saves false.
        authorizedMembersInviteCheckBox.addItemListener(e -> {
            final boolean isMemberAllowedInvite = (e.getStateChange() == ItemEvent.SELECTED);
            service.setAndSaveOnlyOwnerInvitesOnShare(selectedShare, !isMemberAllowedInvite);
        });
    }

    private List<IShareMembership> findShareMembersByShare(final IShare selectedShare)
            throws ReadShareMembersException {
        List<IShareMembership> members;
        // Without list permission the service is not called, and an empty list comes back, so the
        // table shows no rows.
        if (permissionHelper.canListMembers()) {
            members = service.findShareMembershipsByShare(selectedShare.getUuid());
        } else {
            members = new ArrayList<>();
        }
        return members;
    }

    /**
     * Blocks on a confirmation dialog and returns the user's decision; the member name and the
     * share fill in the message text.
     */
    public boolean getDeleteMemberConfimation(final String memberName) {
        final String text = Messages.getMessage(Messages.LBL_DELETE_ONE_SHARE_USER_DESCRIPTION, memberName,
                selectedShare);
        return DialogFactory.confirmDecision(Messages.LBL_DELETE_ONE_SHARE_USER_TITLE, text);
    }

    /**
     * Two listeners are registered: the first starts the progress display and uses the event's
     * descriptor count as the total, and the second advances it by the count of encrypted access
     * keys that each event reports.
     */
    private void initProgressBar() {
        if (progressBarInitialized) {
            return;
        }
        IClientEventPublisher clientPublisher = client.getPublisher();
        clientPublisher.registerListener(new IClientEventListener() {
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientEventInviteToShareAllAccessDescriptorsRegistered.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                ClientEventInviteToShareAllAccessDescriptorsRegistered registerEvent = (ClientEventInviteToShareAllAccessDescriptorsRegistered) event;
                progressBarHandler.startProgress(
                        ProgressIndicatorHandler.ProgressMode.SHARE_INVITATION, true);
                progressBarHandler.updateProgressTotal(registerEvent.getDescriptorCount());
                progressBarHandler.setCustomLabel(ProgressIndicatorHandler.STATUS_INVITING_USERS);
            }
        });
        clientPublisher.registerListener(new IClientEventListener() {
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] { ClientEventGrantAccessAmountOfAccessKeysEncrypted.class };
            }

            @Override
            public void onEventFired(final IDefaultClientEvent event) {
                ClientEventGrantAccessAmountOfAccessKeysEncrypted encryptKeyEvent = (ClientEventGrantAccessAmountOfAccessKeysEncrypted) event;
                if (progressBarHandler != null) {
                    progressBarHandler.updateProgress(encryptKeyEvent.getAccessKeysEncrypted());
                }
            }
        });
        progressBarInitialized = true;
    }

    /**
     * Does nothing for empty input or a share without a name. Otherwise the progress card is shown
     * first, and every exit before the thread starts ends the progress and brings back the input
     * card.
     */
    private void inviteUserToShare(final String contextUserName) {
        final List<String> finalListUsers = new ArrayList<>();
        final String shareNameToInvite = selectedShare.getName();
        if (StringUtils.isNotEmpty(contextUserName) && StringUtils.isNotEmpty(shareNameToInvite)) {
            progressBarHandler.startProgress(ProgressIndicatorHandler.ProgressMode.SHARE_INVITATION, true);
            progressBarHandler.setCustomLabel(ProgressIndicatorHandler.STATUS_PREPARING_USER_INVITATION);
            progressBarCardLayout.show(progressBarCardLayoutHolder, LAYOUT_PROGRESS_BAR);
            SwingValidationHandler validationHandler = new SwingValidationHandler(client);
            String[] recipientList = null;
            try {
                // A recipient that cannot be found sets the error message, which validateInput
                // shows at once on the field.
                recipientList = validationHandler.parseAndValidateRecipientList(contextUserName);
            } catch (RecipientNotFoundException rne) {
                errorMessage = Messages.LBL_INVITE_USER_TO_SHARE_ERROR_MESSAGE;
                validateInput();
                progressBarHandler.endProgress();
                progressBarCardLayout.show(progressBarCardLayoutHolder, LAYOUT_NEW_USER);
                return;
            }
            recipientList = validationHandler.filterRecipients(20, recipientList);
            // If filtering leaves no recipient, the method returns quietly and sets no error
            // message.
            if (recipientList == null || recipientList.length <= 0) {
                progressBarHandler.endProgress();
                progressBarCardLayout.show(progressBarCardLayoutHolder, LAYOUT_NEW_USER);
                return;
            }
            finalListUsers.addAll(Arrays.asList(recipientList));
            // Clears any earlier error before the new attempt, both in the field and on screen.
            errorMessage = null;
            resetErrors();
            try {
                // The private key must be decrypted and set on the client before the invitation is
                // started. A false result clears the field and restores the input row.
                final boolean privateKeySet = parentPanel.decryptAndAssignPrivateKeyToClient(
                        (ClientContextImpl) client);
                if (privateKeySet) {
                    // finalListUsers is filled before this thread starts and is not changed
                    // afterwards, so the thread reads a fixed list.
                    new Thread(new Runnable() {
                        private boolean hasMembership(final List<IShareMembership> preInviteMemberships,
                                final String membershipUuid) {
                            // Matches by membership UUID with a linear scan; a null list matches
                            // nothing.
                            if (preInviteMemberships == null) {
                                return false;
                            }
                            return preInviteMemberships.stream()
                                    .anyMatch(membership -> StringUtils.equals(membership.getUuid(), membershipUuid));
                        }

                        // reloads the given memberships while the share still has pending access descriptors
                        private List<IShareMembership> reloadMembershipsIfPendingE2E(
                                final List<IShareMembership> preInviteMemberships, final IShare currentShare) {
                            // A null list, which a failed invitation leaves behind, is passed
                            // through unchanged.
                            if (preInviteMemberships == null) {
                                return preInviteMemberships;
                            }
                            if (!service.hasSharePendingAccessDescriptors(currentShare.getUuid())) {
                                return preInviteMemberships;
                            }
                            try {
                                // Fetches all memberships of the share and keeps only those whose
                                // UUID was in the invitation result, so members from before the
                                // invitation are not added again. Example: the invitation returns
                                // m1 and m2 and the share holds m0, m1 and m2, so the result is
                                // the freshly read m1 and m2.
                                List<IShareMembership> updatedMemberships = service
                                        .findShareMembershipsByShare(currentShare.getUuid())
                                        .stream()
                                        .filter(m -> hasMembership(preInviteMemberships, m.getUuid()))
                                        .collect(Collectors.toList());
                                log.info("Reloaded #{} memberships for checking of new E2E state",
                                        updatedMemberships.size());
                                return updatedMemberships;
                            } catch (ReadShareMembersException smre) {
                                log.warn("Failed to reload memberships.", smre);
                                // On a failed read the invitation result is used as it was.
                                return preInviteMemberships;
                            }
                        }

                        @Override
                        public void run() {
                            List<IShareMembership> listShareMember = null;
                            try {
                                listShareMember = service.inviteUserToShare(selectedShare, finalListUsers);
                            } catch (UserCreationForShareInvitationForbiddenException ue) {
                                errorMessage = Messages.LBL_INVITE_USER_TO_SHARE_NOT_ALLOWED_INVITATION_FORBIDDEN_ERROR_MESSAGE;
                                return;
                            } catch (UserNotAllowedForShareInvitationException ue) {
                                errorMessage = Messages.LBL_INVITE_USER_TO_SHARE_NOT_ALLOWED_ERROR_MESSAGE;
                                return;
                            } catch (InviteUserToShareException e) {
                                errorMessage = Messages.LBL_INVITE_USER_TO_SHARE_ERROR_MESSAGE;
                                return;
                            } catch (Exception e) {
                                errorMessage = Messages.LBL_SECUPASS_KEY_WRONG;
                                return;
                            } finally {
                                // pause before the memberships are reloaded and the view is updated
                                try {
                                    // The invitation, this pause and the reload run on their own
                                    // thread. Only the view update below goes back to the event
                                    // dispatch thread.
                                    TimeUnit.SECONDS.sleep(5);
                                } catch (InterruptedException e) {
                                    log.error("Error during sleep after invitation.", e);
                                }
                                // With a null list this returns null, so onAfterInvitation only
                                // restores the input row, and the error check below shows the
                                // message.
                                final List<IShareMembership> reloadedShareMember = reloadMembershipsIfPendingE2E(
                                        listShareMember, selectedShare);
                                SwingUtilities.invokeLater(() -> {
                                    onAfterInvitation(reloadedShareMember);
                                    // only after all things were processed, do we show an error
                                    if (errorMessage != null) {
                                        showError(txtEnterNewUser, errorMessage);
                                        errorMessage = null;
                                    }
                                });
                            }
                        }
                    }).start();
                } else {
                    // When the key was not set, the field is cleared and the input card returns
                    // without any message.
                    txtEnterNewUser.setText("");
                    progressBarHandler.endProgress();
                    progressBarCardLayout.show(progressBarCardLayoutHolder, LAYOUT_NEW_USER);
                    return;
                }
            } catch (Exception e) {
                // The message is shown at once, and the input row comes back as on the early exits
                // above.
                log.warn("User entered wrong SecuPass", e);
                errorMessage = Messages.LBL_SECUPASS_KEY_WRONG;
                validateInput();
                progressBarHandler.endProgress();
                progressBarCardLayout.show(progressBarCardLayoutHolder, LAYOUT_NEW_USER);
                return;
            }
        }
    }

    /**
     * A read failure goes to the exception handler when one is given; the model then gets an empty
     * list, which also drops any earlier rows.
     */
    private void loadShareUsers() {
        List<IShareMembership> shareMembers;
        try {
            shareMembers = findShareMembersByShare(selectedShare);
        } catch (ReadShareMembersException rsme) {
            if (exceptionHandler != null) {
                exceptionHandler.handleException(rsme);
            }
            shareMembers = new ArrayList<>();
        }
        model.setListUsers(shareMembers);
    }

    /**
     * Warns in a modal dialog that the owner cannot be removed; both names fill in the message
     * text.
     */
    public void notificationForOwnerOfShareAndCurrentUser(final String userNameOfOwner,
            final String userNameOFCurrentUser) {
        final String userFoCurrentUser = Messages.getMessage(Messages.MSG_OWNER_OF_SHARE_NO_DELETE, userNameOfOwner,
                userNameOFCurrentUser);

        DialogFactory.createModalMessageTypeDialog(Messages.LBL_DELETE_ONE_SHARE_USER_TITLE, userFoCurrentUser,
                MessageDialogType.WARNING);
    }

    /**
     * Runs on the event dispatch thread after each invitation, whether it succeeded or failed.
     */
    private void onAfterInvitation(final List<IShareMembership> listShareMember) {
        if (redistributionHandler == null) {
            redistributionHandler = new RedistributionHandler(client);
        }
        // Redistribution is checked after every invitation, before the input row comes back.
        if (redistributionHandler.isRedistributionRequired()) {
            redistributionHandler.redistribute();
        }
        txtEnterNewUser.setText("");
        progressBarHandler.endProgress();
        progressBarCardLayout.show(progressBarCardLayoutHolder, LAYOUT_NEW_USER);
        // The field was just cleared, so validateInput returns true unless errorMessage is set; in
        // that case it shows the message, and no rows are added.
        if (listShareMember == null || !validateInput()) {
            log.debug("Skipping notification for owner of share and current user since input not valid");
            return;
        }
        // Appends the returned memberships as rows, then queues one more table redraw on the event
        // queue.
        listShareMember.forEach(model::addRow);
        SwingUtilities.invokeLater(model::fireTableDataChanged);
    }

    @Override
    public boolean onOKClicked() {
        return false;
    }

    @Deprecated
    public void removeAllUserFromShare() {
        boolean confirmedAction = getDeleteMemberConfimation(null);
        if (!confirmedAction) {
            // no deletion by user force confirmation;
            return;
        }
        // Confirmation is asked before the selection is checked, so declining skips everything.
        final int[] selectedRows = tableShare.getSelectedRows();
        if (selectedRows.length == 0) {
            return;
        }
        final IAccountService accountService = client
                .getServiceInstance(IAccountService.class);
        String userNameOFCurrentUser = accountService.getLoggedInUsername();
        // Shows the owner warning once for each selected row that cannot be removed.
        for (int i = selectedRows.length - 1; i >= 0; i--) {
            if (!canBeRemoved(model.getUserAt(selectedRows[i]))) {
                notificationForOwnerOfShareAndCurrentUser(selectedShare.getOwner().getShareMember().getName(),
                        userNameOFCurrentUser);
            }
        }

        final List<String> userUuids = new ArrayList<>();
        // Walks the selection from the end so that removing a higher row does not shift the lower
        // rows still to come. Example: with rows 1 and 3 selected, row 3 goes first, and row 1 is
        // still at index 1.
        for (int i = selectedRows.length - 1; i >= 0; i--) {
            if (canBeRemoved(model.getUserAt(selectedRows[i]))) {
                final IShareMembership member = model.removeRow(selectedRows[i]);
                if (member != null) {
                    userUuids.add(member.getShareMember().getUuid());
                }
            }
        }
        tableShare.clearSelection();
        try {
            // A failure goes to the exception handler when one is set; the rows are already gone
            // from the model either way.
            service.removeMembersFromShare(selectedShare.getUuid(), userUuids);
        } catch (final ShareMembershipDeleteException sdme) {
            if (exceptionHandler != null) {
                exceptionHandler.handleException(sdme);
            }
        }
    }

    public int removeOneByOneUserFromShare() {
        final int[] selectedRows = tableShare.getSelectedRows();
        if (selectedRows.length == 0) {
            return NO_FURTHER_ACTION;
        }
        final IAccountService accountService = client
                .getServiceInstance(IAccountService.class);
        String userNameOFCurrentUser = accountService.getLoggedInUsername();
        // Shows the owner warning at most once, for the first row that cannot be removed.
        for (int i : selectedRows) {
            if (!canBeRemoved(model.getUserAt(i))) {
                notificationForOwnerOfShareAndCurrentUser(selectedShare.getOwner().getShareMember().getName(),
                        userNameOFCurrentUser);
                break;
            }
        }
        final List<String> userUuids = new ArrayList<>();
        int rowOffset = 0;
        // Walks the selection in ascending order and subtracts rowOffset, the count of rows
        // already removed. Example: with rows 1 and 3 selected and both removable, row 1 is
        // removed, the offset becomes 1, and the second member is read at index 2. Owner rows are
        // skipped without changing the offset.
        for (int i : selectedRows) {
            IShareMembership membersShare = model.getUserAt(i - rowOffset);
            if (canBeRemoved(membersShare)) {
                final String confirmedDeletedUserName = membersShare.getShareMember().getName();
                // Each removable member is confirmed on its own. Declining returns before the
                // worker is started, so nothing from this selection reaches the service, and the
                // reload brings back rows already taken out of the model above.
                boolean confirmedAction = getDeleteMemberConfimation(confirmedDeletedUserName);
                if (!confirmedAction) {
                    // no deletion by user force confirmation;
                    loadShareUsers();
                    model.fireTableDataChanged();
                    return NO_FURTHER_ACTION;
                }
                final IShareMembership member = model.removeRow(i - rowOffset);
                if (member != null) {
                    userUuids.add(member.getShareMember().getUuid());
                    rowOffset++;
                }
            }
        }
        tableShare.clearSelection();
        // The publisher comes from the parent panel cast to ShareUI, so this path requires the
        // parent panel to be a ShareUI.
        final IClientEventPublisher clientEventPublisher = ((ShareUI) parentPanel).getClient().getPublisher();
        // This worker removes the logged-in user if selected, then starts a second worker for the
        // rest; the two null arguments are fields the worker fills in itself.
        final SwingWorker<Void, Integer> workerRemoveUserFromShare = new RemoveLoggedInUserWorker(selectedShare,
                userUuids, null, null,
                clientEventPublisher, accountService);
        workerRemoveUserFromShare.execute();
        return NO_FURTHER_ACTION;
    }

    private int regrantAccessToSelectedUsers() {
        boolean privateKeySet = false;
        try {
            // The private key must be set before regranting; a SecuPassException shows the
            // wrong-key message at once through validateInput.
            privateKeySet = parentPanel.decryptAndAssignPrivateKeyToClient((ClientContextImpl) client);
            if (!privateKeySet) {
                log.warn(
                        "Key is not successfully set to client, so no further action for regranting access keys is possible");
                return NO_FURTHER_ACTION;
            }
        } catch (final SecuPassException e) {
            errorMessage = Messages.LBL_SECUPASS_KEY_WRONG;
            validateInput();
            return NO_FURTHER_ACTION;
        }
        // The key is decrypted even when no row is selected, because the selection is checked only
        // afterwards.
        final int[] selectedRows = tableShare.getSelectedRows();
        if (selectedRows.length == 0) {
            return NO_FURTHER_ACTION;
        }
        // Collects the share member of each selected row, skips rows with no membership, and
        // passes them to the service in selection order.
        final List userUuids = Arrays.stream(selectedRows)
                .mapToObj(model::getUserAt)
                .filter(Objects::nonNull)
                .map(IShareMembership::getShareMember)
                .collect(Collectors.toCollection(() -> new ArrayList<>(selectedRows.length)));
        service.regrantAccessToUsers(selectedShare, userUuids);
        tableShare.clearSelection();
        return NO_FURTHER_ACTION;
    }

    private void removeUsersByDeleteKey() {
        final int[] selectedRows = tableShare.getSelectedRows();
        if (selectedRows.length == 0) {
            return;
        }
        removeOneByOneUserFromShare();
    }

    /**
     * Builds a fresh menu on each right click, for the rows selected at that moment.
     */
    public void showPopupMenuForShareMemberMaintainance(final MouseEvent event) {
        final int[] selectedRows = tableShare.getSelectedRows();
        if (selectedRows.length == 0) {
            return;
        }
        // Stays true only when every selected row can be removed; one owner row makes it false,
        // which disables the delete item.
        boolean ownerShareMemberSelected = true;
        for (int i = selectedRows.length - 1; i >= 0; i--) {
            if (!canBeRemoved(model.getUserAt(selectedRows[i]))) {
                ownerShareMemberSelected = false;
                break;
            }
        }
        final JPopupMenu popup = new JPopupMenu();
        createDeleteMenuItem(selectedRows, ownerShareMemberSelected, popup);
        // Converts the click point into table coordinates, so the menu opens where the click
        // happened.
        Point p = SwingUtilities.convertPoint(event.getComponent(), event.getPoint(), tableShare);
        createRegrantAccessMenuItem(popup, selectedRows);
        popup.show(tableShare, p.x, p.y);
    }

    private void createDeleteMenuItem(final int[] selectedRows, boolean ownerMemberSelected,
            final JPopupMenu popup) {
        final JMenuItem deleteItem = new JMenuItem();
        // One row gets DeleteAction and several get DeleteAllAction; only the label differs,
        // because both call removeOneByOneUserFromShare.
        if (selectedRows.length == 1) {
            deleteItem.setAction(new DeleteAction());
        } else if (selectedRows.length > 1) {
            deleteItem.setAction(new DeleteAllAction());
        }
        deleteItem.setIcon(IconFontSwing.buildIcon(FontAwesome.BAN, FontAwesomeUtil.FONT_SIZE_SMALL));
        if (!ownerMemberSelected) {
            deleteItem.setEnabled(false);
        }
        popup.add(deleteItem);
    }

    @Override
    public boolean validateInput() {
        if (errorMessage == null && !StringUtils.isNotEmpty(txtEnterNewUser.getText())) {
            return true;
        }
        showError(txtEnterNewUser, errorMessage);
        errorMessage = null;
        return false;
    }

    private void createRegrantAccessMenuItem(final JPopupMenu popup, final int[] selectedRows) {
        IShareMembership selectedMember = null;
        // The loop runs from the last selected row down, so selectedMember ends as the first entry
        // of the selection array, and only that row decides the enablement.
        for (int i = selectedRows.length - 1; i >= 0; i--) {
            selectedMember = model.getUserAt(selectedRows[i]);
        }
        final JMenuItem regrantItem = new JMenuItem();
        regrantItem.setAction(new RegrantAccessAction());
        regrantItem.setIcon(IconFontSwing.buildIcon(FontAwesome.REPEAT, FontAwesomeUtil.FONT_SIZE_SMALL));
        // Enabled only for the owner of the share, and only when that row is not the owner's own
        // membership.
        regrantItem.setEnabled(isOwner && selectedMember != null && !isOwner(selectedMember));
        popup.add(regrantItem);
    }

    /**
     * Menu action for a single selected row; the remove permission is read on each isEnabled call
     * rather than stored.
     */
    private class DeleteAction extends AbstractAction {

        private static final long serialVersionUID = -5484657459293408414L;

        public DeleteAction() {
            super(Messages.LBL_DELETE_ONE_SHARE_USER_TITLE);
        }

        @Override
        public boolean isEnabled() {
            return permissionHelper.canRemoveMembers(selectedShare);
        }

        public void actionPerformed(final ActionEvent e) {
            removeOneByOneUserFromShare();
        }
    }

    /**
     * Same removal as DeleteAction, labelled for several selected rows.
     */
    private class DeleteAllAction extends AbstractAction {

        private static final long serialVersionUID = 6336615422637125210L;

        public DeleteAllAction() {
            super(Messages.LBL_DELETE_ALL_SHARE_USER_TITLE);
        }

        @Override
        public boolean isEnabled() {
            return permissionHelper.canRemoveMembers(selectedShare);
        }

        public void actionPerformed(final ActionEvent e) {
            removeOneByOneUserFromShare();
        }
    }

    /**
     * Always enabled as an action; the menu item's own enabled state decides whether it can be
     * used.
     */
    private class RegrantAccessAction extends AbstractAction {

        private static final long serialVersionUID = 7590823605207220657L;

        RegrantAccessAction() {
            super(Messages.LBL_REGRANT_ACCESS_USERS_TITLE);
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        public void actionPerformed(final ActionEvent e) {
            regrantAccessToSelectedUsers();
        }
    }

    /**
     * Second stage of removal: removes the remaining members in the background, then refreshes the
     * views.
     */
    @AllArgsConstructor
    private class RemoveUsersFromShareWorker extends SwingWorker<Void, Integer> {

        private IShare share;

        private List<String> userUuids;

        private IClientEventPublisher eventPublisher;

        @Override
        protected Void doInBackground() {
            try {
                // Skips the service call for an empty or null list, so a selection holding only
                // the logged-in user ends with just the refresh.
                if (CollectionUtils.isNotEmpty(userUuids)) {
                    service.removeMembersFromShare(selectedShare.getUuid(), userUuids);
                    log.info("Removed members {} from Share with UUID {}", String.join(",", userUuids),
                            share.getUuid());
                }
            } catch (ShareMembershipDeleteException e) {
                if (exceptionHandler != null) {
                    exceptionHandler.handleException(e);
                } else {
                    log.warn("Can not handle exeption since no exeption handler is available", e);
                }
            }
            return null;
        }

        @Override
        protected void done() {
            try {
                // short pause before the views are refreshed
                TimeUnit.MILLISECONDS.sleep(50);
            } catch (InterruptedException ex) {
                log.warn("Failure due to waiting after removal from share", ex);
            }
            eventPublisher.publish(new ClientEventRefreshViews(ShareUI.EVENT_SCOPE, true));
        }

    }

    /**
     * First stage of removal: handles the logged-in user on its own and leaves the other members
     * to a RemoveUsersFromShareWorker started from done.
     */
    @AllArgsConstructor
    private class RemoveLoggedInUserWorker extends SwingWorker<Void, Integer> {

        private IShare share;

        private List<String> userUuids;

        private List<String> newUserUuids;

        private SwingWorker removeUsersFromShareWorker;

        private IClientEventPublisher eventPublisher;

        private IAccountService accountService;

        @Override
        protected Void doInBackground() {
            try {
                IUser loggedInUser = accountService.findLoggedInUser();
                // A user who removed themselves also drops the share from the cache. Example: for
                // the UUIDs a, own and b, the own membership goes through
                // removeLoggedInUserFromShare, and a and b go to the next worker.
                if (userUuids.contains(loggedInUser.getUuid())) {
                    service.removeLoggedInUserFromShare(share.getUuid());
                    log.info("Logged in User {} removed from Share with UUID {}", loggedInUser.getUsername(), share);
                    service.removeElementFromCache(share);
                }
                newUserUuids = new ArrayList<>();
                for (String uuid : userUuids) {
                    if (!uuid.equals(loggedInUser.getUuid())) {
                        newUserUuids.add(uuid);
                    }
                }
            } catch (ShareMembershipDeleteException e) {
                if (exceptionHandler != null) {
                    exceptionHandler.handleException(e);
                }
            }
            return null;
        }

        @Override
        protected void done() {
            // The second worker gets the share, the filtered UUID list and the publisher, in the
            // field order of its generated constructor.
            removeUsersFromShareWorker = new RemoveUsersFromShareWorker(share, newUserUuids, eventPublisher);
            removeUsersFromShareWorker.execute();
        }
    }

}
