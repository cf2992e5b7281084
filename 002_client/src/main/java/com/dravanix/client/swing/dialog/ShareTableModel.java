/*
 * Backs the table of a share's members, showing an icon, name, address and status text per
 * membership. The row list comes from setListUsers and must be set before any row call; addRow and
 * removeRow change that list and fire matching row events. Cells are read-only, and the status
 * text combines the membership state with the service's answer on whether the share must be
 * redistributed to that member.
 */
package com.dravanix.client.swing.dialog;

import com.dravanix.client.Messages;
import com.dravanix.client.cache.IServiceWrapper;
import com.dravanix.client.swing.icon.FontAwesomeUtil;
import com.dravanix.model.IShare;
import com.dravanix.model.IShareMembership;
import com.dravanix.util.DateTimeUtil;

import java.util.List;

import javax.swing.Icon;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

public class ShareTableModel extends AbstractTableModel {

    private static final long serialVersionUID = -1133133866989068251L;
    private final String[] columns = {"", Messages.LBL_INVITE_USER_HEADER_NAME, Messages.LBL_INVITE_USER_HEADER_EMAIL,
            Messages.LBL_INVITE_USER_HEADER_STATUS};
    /**
     * Holds the caller's list itself, so addRow and removeRow change the caller's list too.
     */
    private transient List<IShareMembership> listUsers;
    private IShare share;
    private IServiceWrapper service;

    public ShareTableModel(IShare share, IServiceWrapper service) {
        this.share = share;
        this.service = service;
    }

    /**
     * Check if the member already exists in list
     *
     * @param shareMembership {@link IShareMembership}
     * @return true if member is added
     */
    public boolean addRow(IShareMembership shareMembership) {
        // Duplicates are found with contains, so by equals; a new member is appended with an
        // INSERT event for its index, e.g. row 3 in a 3-row list.
        if (!listUsers.contains(shareMembership)) {
            int row = listUsers.size();
            listUsers.add(shareMembership);
            this.fireTableChanged(new TableModelEvent(this, row, row, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
            return true;
        }
        return false;
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columns[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Declaring column 0 as Icon lets the table render the icon; other columns keep the
        // default class.
        return columnIndex == 0 ? Icon.class : super.getColumnClass(columnIndex);
    }

    @Override
    public int getRowCount() {
        return listUsers.size();
    }

    public IShareMembership getUserAt(int rowIndex) {
        if (rowIndex >= 0 && rowIndex < listUsers.size()) {
            return listUsers.get(rowIndex);
        }
        return null;
    }

    private String getUserStatus(IShareMembership shareMembership) {
        // States 10 and 30 include the formatted state-change time; for 30 the text depends on
        // whether the service reports redistribution required for this member, and 40 has its own
        // message without a time. Other states or a null membership give an empty string.
        if (shareMembership != null) {
            String date = DateTimeUtil.getDateTime(shareMembership.getStateChangedTimestamp());
            switch (shareMembership.getState()) {
                case 10:
                    return Messages.getMessage(Messages.LBL_INVITE_USER_TO_SHARE_USER_NEW, date);
                case 30:
                    String msg = service.isShareRedistributionRequiredForUser(share.getUuid(), shareMembership.getShareMember().getUuid()) ?
                            Messages.LBL_INVITE_USER_TO_SHARE_PENDING_E2E : Messages.LBL_INVITE_USER_TO_SHARE_DESCRIPTION;
                    return Messages.getMessage(msg, date);
                case 40:
                    return Messages.getMessage(Messages.LBL_INVITE_USER_TO_SHARE_USER_DEACTIVATED);
            }
        }
        return "";
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Rows past the end and unknown columns give an empty string; column 0 builds a fresh icon
        // on each call.
        if (rowIndex < listUsers.size()) {
            IShareMembership shareMembership = listUsers.get(rowIndex);
            switch (columnIndex) {
                case 1:
                    String name = shareMembership.getShareMember().getName();
                    if (shareMembership.isOwner()) {
                        name = Messages.getMessage(Messages.LBL_INVITE_USER_TO_SHARE_OWNER, name);
                    }
                    return name;
                case 2:
                    return shareMembership.getShareMember().getAddress();
                case 3:
                    return getUserStatus(shareMembership);
                case 0:
                    return IconFontSwing.buildIcon(FontAwesome.USER, FontAwesomeUtil.FONT_SIZE_SMALL);
            }
        }
        return "";
    }

    public IShareMembership removeRow(int rowIndex) {
        IShareMembership membership = null;
        // Out-of-range rows change nothing, fire no event and return null.
        if (rowIndex >= 0 && rowIndex < listUsers.size()) {
            membership = listUsers.get(rowIndex);
            listUsers.remove(membership);
            this.fireTableRowsDeleted(rowIndex, rowIndex);
        }
        return membership;
    }

    public void setListUsers(List<IShareMembership> list) {
        this.listUsers = list;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        //do nothing
    }
}
