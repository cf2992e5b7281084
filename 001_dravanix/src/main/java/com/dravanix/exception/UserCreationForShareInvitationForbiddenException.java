/*
 * An InviteUserToShareException, so a single catch of that type handles this one too.
 */
package com.dravanix.exception;

import lombok.experimental.StandardException;

@StandardException
public class UserCreationForShareInvitationForbiddenException extends InviteUserToShareException {
	private static final long serialVersionUID = 1L;
}
