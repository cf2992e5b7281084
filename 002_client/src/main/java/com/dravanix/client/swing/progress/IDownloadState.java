/*
 * Read and write access to a download's target folder and run-on-completion flag.
 */
package com.dravanix.client.swing.progress;

public interface IDownloadState {

    String getTargetFolder();

    void setTargetFolder(String targetFolder);

    boolean isRunOnCompletion();

    void setRunOnCompletion(boolean runOnCompletion);

}
