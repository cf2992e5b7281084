/*
 * Delivers a set of nodes to email recipients. It creates a delivery share, registers the
 * deliveries, clones the nodes into that share and copies their file data under an upload ticket.
 * deliverNodesFromShare drives the sequence, and the protected helpers each perform one step.
 * Folders are handled by recursion through shareService.findChildren, both when summing content
 * length and when attaching nodes to the ticket. Progress goes out through the client event
 * publisher as a start event, one update per copied file and a finish event. Any failure after the
 * share exists deletes the share and any ticket already made, then rethrows.
 */
package com.dravanix.service.transfer.share;

import com.dravanix.client.IClientContext;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.IDefaultClientEvent;
import com.dravanix.client.event.impl.ClientEventShareTransferFinished;
import com.dravanix.client.event.impl.ClientEventShareTransferStarted;
import com.dravanix.client.event.impl.ClientEventShareTransferUpdateProgress;
import com.dravanix.exception.ReadShareMembersException;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.IRecipient;
import com.dravanix.model.IShareMember;
import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.security.IAccessManager;
import com.dravanix.service.IDeliveryService;
import com.dravanix.service.IShareService;
import com.dravanix.service.IUploadService;
import com.dravanix.service.IUploadTransferService;
import com.dravanix.service.composite.AbstractBaseServiceComposite;
import com.dravanix.service.delivery.IDeliveryComposite;
import com.dravanix.service.encryption.IEncryptionComposite;
import com.dravanix.util.Assert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of the transfer process managing the steps to copy a set of nodes from one
 * share to another.
 *
 */
public class ShareTransferProcessImpl extends AbstractBaseServiceComposite implements IShareTransferProcess {

	/**
	 * Each service is fetched once from the client context in the constructor and is shared by
	 * every step of a delivery.
	 */
	private final IShareService shareService;
	private final IUploadService uploadService;
	private final IUploadTransferService uploadTransferService;
	private final IDeliveryComposite deliveryComposite;
	private final IDeliveryService deliveryService;
	private final IEncryptionComposite encryptionComposite;
	
	private final IClientEventPublisher clientEventPublisher;

	
	protected ShareTransferProcessImpl(IClientContext clientContext) {
		super(clientContext);
		
		// Create composites and services
		this.shareService = clientContext.getServiceInstance(IShareService.class);
		this.uploadService = clientContext.getServiceInstance(IUploadService.class);
		this.uploadTransferService = clientContext.getServiceInstance(IUploadTransferService.class);
		this.deliveryComposite = clientContext.getServiceInstance(IDeliveryComposite.class);
		this.deliveryService = clientContext.getServiceInstance(IDeliveryService.class);
		this.encryptionComposite = clientContext.getServiceInstance(IEncryptionComposite.class);
		
		this.clientEventPublisher = clientContext.getPublisher();
	}
	
	/**
	 * Attaches each direct child of the folder. Folders come back here through
	 * attachNodeToUploadTicket, so a whole subtree is attached depth-first, with each folder added
	 * before its children. A checked TransferException is wrapped as IllegalStateException because
	 * this method declares none, and the first failing node ends the loop.
	 */
	protected void attachChildrenToUploadTicket(String folderUuid, String uploadTicketUuid) {
		
		for(INode child : shareService.findChildren(folderUuid)) {
			
			try {
				
				attachNodeToUploadTicket(child, uploadTicketUuid);
				
			} catch (TransferException e) {
				
				throw new IllegalStateException("Could not add node with uuid '"
						+ child.getUuid() + "' to the uploadticket with uuid '" + uploadTicketUuid + "'!", e);
			}
		}
	}
	
	/**
	 * Dispatches on the runtime class: file nodes are added directly, folders are added and then
	 * recursed into, and any other type raises IllegalArgumentException. Only ticket membership is
	 * recorded here; binary data is moved later in copyBinaryDataOfNodes.
	 */
	protected void attachNodeToUploadTicket(INode child, String uploadTicketUuid) throws TransferException {
		
		Class<? extends INode> childClass = child.getClass();
		
		if(IFileNode.class.isAssignableFrom(childClass)) {
			
			IFileNode fileNode = (IFileNode) child;
			
			// File already exists in the delivery share. Just add it to the upload ticket!
			uploadService.addFileToUploadTicket(uploadTicketUuid, fileNode);
			
		} else if(IFolder.class.isAssignableFrom(childClass)) {
			
			String folderUuid = child.getUuid();
			
			// Folder already exists in the delivery share. Just add it to the upload ticket!
			uploadService.addFolderToUploadTicket(uploadTicketUuid, folderUuid);
			
			attachChildrenToUploadTicket(folderUuid, uploadTicketUuid);
			
		} else {
			
			throw new IllegalArgumentException("Node of type '" + childClass + "' is not supported to be added to a upload ticket!");
		}
	}
	
