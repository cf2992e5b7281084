package com.dravanix.util;

/**
 * Tells which security levels (0, 10, 20, 30) may be chosen for a transfer.
 */
public interface ISecurityLevelHolder {

	boolean isSecurityLevelAllowed(int securityLevel);
}
