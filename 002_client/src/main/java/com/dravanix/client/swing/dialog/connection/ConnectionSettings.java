/*
 * Serializable bean that holds a server URL, a username, a password and a remember-password flag,
 * with Lombok-generated accessors. Equality and hash code use only the username and the server
 * address, so two settings that differ only in password or flag count as equal. toString builds
 * the label text from the address and the username.
 */
package com.dravanix.client.swing.dialog.connection;

import java.io.Serializable;
import java.net.URISyntaxException;
import java.net.URL;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

/**
 * Bean for connection settings
 */
@Log4j2
public class ConnectionSettings implements Serializable {

	public static final String SERVER_STRING_SEPERATOR = " ";
	/**
	 * serial version uid
	 */
	private static final long serialVersionUID = 8750554398909898294L;

	@Getter @Setter
	private URL serverAddress;
	
	@Getter @Setter
	private String username;
	
	@Getter @Setter
	private String password;
	
	@Getter @Setter
	private boolean rememberPassword;
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ConnectionSettings other = (ConnectionSettings) obj;
		if (username == null) {
			if (other.username != null)
				return false;
		} else if (!username.equals(other.username))
			return false;
		// Addresses are compared in URI form because URL.equals can resolve host names. If either
		// address cannot be converted, the external string forms are compared instead.
		if (serverAddress != null) {
			if (other.serverAddress == null)
				return false;
			try {
				return serverAddress.toURI().equals(other.serverAddress.toURI());
			} catch (URISyntaxException e) {
				log.error("Can not convert url " + serverAddress + " to uri object", e);
				return serverAddress.toExternalForm().equals(other.serverAddress.toExternalForm());
			}
		} else if (other.serverAddress != null)
			return false;
		return true;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((username == null) ? 0 : username.hashCode());
		try {
			// Hashes the URI form to match equals. If the conversion fails, the address adds
			// nothing, so the hash rests on the username alone.
			result = prime * result + ((serverAddress == null) ? 0 : serverAddress.toURI()
					.hashCode());
		} catch (URISyntaxException e) {
			log.error("Can not convert url " + serverAddress + " to uri object", e);
		}
		return result;
	}
	
	@Override
	public String toString() {
		if (getServerAddress() != null) {
			if (getUsername()== null) {
				return getServerAddress().toString();
			} 
			else {
				return getServerAddress() + " (" + getUsername() + ")";
			}
		}
		return "";
	}

	public ConnectionSettings(URL serverAddress, String username, String password,
			boolean rememberPassword) {
		super();
		this.serverAddress = serverAddress;
		this.username = username;
		this.password = password;
		this.rememberPassword = rememberPassword;
	}
	
	
	
}
