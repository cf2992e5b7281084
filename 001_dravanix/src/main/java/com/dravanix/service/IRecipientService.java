package com.dravanix.service;

import java.util.List;

/**
 * Has a single abstract method, so a lambda or method reference can implement this service.
 */
@FunctionalInterface
public interface IRecipientService extends IService {

    /**
     * Finds addresses of recipients matching the given search pattern.
     *
     * @param searchPattern Pattern to search for
     * @param maxCount      Maximum amount of addresses to return
     * @return List of addresses found (without name)
     */
    List<String> findRecipientAddressesBySearchPattern(String searchPattern, int maxCount);

}
