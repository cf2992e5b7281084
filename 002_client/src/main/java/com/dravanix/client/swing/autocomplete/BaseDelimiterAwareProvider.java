package com.dravanix.client.swing.autocomplete;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * {@link IAutoCompleteProvider} that treats a given {@link #getDelimiter() delimiter} as
 * a delimiting character separating different strings and searches only the part of the string
 * after the last delimiter.
 * 
 */
public abstract class BaseDelimiterAwareProvider extends BaseAutoCompleteProvider {
	/**
	 * Separation character for separating multiple recipients from one another
	 */
	private char delimiter = ';';
	
    /**
     * {@inheritDoc}
     */
    @Override
    public String acceptItem(String input, String itemSelected) {
        // Keeps everything up to and including the last delimiter, then appends the item and a
        // delimiter, e.g. "a;bo" + "bob" gives "a;bob;". With no delimiter the whole input is
        // replaced.
        return input.substring(0, input.lastIndexOf(delimiter) + 1) + itemSelected + delimiter;
    }
	
	/**
	 * Find items with prefix <code>searchString</code> in the provider's data.
	 * 
	 * @param searchString {@link String} - prefix of the results
	 * @return {@link Collection}&lt;{@link String}&gt; - results
	 */
	public abstract Collection<String> findItemsByPrefix(String searchString);
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<String> findItemsSensitive(String searchString) {
           // A trailing delimiter means an item was just finished, so subclasses are told before
           // the next search starts.
           if (searchString.endsWith("" + getDelimiter())) {
               itemDelimited();
           }
           
           // Only the text after the last delimiter is searched; with no delimiter the whole input
           // is the search term.
           int pos = searchString.lastIndexOf(delimiter);
           String toSearch = searchString;
           if (pos != -1) {
               toSearch = searchString.substring(pos + 1);
               // Input ending in a delimiter leaves nothing to complete, so no suggestions are
               // offered.
               if (StringUtils.isEmpty(toSearch)) {
                   return null;
               }
           }

           Collection<String> items = findItemsByPrefix(toSearch);
           // No matches yields null rather than an empty collection, the same as the empty-term
           // case.
           if (items == null || items.isEmpty()) {
               return null;
           }
   
           // filter already written textFields
           String[] writtenTerms = searchString.split("" + delimiter);
           // Terms already typed are trimmed and matched exactly, e.g. "a; b" excludes "a" and
           // "b". The term being typed is included too, so an exact match of it is not suggested.
           Set<String> alreadyUsed = new HashSet<String>(writtenTerms.length);
           for (int i = 0; i < writtenTerms.length; i++) {
               alreadyUsed.add(writtenTerms[i].trim());
           }
           List<String> result = new ArrayList<String>(items.size());
           for (String item : items) {
               if (!alreadyUsed.contains(item)) {
                   result.add(item);
               }
           }
           return result;
	}
	
    /**
     * Get delimiter
     *
     * @return delimiter
     */
    public char getDelimiter() {
        return delimiter;
    }
    
    /**
     * Called when a delimited item gets finished, i.e. when an
     * item terminated by the delimiter is reached.
     */
    public void itemDelimited() {
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldSearch(String text) {
        int pos = text.lastIndexOf(getDelimiter());
        // When the delimiter is the last character, the full text is passed on instead of an empty
        // segment.
        if (pos != -1 && pos != text.length() - 1) {
            text = text.substring(pos + 1);
        }
        return super.shouldSearch(text);
    }
}
