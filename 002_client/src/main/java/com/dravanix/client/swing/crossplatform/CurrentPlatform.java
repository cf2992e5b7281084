/*
 * Lists the platform kinds that the client's dialogs tell apart.
 */
package com.dravanix.client.swing.crossplatform;

public enum CurrentPlatform {
	WINDOWS,
	MAC,
	OTHER;
}
