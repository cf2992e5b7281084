/*
 * Checked exception holding a main message plus a separate connection-issue message, which a
 * getter exposes and which may be null.
 */
package com.dravanix.client.exception;

import lombok.Getter;

public class SsoAuthenticationException extends Exception {
   private static final long serialVersionUID = 3628972666823202997L;

   @Getter
   private String connectionIssueMessage;

   public SsoAuthenticationException(final String message, final String connectionIssueMessage) {
      super(message);
      this.connectionIssueMessage = connectionIssueMessage;
   }
}
