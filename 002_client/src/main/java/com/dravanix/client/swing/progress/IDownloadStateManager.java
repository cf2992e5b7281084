/*
 * Adds, looks up and removes download states keyed by a ticket UUID string.
 */
package com.dravanix.client.swing.progress;

public interface IDownloadStateManager {

    void addOrUpdateState(String uuid, DownloadState state);

    IDownloadState getState(String uuid);

    void removeState(String uuid);

}
