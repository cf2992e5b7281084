/*
 * Static helpers that turn report column metadata, typically enum constants, into lists of
 * DynamicReportColumnDefinitionMetaData, either all columns or only sorting ones, and find a
 * column by its key name.
 */
package com.dravanix.service;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * The private constructor means this class is never instantiated.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ReportColumnMetadataUtils {
    /**
     * Returns the enum constants in declaration order, so column order follows the enum.
     */
    public static <T extends Enum<T> & IReportColumnMetadata> List<T> getColumns(Class<T> reportColumnClass) {
        return Arrays.stream(reportColumnClass.getEnumConstants()).toList();
    }

    public static <T extends IReportColumnMetadata> List<DynamicReportColumnDefinitionMetaData> createDynamicReportColumnMetadata(List<T> reportColumns) {
        // A predicate that is always true keeps every column.
        return generateReportMetaData(reportColumns, metadata -> true);
    }

    public static <T extends IReportColumnMetadata> List<DynamicReportColumnDefinitionMetaData> getSortingColumnsList(List<T> reportColumns) {
        return generateReportMetaData(reportColumns, IReportColumnMetadata::isColumnUsedForSorting);
    }

    /**
     * Filters and maps in input order; an empty list yields an empty list.
     */
    public static <T extends IReportColumnMetadata> List<DynamicReportColumnDefinitionMetaData> generateReportMetaData(
            List<T> deliveryFileColumns,
            Predicate<T> predicate
    ) {
        return deliveryFileColumns.stream()
                .filter(predicate)
                .map(IReportColumnMetadata::getReportColumn)
                .toList();
    }

    /**
     * Returns the first entry whose key name equals keyName, so duplicates resolve to the earliest
     * one; no match throws IllegalArgumentException, and a null keyName throws
     * NullPointerException once any entry is checked.
     */
    public static IReportColumnMetadata getReportColumnMetadata(String keyName, IReportColumnMetadata[] array) {
        return Arrays.stream(array)
                .filter(metaData -> keyName.equals(metaData.getKeyName()))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("keyName = " + keyName + " is not found!"));
    }
}
