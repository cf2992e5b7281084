/*
 * Describes one report column and builds its DynamicReports column definition from the abstract
 * getters.
 */
package com.dravanix.service;

import net.sf.dynamicreports.report.base.datatype.AbstractDataType;
import net.sf.dynamicreports.report.constant.HorizontalTextAlignment;

public interface IReportColumnMetadata {

    String getMessageKeyPrefix();

    String getKeyName();

    int getIndex();

    /**
     * ReportColumnMetadataUtils.getSortingColumnsList keeps only columns returning true here.
     */
    boolean isColumnUsedForSorting();

    AbstractDataType getDataType();

    HorizontalTextAlignment getHorizontalTextAlignment();

    int getWidth();

    /**
     * Joins the prefix and index, so prefix "col." with index 3 gives "col.3".
     */
    private String getMessageKey() {
        return getMessageKeyPrefix() + getIndex();
    }

    default DynamicReportColumnDefinitionMetaData getReportColumn() {
        // The same message key fills both the first and second constructor arguments.
        return new DynamicReportColumnDefinitionMetaData(
                getMessageKey(),
                getMessageKey(),
                getKeyName(),
                getDataType(),
                getHorizontalTextAlignment(),
                getWidth()
        );
    }
}
