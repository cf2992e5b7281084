package com.dravanix.exception.localization;

import java.io.Serializable;
import java.util.ResourceBundle;

import lombok.Value;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Finds the text for an exception: the first throwable of the cause chain whose fully qualified
 * class name is a key of the bundle gives the description; otherwise the root cause message is
 * shown. The title is the bundle text TITLE_ERROR.
 */
public class ExceptionLocalizerFinder implements IExceptionLocalizer {

	static final String TITLE_KEY = "TITLE_ERROR";

	@Override
	public ILocalizedException localizeException(Throwable exception, ResourceBundle bundle) {
		String description = ExceptionUtils.getRootCauseMessage(exception);
		for (Throwable t : ExceptionUtils.getThrowableList(exception)) {
			if (bundle.containsKey(t.getClass().getName())) {
				description = bundle.getString(t.getClass().getName());
				break;
			}
		}
		return new LocalizedException(bundle.getString(TITLE_KEY), description, ExceptionUtils.getStackTrace(exception));
	}

	@Value
	private static class LocalizedException implements ILocalizedException, Serializable {
		private static final long serialVersionUID = 1L;
		String title;
		String description;
		String stackTraceAsString;
	}
}
