package com.dravanix.client.connect;

import com.dravanix.security.ICredentials;

import java.io.Serializable;
import java.net.URL;

/**
 * Connection definition and describes the server and the credentials to be used for connecting. This class is also used as a dto
 * and therefore does not include any further logic, so this should be changed with care!
 */
public interface IConnectionDefinition extends Serializable {

	/**
	 * Returns the URL to the base of the content server. This value is determined by the user/admin and is usually same as to login:
	 * <ul>
	 * <li>For Data Center editions, the base URL usually is the web context as shown by the Spot Cloud Client on the login page. The web
	 * context is by default <code>SpotCloudClient</code>.</li>
	 * <li>For Enterprise editions, the base URL is the same value as shown on the login page of the Spot client.</li>
	 * </ul>
	 * 
	 * @return the base URL
	 */
	public URL getBaseURL();

	/**
	 * The same as {@link #getBaseURL()} but returns it as {@link String}.
	 * 
	 * @return the base URL as {@link String}
	 */
	public String getBaseURLString();

	/**
	 * Returns the credentials provided with the connection definition.
	 * 
	 * @return the credentials
	 */
	public ICredentials getCredentials();
}
