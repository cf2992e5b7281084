/*
 * Satisfies the sync UI callback interface for single file synchronization, where it only carries
 * the Swing component passed to its Lombok-generated all-arguments constructor and returned by the
 * generated getter. Each of the six interface methods throws UnsupportedOperationException with
 * one shared message, so any caller that reaches one of them in this mode fails at once.
 */
package com.dravanix.client.sync.ui;

import com.dravanix.client.sync.resolution.queue.ISyncResolutionQueue;
import com.dravanix.client.sync.workers.ISyncThreadCallback;
import com.dravanix.client.sync.workers.ISyncUICallback;

import java.awt.Component;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class SingleFileOpenUICallback implements ISyncUICallback {

    private static final String METHOD_NOT_EXPECTED_EXCEPTION = "Method is not expected to be called in single file synchronization mode.";

    /**
     * Set only by the constructor, since Lombok generates a getter here but no setter.
     */
    private Component component;

    @Override
    public void setResolutionQueue(ISyncResolutionQueue queue) {
        throw new UnsupportedOperationException(METHOD_NOT_EXPECTED_EXCEPTION);
    }

    @Override
    public void addCallback(ISyncThreadCallback callback) {
        throw new UnsupportedOperationException(METHOD_NOT_EXPECTED_EXCEPTION);
    }

    @Override
    public boolean getConfirmationDialogShown() {
        throw new UnsupportedOperationException(METHOD_NOT_EXPECTED_EXCEPTION);
    }

    @Override
    public void setCloseOnSuccess(boolean closeOnSuccess) {
        throw new UnsupportedOperationException(METHOD_NOT_EXPECTED_EXCEPTION);
    }

    @Override
    public boolean isFinishedSuccessfully() {
        throw new UnsupportedOperationException(METHOD_NOT_EXPECTED_EXCEPTION);
    }

    @Override
    public void notifyUI() {
        throw new UnsupportedOperationException(METHOD_NOT_EXPECTED_EXCEPTION);
    }

}
