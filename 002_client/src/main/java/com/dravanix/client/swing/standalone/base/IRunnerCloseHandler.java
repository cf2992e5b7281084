/*
 * Called with the frame when its window is closing.
 */
package com.dravanix.client.swing.standalone.base;

import javax.swing.JFrame;

@FunctionalInterface
public interface IRunnerCloseHandler {
        void onClose(JFrame window);
}
