package com.dravanix.exception.localization;

/**
 * An exception prepared for display: a title, a localized description and the stack trace.
 */
public interface ILocalizedException {

	String getTitle();

	String getDescription();

	String getStackTraceAsString();
}
