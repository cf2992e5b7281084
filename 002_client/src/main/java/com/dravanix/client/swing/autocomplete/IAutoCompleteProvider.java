package com.dravanix.client.swing.autocomplete;

import java.util.Collection;

/**
 * <p>
 * Interface for autocompletion on any textfield
 * </p>
 * 
 */
public interface IAutoCompleteProvider {
	/**
	 * Called when the user selected an item for completion
	 * 
	 * @param input String - User input
	 * @param itemSelected String - Item selected
	 * @return String - Value to fill into the textbox
	 */
	String acceptItem(String input, String itemSelected);
	
	/**
	 * Returns a list of autocompletion values to display out of the given input.
	 * Implementors should filter the initially searched names based on the provided
	 * maxResults and case sensitivity.
	 * 
	 * @param input String - User input
	 * @return Collection&lt;String&gt; - Collection of items
	 */
	Collection<String> findListItems(String input);
	
	/** 
	 * Remove item from the autocompletion list's choices
	 */
	void removeItem(String item);
	
	/**
	 * Set maximum results
	 * 
	 * @param maxResults int
	 */
	void setMaxResults(int maxResults);
	
	/**
	 * Set sensitivity level for this provider
	 * 
	 * @param sensitivity Sensitivity level
	 */
	void setSensitivity(int sensitivity);
	
	/**
	 * If it makes sense to search for a given item.
	 * This method is usually only evaluated to false if the sensitivity level is high.
	 * 
	 * @param text {@link String}
	 * @return boolean - true if we should actually search, false otherwise
	 */
	boolean shouldSearch(String text);
}