	/**
	 * The returned map is read by copyBinaryDataOfNodes as source node uuid to clone uuid. Any
	 * exception from cloning becomes an IllegalStateException that names both the node and the
	 * target share.
	 */
	protected Map<String, String> cloneAndAttachNodeToDeliveryShare(INode node, IDeliveryShare deliveryShare) {
		
		try {
			
			return shareService.cloneAndSaveNode(node, deliveryShare, null);
			
		} catch (Exception e) {
			
			throw new IllegalStateException("Copying of node '" + node.getUuid()
			+ "' into target share '" + deliveryShare.getUuid() + "' failed!", e);
		}
	}

	/**
	 * Merges the per-node clone maps; if two maps hold the same source uuid, the later entry wins.
	 * A failure on one node stops the loop, and deliverNodesFromShare's catch then deletes the
	 * delivery share.
	 */
	protected Map<String, String> cloneAndAttachNodes(List<INode> nodes, IDeliveryShare deliveryShare) {
		
		Map<String, String> allClones = new HashMap<>();
		
		for(INode childNode : nodes) {
			
			Map<String, String> clones = cloneAndAttachNodeToDeliveryShare(childNode, deliveryShare);
			
			allClones.putAll(clones);
		}
		
		return allClones;
	}
	
	/**
	 * Reloads both nodes of each map entry by uuid and copies data only when the source is a file,
	 * so folder entries are skipped. Each copy publishes a progress event with the clone's content
	 * length, which listeners can total against the figure from the start event.
	 */
	protected void copyBinaryDataOfNodes(Map<String, String> clones, String uploadTicketUuid) {
		
		for(Map.Entry<String, String> clonedNode : clones.entrySet()) {
			
			String sourceNodeUuid = clonedNode.getKey();
			String targetNodeUuid = clonedNode.getValue();
			
			INode sourceNode = shareService.loadNode(sourceNodeUuid);
			
			Class<? extends INode> nodeType = sourceNode.getClass();
			
			if(IFileNode.class.isAssignableFrom(nodeType)) {
				
				// Only copy the data when it is a file
				IFileNode sourceFileNode = (IFileNode) sourceNode;
				
				IFileNode targetFileNode = (IFileNode) shareService.loadNode(targetNodeUuid);
				
				try {
					
					shareService.copyBinaryDataOfFileNode(sourceFileNode, targetFileNode);
					
				} catch (Exception e) {
					
					throw new IllegalStateException("Could not copy binary data of file node with uuid '" 
							+ sourceNodeUuid + "' to file node with uuid '" + targetNodeUuid + "'!", e);
				}
				
				// Fire event to indicate the progress
				fireClientEvent(new ClientEventShareTransferUpdateProgress(uploadTicketUuid, targetFileNode.getContentLength()));
			}
		}
	}

	/**
	 * Tags the ticket with the client identifier from the context and wraps any failure as a
	 * RuntimeException.
	 */
	protected IUploadTicket createUploadTicket(int scope, String deliveryShareUuid) {
		
		String clientIdentifier = clientContext.getClientIdentifier();
		
		try {
			
			return uploadService.createUploadTicket(deliveryShareUuid, scope, clientIdentifier);
			
		} catch (Exception e) {

			throw new RuntimeException("Could not create upload ticket for delivery share with uuid '"
					+ deliveryShareUuid + "'!", e);
		}
	}
	
	/**
	 * Order matters here. Deliveries are registered before the share is reloaded, so the reloaded
	 * share carries them. The ticket is authorized before data is copied, file access is granted
	 * before commit, and message access is granted only after the server is told to deliver. Null
	 * or empty node or recipient lists fail before anything is created.
	 */
	@Override
	public void deliverNodesFromShare(int scope, List<INode> nodes, String subject, String message, List<String> recipients,
			long expirationTimestamp) throws Exception {
		
		// Checkup the given parameters
		Assert.notNullOrEmpty(nodes, "List of nodes to deliver must be given!");
		Assert.notNullOrEmpty(recipients, "List of recipient to deliver to must be given!");
		
		// Build a new delivery share and save it ...
		IDeliveryShare deliveryShare = shareService.createAndSaveDeliveryShareFromShareClient(scope, expirationTimestamp);
		// The uuid is kept apart because the share object is replaced by the reload below.
		String deliveryShareUuid = deliveryShare.getUuid();
		
		// Stays null until a ticket exists, which tells the catch block whether there is a ticket
		// to delete.
		String uploadTicketUuid = null;
			
		try {

			// ... then send deliveries to recipients ...
			deliveryComposite.registerDeliveries(scope, subject, message, recipients, deliveryShareUuid);
			
			// ... load the delivery share again, as a new delivery and all its participants to it was added ...
			deliveryShare = shareService.findDeliveryShare(deliveryShareUuid);
			
			// ... create a upload ticket ...
			long deliveryShareContentLength = nodes.stream().mapToLong(this::getContentLengthOfNode).sum();
			// The total comes from the source nodes. For example, a 100-byte file plus a folder
			// holding files of 30 and 20 bytes gives 150, the figure the start event announces.
			uploadTicketUuid = createUploadTicket(scope, deliveryShareUuid).getUuid();
			
			// ... fire that we started ...
			fireClientEvent(new ClientEventShareTransferStarted(uploadTicketUuid, deliveryShareContentLength));
			
			// ... clone the nodes into the delivery share ...
			Map<String, String> clones = cloneAndAttachNodes(nodes, deliveryShare);
			
			// ... attach the whole delivery share to the upload ticket ...
			attachChildrenToUploadTicket(deliveryShareUuid, uploadTicketUuid);
			
			// Loaded after the attach step. Its file uuid list decides which files receive
			// recipient access in grantAccessToFiles.
			IUploadTicket uploadTicket = uploadService.findUploadTicketByUuid(uploadTicketUuid);
			
			// ... authorize the upload ticket ...
			uploadTransferService.authorizeTransferTicket(uploadTicketUuid);
			
			// ... copy binary data ...
			copyBinaryDataOfNodes(clones, uploadTicketUuid);
			
			// ... grant access to files depending on the scope ...
			grantAccessToFiles(scope, deliveryShareUuid, uploadTicket.getFileUuids());
			
			// ... commit the upload ticket ...
			uploadService.commitUpload(uploadTicketUuid);
			
			// ... inform the server to deliver ...
			deliveryService.deliver(deliveryShareUuid, false);
			
			grantAccessToMessages(scope, deliveryShareUuid);
			
			// ... finished uploading ...
			fireClientEvent(new ClientEventShareTransferFinished(uploadTicketUuid));
			
		} catch(Exception e) {
			
			// The share is deleted for any failure inside the try, and the original exception is
			// rethrown unchanged.
			shareService.deleteNode(deliveryShare);
			
			if(uploadTicketUuid != null) {
				
				uploadService.deleteUploadTicket(uploadTicketUuid);
			}
			
			throw e;
		}
	}
	
