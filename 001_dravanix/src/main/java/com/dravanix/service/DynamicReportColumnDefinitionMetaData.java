/*
 * Describes one report column: label message codes, the data field, its DynamicReports data type,
 * its alignment and its width. It has no setters, so values are fixed after construction.
 */
package com.dravanix.service;

import lombok.AllArgsConstructor;
import lombok.Getter;

import net.sf.dynamicreports.report.base.datatype.AbstractDataType;
import net.sf.dynamicreports.report.constant.HorizontalTextAlignment;

@Getter
@AllArgsConstructor
public class DynamicReportColumnDefinitionMetaData implements IReportColumnDefinitionMetaData {
    /**
     * Lombok's all-args constructor takes its parameters in declaration order, so reordering these
     * fields changes the constructor signature.
     */
    private String messageCode;
    private String messageCodeButtonJSP;
    private String field;
    private AbstractDataType dataType;
    private HorizontalTextAlignment horizontalTextAlignment;
    private int columnWidth;
}
