/*
 * Decides, when the frame is closing, whether the frame's default close operation becomes exit or
 * stays blocked. It asks with a yes/no dialog only when the client panel reports a transfer in
 * progress. JFrame applies its default close operation after the window listeners run, so the
 * value set here decides the current close request.
 */
package com.dravanix.client.swing.standalone.base;

import com.dravanix.client.Messages;
import com.dravanix.client.swing.DRAVANIXClient;
import com.dravanix.client.swing.dialog.generic.DialogFactory;
import com.dravanix.client.swing.dialog.generic.MessageDialogType;

import javax.swing.JFrame;

import lombok.extern.log4j.Log4j2;

@Log4j2
public class CustomRunnerCloseHandler implements IRunnerCloseHandler{

    private DRAVANIXClient client;

    CustomRunnerCloseHandler(DRAVANIXClient panel){
        this.client = panel;
    }

    @Override
    public void onClose(JFrame frame) {
        // With no transfer running, the frame closes without asking.
        if(client.isTransferInProgress()){
            boolean completeClose = DialogFactory.createYesNoDialog(Messages.LBL_PENDING_TRANSFER, Messages.MSG_PENDING_TRANSFER_CLOSE, MessageDialogType.WARNING, null);
            if(completeClose){
                log.warn("User decided to close the window, although transfers are running.");
                closeFrame(frame);
            } else {
                keepFrame(frame);
            }
        } else {
            closeFrame(frame);
        }
    }
    /**
     * With EXIT_ON_CLOSE set during windowClosing, this close request exits the JVM.
     */
    private void closeFrame(JFrame window){
        window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }
    /**
     * Keeps the frame open. The next close request runs onClose again.
     */
    private void keepFrame(JFrame window){
        log.info("Closing the window blocked since transfers are still going");
        window.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    }
}
