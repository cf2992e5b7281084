/*
 * Shows confirmation dialogs for deleting nodes and for rename problems, builds the text from
 * Messages keys, and returns the user's choice from DialogFactory.confirmDecision.
 */
package com.dravanix.client.swing.handler;

import com.dravanix.client.Messages;
import com.dravanix.client.swing.dialog.generic.DialogFactory;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;

import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Holds a few static methods related to UI.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class UIStaticHandler{
    /**
     * Confirms items deletion. If the list passed holds more than one element, then all the elements provided are assumed to be deleted.
     * A message about files|folders|share deletion is set accordingly.
     *
     * @param toDeletion {@link List} of {@link INode} that should be deleted
     *
     * @return <em>true</em> if user confirms deletion; otherwise <em>false</em>
     */
    public static boolean confirmDeletion(final List<INode> toDeletion){
        // Stays false for a null or empty list, and in that case no dialog is shown.
        boolean result = false;

        if((toDeletion != null) && !toDeletion.isEmpty()){
            String messageKey = null;
            String title = null;

            // With two or more nodes, the message carries only the count whatever the node types
            // are; for example, three selected items format MSG_CONFIRM_ELEMENTS_DELETE with 3.
            if(toDeletion.size() > 1){
                messageKey = Messages.MSG_CONFIRM_ELEMENTS_DELETE;
                // From here on messageKey holds the formatted text rather than a key; the
                // single-node branch does the same.
                messageKey = Messages.getMessage(messageKey, toDeletion.size());
                title = Messages.LBL_ELEMENTS_DELETE;
            } else{
                INode iNode = toDeletion.get(0);

                // The checks run file, then share, then folder, so a node that matches more than
                // one interface gets the wording of the first match.
                if(iNode instanceof IFileNode){
                    messageKey = Messages.MSG_CONFIRM_FILE_DELETE;
                    title = Messages.LBL_FILE_DELETE;
                } else if(iNode instanceof IShare){
                    messageKey = Messages.MSG_CONFIRM_SHARE_DELETE;
                    title = Messages.LBL_SHARE_DELETE;
                } else if(iNode instanceof IFolder){
                    messageKey = Messages.MSG_CONFIRM_FOLDER_DELETE;
                    title = Messages.LBL_FOLDER_DELETE;
                }

                // If no type matched, messageKey and title remain null and are passed to
                // confirmDecision unchanged.
                if(messageKey != null){
                    messageKey = Messages.getMessage(messageKey, iNode.getName());
                }
            }

            result = DialogFactory.confirmDecision(title, messageKey);
        }

        return result;
    }
    
    /**
     * Only IShare nodes get the share collision message and the rename-share title; every other
     * node gets the node message and the rename-file title.
     */
    public static boolean showNameCollisionMessage(final INode iNode, final String oldName, final String newName){
        String messageKey = "";

            if(iNode instanceof IShare){
                messageKey = Messages.getMessage(Messages.MSG_SHARE_NAME_COLLISION, oldName, newName);                
            }else{
                messageKey = Messages.getMessage(Messages.MSG_NODE_NAME_COLLISION, oldName, newName);
            }                  
       
        return showConfirmMessage(messageKey, (iNode instanceof IShare) ? Messages.LBL_RENAME_SHARE : Messages.LBL_RENAME_FILE);
    }
    
    public static boolean showNameInvalidCharacter(final INode iNode, final String oldName, final String newName){
        String messageKey = ""; 
        
        if(iNode instanceof IShare){
            messageKey = Messages.getMessage(Messages.MSG_SHARE_NAME_INVALID, oldName, newName);                
        }else{
            messageKey = Messages.getMessage(Messages.MSG_NODE_NAME_INVALID, oldName, newName);
        }                  
       
        // The title is LBL_RENAME_FILE for every node type; only the message text changes for
        // shares.
        return showConfirmMessage(messageKey,Messages.LBL_RENAME_FILE);
    }
    
    /**
     * The parameters come in message-then-title order, the reverse of confirmDecision's
     * title-then-message order, so callers must not swap them.
     */
    public static boolean showConfirmMessage(final String messageKey, final String strTitle){
        return DialogFactory.confirmDecision(strTitle, messageKey);
    }
    
}
