package com.dravanix.service.transfer.share;

import com.dravanix.model.INode;
import com.dravanix.service.transfer.ITransferProcess;

import java.util.List;

/**
 * Must be specified by any transfer process that is able to deliver a chunk of items to a user without creating multiple
 * uploads.
 *
 */
public interface IShareTransferProcess extends ITransferProcess {

	/**
	 * Transfers the given nodes to the given recipients (including sending the given messages)
	 * by creating a global delivery share and cloning those nodes into it.<br>
	 * <br>
	 * The expiration timestamp is the timestamp when the recipients will not be able to access the items and
	 * messages anymore.
	 * 
	 * @param scope a constant indicating the scope in which the operation occurs
	 * 
	 * @param nodes a list of {@link INode} instances to transfer
	 * @param subject the mail subject
	 * @param message the message sent to the recipients
	 * 
	 * @param recipients a list of fully qualified email addresses
	 * @param expirationTimestamp optional parameter when the delivery and all its children will be deleted
	 * 
	 * @throws Exception if the transfer of any node fails
	 */
	public void deliverNodesFromShare(int scope, List<INode> nodes, String subject, String message, List<String> recipients, long expirationTimestamp) throws Exception;
}