	protected void fireClientEvent(IDefaultClientEvent clientEvent) {
		
		clientEventPublisher.publish(clientEvent);
	}
	
	/**
	 * Computes size recursively: a file counts its content length, a folder the sum over its
	 * children, and any other type counts 0. For example, a folder with files of 40 and 60 bytes
	 * and an empty subfolder yields 100.
	 */
	protected long getContentLengthOfNode(INode node) {
		
		Assert.notNull(node, "Node must be given in order to retrieve the content length!");
		
		long contentLength = 0;
		
		Class<? extends INode> nodeType = node.getClass();
		if(IFileNode.class.isAssignableFrom(nodeType)) {
			
			IFileNode sourceFileNode = (IFileNode) node;
			contentLength = sourceFileNode.getContentLength();
			
		} else if	(IFolder.class.isAssignableFrom(nodeType)) {
			
			IFolder folderNode = (IFolder) node;
			
			String folderUuid = folderNode.getUuid();
			
			for (INode childNode : shareService.findChildren(folderUuid)) {
				
				contentLength += getContentLengthOfNode(childNode);
			}
		}
		
		return contentLength;
	}
	
	/**
	 * Scopes below 20 skip recipient file access entirely; from 20 on, every share member is
	 * granted access to each listed file.
	 */
	protected void grantAccessToFiles(int scope, String deliveryShareUuid, List<String> fileUuids) {
		
		// Scopes from 20 on require granting file access to the recipients
		if(scope >= 20) {
			
			grantRecipientFileAccess(deliveryShareUuid, fileUuids);
		}
	}
	
	protected void grantAccessToMessages(int scope, String deliveryShareUuid) {
		
		// Scopes from 30 on require granting access to the delivery messages
		if(scope >= 30) {
			
			encryptionComposite.grantAccessToDeliveriesOfShare(deliveryShareUuid);
		}
	}
	
	/**
	 * Loads the share members, which serve directly as recipients. For each file uuid it reloads
	 * the node, grants access with the client's PEM private key and saves the node right away. A
	 * failure partway leaves the files handled earlier already saved.
	 */
	protected void grantRecipientFileAccess(String deliveryShareUuid, List<String> fileUuids) {
		
		IAccessManager accessManager = clientContext.getAccessManager();
		
		// Load all members of the share and grant each of them access to every file ...
		List<IShareMember> groupUuids;
		try {
			
			groupUuids = shareService.findShareMembersByShare(deliveryShareUuid);
			
		} catch (ReadShareMembersException e) {
			
			// The checked ReadShareMembersException becomes unchecked here; deliverNodesFromShare
			// still catches it and runs its cleanup.
			throw new RuntimeException("Could not retrieve share members of share with uuid '" + deliveryShareUuid + "'!", e);
		}
		
		List<IRecipient> accessUuids = new ArrayList<>(groupUuids);
		
		String pemFormattedPrivateKey = clientContext.getPEMFormattedPrivateKey();
		
		for(String fileUuid : fileUuids) {
			
			IFileNode fileNode = (IFileNode) shareService.loadNode(fileUuid);
			
			accessManager.grantAccess(fileNode, accessUuids, pemFormattedPrivateKey);
			
			shareService.saveNode(fileNode);
		}
	}

	@Override
	public void setEventScope(int eventScope) {
		
	}
}
