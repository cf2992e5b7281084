package com.dravanix.client.connect.proxy;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Stored in the local config (serialized), so it must stay Serializable.
 */
@Data
@NoArgsConstructor
public class UserConnectionSettings implements IUserConnectionSettings, Serializable {

	private static final long serialVersionUID = 1L;

	private ProxyType type = ProxyType.DETECT_AUTOMATICALLY;
	private String proxyAddress = "";
	private int proxyPort = 8080;
	private boolean useProxyAuthentication;
	private String proxyUsername = "";
	@ToString.Exclude
	private String proxyPassword = "";
	private boolean ssoEnabled;
	/** Seconds; the settings panel does not allow less than 30. */
	private Integer connectionTimeout = 30;
}
