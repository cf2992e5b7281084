/*
 * Declares no methods, so implementing it adds only a type.
 */
package com.dravanix.info;

public interface IShareReportInfo {
}
