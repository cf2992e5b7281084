/*
 * Creates and finds download tickets for nodes and delivery shares, then commits downloads whole
 * or by segment. Delivery ticket lookups and creation declare DownloadException and
 * ReviewNotYetFinishedException. Node-based creation and both commits declare TransferException.
 * Disclaimer checks work on a ticket uuid, and paused share tickets are found by client id.
 */
package com.dravanix.service;

import com.dravanix.exception.DownloadException;
import com.dravanix.exception.transfer.ReviewNotYetFinishedException;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.model.IDeliveryBuildPlan;
import com.dravanix.model.INode;
import com.dravanix.model.transfer.IDownloadTicket;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public interface IDownloadService extends IService {
    IDownloadTicket findDownloadTicket(String internalUuid);

    IDownloadTicket findDownloadTicketByDelivery(String fileNodeUuid, String introduction) throws DownloadException, ReviewNotYetFinishedException;

    List<IDownloadTicket> findDownloadTicketsByFileNode(String nodeUuid);

    Set<IDownloadTicket> findDownloadTicketsByDeliveryAndAgent(String deliveryShareUuid, String introduction) throws DownloadException, ReviewNotYetFinishedException;

    /**
     * Builds one ticket covering a whole set of nodes, with the introduction passed along.
     */
    IDownloadTicket createDownloadTicket(Set<INode> nodes, String introduction) throws TransferException, ReviewNotYetFinishedException;
    IDownloadTicket createDownloadTicketForDelivery(String deliveryShareUuid) throws DownloadException, ReviewNotYetFinishedException;
    /**
     * The delivery ticket overloads add the introduction, then a recipient, step by step.
     */
    IDownloadTicket createDownloadTicketForDelivery(String deliveryShareUuid, String introduction) throws DownloadException, ReviewNotYetFinishedException;
    IDownloadTicket createDownloadTicketForDelivery(String deliveryShareUuid, String recipient, String introduction) throws DownloadException, ReviewNotYetFinishedException;

    /**
     * Commits by a string key and returns the resulting IDeliveryBuildPlan.
     */
    IDeliveryBuildPlan commitDownload(String key) throws TransferException;
    /**
     * Takes a concrete HashMap of string pairs, so callers cannot pass another Map type.
     */
    void commitSegmentsDownload(String downloadTicketUuid, HashMap<String, String> segmentHashes) throws TransferException;

    /**
     * This check and the next are separate: one asks whether disclaimer handling applies, the
     * other whether acceptance is required.
     */
    boolean isDisclaimerHandlingRequired(String downloadTicketUuid);
    boolean isDisclaimerAcceptanceRequired(String downloadTicketUuid);

    List<IDownloadTicket> findPausedShareDownloadTicketsByLoggedInUserAndClient(String clientUid);
}
