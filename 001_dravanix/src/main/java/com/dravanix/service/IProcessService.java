/*
 * Creates process tickets for sign-up flows and returns their ids as strings. It then steps
 * through them and reads their attributes, expiry and last step.
 */
package com.dravanix.service;

public interface IProcessService {
    String createDownloadSignUpAndSecuPassActivationProcessTicket(String username);
    String createDownloadSignUpProcessTicket(String username);
    String createShareSignUpProcessTicket(String emailAddress);
    boolean isProcessExpired(String processTicketUuid);
    void finishProcessTicketsOfTypeForUser(String processType, String username);
    void deleteProcessTicket(String processTicketUuid);
    /**
     * Takes both the ticket uuid and a process id, and returns the next step as a string.
     */
    String nextProcessStep(String processTicketUuid, String processId);
    String getProcessAttribute(String processTicketUuid, String key);
    String getLastStep(String processTicketUuid);
}
