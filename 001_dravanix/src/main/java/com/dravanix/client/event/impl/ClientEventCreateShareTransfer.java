/*
 * Event that bundles the nodes to deliver with the settings for creating a share transfer:
 * recipient lookup mode, expiration limits and an initial security level. All values are fixed at
 * construction and exposed through getters only.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.IDefaultClientEvent;
import com.dravanix.model.INode;

import java.util.List;

public class ClientEventCreateShareTransfer implements IDefaultClientEvent {

    /**
     * The list is stored by reference, so later changes the caller makes to it show through
     * getNodesToDeliver.
     */
    private List<INode> nodesToDeliver;
    private boolean recipientCompletionLookupServerSide;
    private boolean allowCustomExpirationPeriod;
    /**
     * The maximum and minimum days are stored as passed, and this class enforces no ordering
     * between them.
     */
    private int maxExpirationPeriodDays;
    private int minExpirationPeriodDays;
    private int initialSecurityLevel;

    /**
     * The parameter order puts min before max, while the fields list max first. Callers must pass
     * the minimum as the fourth argument: for example (nodes, true, true, 1, 30, 2) stores min 1
     * and max 30.
     */
    public ClientEventCreateShareTransfer(final List<INode> nodesToDeliver,
                                          final boolean recipientCompletionLookupServerSide,
                                          final boolean allowCustomExpirationPeriod,
                                          final int minExpirationPeriodDays,
                                          final int maxExpirationPeriodDays,
                                          final int initialSecurityLevel) {
        this.nodesToDeliver = nodesToDeliver;
        this.recipientCompletionLookupServerSide = recipientCompletionLookupServerSide;
        this.allowCustomExpirationPeriod = allowCustomExpirationPeriod;
        this.maxExpirationPeriodDays = maxExpirationPeriodDays;
        this.minExpirationPeriodDays = minExpirationPeriodDays;
        this.initialSecurityLevel = initialSecurityLevel;
    }

    public int getInitialSecurityLevel() {
        return initialSecurityLevel;
    }

    public int getMaxExpirationPeriodDays() {
        return maxExpirationPeriodDays;
    }

    public int getMinExpirationPeriodDays() {
        return minExpirationPeriodDays;
    }

    public List<INode> getNodesToDeliver() {
        return nodesToDeliver;
    }

    public boolean isAllowCustomExpirationPeriod() {
        return allowCustomExpirationPeriod;
    }

    public boolean isRecipientCompletionLookupServerSide() {
        return recipientCompletionLookupServerSide;
    }


}
