/*
 * Serializable type that names the two disclaimer kinds, login and download.
 */
package com.dravanix.model;

import java.io.Serializable;

public interface IDisclaimerAcceptedDescriptor extends Serializable {

	enum DisclaimerType {
		LOGIN, DOWNLOAD
	}
}
