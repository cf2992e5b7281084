// Stands in for the product's server (not part of this project): ITemplateService, the SecuPass policy hint.
package com.dravanix.stub;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class TemplateService {

	private final Store store;

	/** "secupass.hint.<language>" of the settings, else "secupass.hint". */
	public String findSecupassPolicyHintByIso6391LanguageCode(String languageCode) {
		return store.settings.getProperty("secupass.hint." + languageCode, store.settings.getProperty("secupass.hint"));
	}
}
