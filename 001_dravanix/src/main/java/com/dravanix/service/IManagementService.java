/*
 * Administrative queries and actions: setting a config property, wizard and license checks,
 * fetching a log file, storage quota state and paged server event logs.
 */
package com.dravanix.service;

import com.dravanix.content.IContentReference;
import com.dravanix.model.IServerEventLog;

import java.io.IOException;
import java.util.List;

public interface IManagementService extends IService {
    String setConfigProperty(String key, String value);
    boolean isWizardFinished();
    boolean isLicenseCompatible();
    IContentReference getLatestLog(String logFileName) throws IOException;
    boolean isStorageQuotaDirty();
    long countServerEventLogs();
    /**
     * Each page method pairs with a count method, either plain or filtered by searchPattern;
     * paging bounds are boxed Integer.
     */
    List<IServerEventLog> findPageOfServerEventLogs(Integer firstResult, Integer maxResults, String sortColumn, String sortDirection);
    long countServerEventLogsBySearchPattern(String searchPattern);
    List<IServerEventLog> findPageOfServerEventLogsBySearchPattern(Integer firstResult, Integer maxResults, String sortColumn, String sortDirection, String searchPattern);
}
