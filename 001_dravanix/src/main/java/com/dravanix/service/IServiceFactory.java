/*
 * Returns a service instance for the requested service type; the factory itself is serializable.
 */
package com.dravanix.service;

import java.io.Serializable;

@FunctionalInterface
public interface IServiceFactory extends Serializable {

    <T extends IService> T getServiceInstance(Class<T> type);

}
