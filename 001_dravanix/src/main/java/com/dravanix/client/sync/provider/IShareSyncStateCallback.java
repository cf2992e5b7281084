package com.dravanix.client.sync.provider;

import javax.swing.Icon;

/**
 * All implementors will fetch information about current share sync state 
 */
public interface IShareSyncStateCallback {

    /**
     * Update the title of the sync shares tab based on current state 
     * 
     * @param shouldSync True if share should be synced at this time
     */
    void updateShareTabTitle(boolean shouldSync);
    
    /**
     * Update button icon of sync share based on current state 
     * 
     * @param icon The current icon to apply
     */
    void updateSyncShareButtonIcon(Icon icon);
    
    /**
     * Update button title of sync share based on current state
     * 
     * @param title The button title
     */
    void updateSyncShareButtonTitle(String title);
    
}
