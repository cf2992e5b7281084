package com.dravanix.client.swing.progress;

import javax.swing.JPanel;

public interface IParallelProgressCallback {

    /**
     * Adds a progress indicator panel to the UI.
     * @param panel The {@link JPanel} to add to the UI.
     */
    void addProgressIndicatorPanel(JPanel panel);

    /**
     * Removes a progress indicator panel from the UI.
     * @param panel The {@link JPanel} to remove from the UI.
     */
    void removeProgressIndicatorPanel(JPanel panel);

    /**
     * Called whenever the number of parallel running tasks increases or decreases.
     * @param count The new amount of currently processed tasks.
     */
    void parallelProgressChangedCallback(int count);

    /**
     * Receives the ticket identifier after the pause button has already switched the handler's
     * stage.
     */
    void pauseButtonCallback(String identifier);

    /**
     * Receives the identifier of the ticket whose cancel button was pressed.
     */
    void cancelButtonCallback(String identifier);

}
