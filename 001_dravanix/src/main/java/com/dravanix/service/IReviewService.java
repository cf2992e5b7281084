/*
 * Declares review operations on shares: running a review, checking whether it succeeded, sending
 * failure notifications and turning an int review result into heading or description text.
 */
package com.dravanix.service;

import com.dravanix.model.IRecipient;
import com.dravanix.model.IShare;

import java.time.Instant;
import java.util.List;

public interface IReviewService {

    void reviewShare(IShare share);

    void sendFailedReviewNotification(List<IRecipient> recipients, String shareName, int reviewResult, String language);

    void sendFailedReviewNotification(String shareOwnerMail, String language, String shareName, String uemFilename, Instant duplicateCheckTimestamp);


    boolean wasReviewSuccessful(IShare share);

    String reviewResultToDescription(int reviewResult);

    String reviewResultToHeading(int reviewResult);

}
