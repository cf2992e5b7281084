package com.dravanix.client.swing.autocomplete;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

/**
 * Base implementation/boilerplate for the use of IAutoCompleteProvider
 * 
 */
public abstract class BaseAutoCompleteProvider implements IAutoCompleteProvider {

	/** Default number of maximum results. */
	private static final int DEFAULT_MAX_RESULTS = 10;

	protected int sensitivity = 2;

	protected int maxResults = DEFAULT_MAX_RESULTS;

	private String lastSearchString;

	/**
	 * Implement this method to return a string collection of items which are found with searchString
	 * 
	 * @param searchString - prefix to search for
	 * @return collection of found items
	 */
	public abstract Collection<String> findItemsSensitive(String searchString);

	@Override
	public Collection<String> findListItems(String searchString) {
		// A null result means no search ran; the decorator then shows no popup.
		if (!shouldSearch(searchString)) {
			return null;
		}

		Collection<String> ret = findItemsSensitive(searchString);
		// Updated only when a search actually ran. Inputs too short to search keep the previous
		// value.
		this.lastSearchString = searchString;

		return ret;

	}

	public String getLastSearchString() {
		return this.lastSearchString;
	}

	@Override
	public void removeItem(String item) {
		// empty
	}

	@Override
	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}

	@Override
	public void setSensitivity(int sensitivity) {
		this.sensitivity = sensitivity;
	}

	@Override
	public boolean shouldSearch(String searchString) {
		// StringUtils.length treats null as 0. With the default sensitivity of 2, "a" is not
		// searched and "ab" is.
		return StringUtils.length(searchString) >= this.sensitivity;
	}
}
