package com.dravanix.service;

/**
 * Interface that services must implement in order to allow them to use other services
 * of a {@link IServiceFactory}.
 * @see IServiceFactory
 */
public interface IService {
}
