/*
 * Unchecked exception that, when built with a cause, also records the root cause's message for
 * callers through getCauseMessage.
 */
package com.dravanix.client.exception;

import lombok.Getter;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class BasicAuthenticationRuntimeException extends RuntimeException {
   private static final long serialVersionUID = 6687618232707450653L;

   @Getter
   private String causeMessage;

   public BasicAuthenticationRuntimeException(final String message, final Exception cause) {
      super(message, cause);
      this.causeMessage = ExceptionUtils.getRootCauseMessage(cause);
   }

   /**
    * Without a cause, causeMessage stays null.
    */
   public BasicAuthenticationRuntimeException(final String message) {
      super(message);
   }
}
