/*
 * Turns a throwable into displayable text, using a resource bundle to look up that text.
 */
package com.dravanix.exception.localization;

import java.util.ResourceBundle;

public interface IExceptionLocalizer {

	ILocalizedException localizeException(Throwable exception, ResourceBundle bundle);
}
