/*
 * A report held in memory that can be sorted and reports its paging position.
 */
package com.dravanix.service;

public interface ICachedReportObject {
    boolean isDataAvailable();
    void sort();
    int getMaxEntries();
    int getCurrentPage();
}
