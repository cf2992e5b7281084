/*
 * Credentials that carry no data of their own and stand for a login with system credentials.
 */
package com.dravanix.security;

import java.io.Serializable;

import lombok.Data;

@Data
public class SsoCredentials implements ICredentials, Serializable {
    
    public SsoCredentials() {
    }

    @Override
    public String toString() {
        return "SsoCredentials: using system credentials";
    }
}
