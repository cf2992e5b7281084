/*
 * Contract a report source supplies: row count, paging figures, a default page size and HTML for a
 * cached report.
 */
package com.dravanix.service;

public interface IAbstractReportManager {
    int getReportRowCount();
    int getReportTotalPageCount(long rowCount, long rows);
    int getDefaultPageSize();
    String createHTMLReport(ICachedReportObject cachedReport);
}
