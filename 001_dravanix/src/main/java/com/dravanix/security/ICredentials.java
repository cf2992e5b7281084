/*
 * Marker type shared by the credential classes; it adds nothing beyond Serializable.
 */
package com.dravanix.security;

import java.io.Serializable;

public interface ICredentials extends Serializable {
}
