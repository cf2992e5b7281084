package com.dravanix.service;

/**
 * Declares one method.
 */
public interface IFeatureService extends IService {

    /**
     * records the shareSync usage.
     */
    void recordShareSyncFeatureUsage();
}
