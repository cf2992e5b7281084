/*
 * Checked exception with an optional second message; a non-null second message marks the failure
 * as a connection issue.
 */
package com.dravanix.client.exception;

import lombok.Getter;

public class BasicAuthenticationException extends Exception {
   private static final long serialVersionUID = 8844068998965128987L;

   @Getter
   private final String connectionIssueMessage;

   public BasicAuthenticationException(final String message, final String connectionIssueMessage) {
      super(message);
      this.connectionIssueMessage = connectionIssueMessage;
   }

   /**
    * True exactly when the constructor received a non-null second message.
    */
   public boolean isConnectionIssue() {
      return connectionIssueMessage != null;
   }
}
