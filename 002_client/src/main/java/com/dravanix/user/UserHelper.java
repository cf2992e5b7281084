package com.dravanix.user;

import com.dravanix.model.IUser;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class UserHelper {

	/**
	 * A user has an end-to-end (SecuPass) account once a public key is registered for him.
	 */
	public static boolean isE2EAccount(IUser user) {
		return StringUtils.isNotEmpty(user.getPublicKey());
	}
}
