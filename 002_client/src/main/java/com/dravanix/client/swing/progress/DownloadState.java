/*
 * Mutable holder for a download's target folder and its run-on-completion flag.
 * DownloadStateManager keys these objects by ticket UUID and saves them through the config manager
 * after each change. The constructor and setters store their values unchecked, including null
 * folders.
 */
package com.dravanix.client.swing.progress;

public class DownloadState implements IDownloadState {

    private String targetFolder;

    private boolean runOnCompletion;

    public DownloadState(String targetFolder, boolean runOnCompletion)
    {
        this.targetFolder = targetFolder;
        this.runOnCompletion = runOnCompletion;
    }

    @Override
    public String getTargetFolder() {
        return targetFolder;
    }

    @Override
    public void setTargetFolder(String targetFolder) {
        this.targetFolder = targetFolder;
    }

    @Override
    public boolean isRunOnCompletion() {
        return runOnCompletion;
    }

    @Override
    public void setRunOnCompletion(boolean runOnCompletion) {
        this.runOnCompletion = runOnCompletion;
    }
}
