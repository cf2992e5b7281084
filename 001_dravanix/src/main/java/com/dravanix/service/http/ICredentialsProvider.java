package com.dravanix.service.http;

import com.dravanix.security.ICredentials;

/**
 * The credentials provider interface.
 */
@FunctionalInterface
public interface ICredentialsProvider
{
  /**
   * Will contain the credentials to be used as long as session lasts.
   * 
   * @return the credentials
   */
  public ICredentials getCredentials();
}
