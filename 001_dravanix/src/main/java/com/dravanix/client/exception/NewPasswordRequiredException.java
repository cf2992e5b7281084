/*
 * Unchecked exception with one fixed message: the user must change the password before logging in.
 */
package com.dravanix.client.exception;

public class NewPasswordRequiredException extends RuntimeException {
   private static final long serialVersionUID = 5871519940147473052L;

   public NewPasswordRequiredException() {
      super("User must change password before they can log in! This can be done in the WebUI.");
   }
}
