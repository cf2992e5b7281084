/*
 * Declares an empty marker interface with no members.
 */
package com.dravanix.service;

public interface IReportColumnDefinitionMetaData {
}
