package com.dravanix.util;

import com.dravanix.model.IUser;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class SecurityUtil {

	/** Role of the user of a session that has not logged in. */
	public static final String ROLE_ANONYMOUS = "ROLE_ANONYMOUS";
	/** Role of a guest: a user created by an invitation or delivery who may only read. */
	public static final String ROLE_GUEST = "ROLE_GUEST";
	/** The security levels in ascending order. */
	private static final List<Integer> SECURITY_LEVELS = List.of(0, 10, 20, 30);

	public static boolean isAnonymousUser(IUser user) {
		return user.isMemberOfRole(ROLE_ANONYMOUS);
	}

	public static boolean isGuestUser(IUser user) {
		return user.isMemberOfRole(ROLE_GUEST);
	}

	public static boolean isSecurityLevelAllowed(ISecurityLevelHolder holder, int securityLevel) {
		return holder.isSecurityLevelAllowed(securityLevel);
	}

	/** The allowed levels in ascending order. */
	public static List<Integer> getAllowedSecurityLevels(ISecurityLevelHolder holder) {
		return SECURITY_LEVELS.stream().filter(holder::isSecurityLevelAllowed).collect(Collectors.toList());
	}

	/** The lowest allowed level, or -1 when none is allowed. */
	public static int getMinimumSecurityLevel(ISecurityLevelHolder holder) {
		return getAllowedSecurityLevels(holder).stream().findFirst().orElse(-1);
	}
}
