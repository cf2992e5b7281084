package com.dravanix.client.swing.autocomplete;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.service.IRecipientService;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import lombok.Generated;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * Provider for searching in the current recipients
 * </p>
 * 
 */
public class MultiRecipientAddressAutoCompleteProvider extends BaseDelimiterAwareProvider {
    /**
     * Key by which recipient addresses are stored to the profile
     */
    public static final String PROFILE_KEY_RECIPIENTS_AUTOCOMPLETION = "dravanix.client.recipients.autocompletion";
    
    /**
     * Recipient service
     */
    private IRecipientService recipientService = null;
    
    /**
     * Config manager
     */
    private IConfigManager configManager;

    /**
     * List of addresses previously found in the user profile
     */
	private Set<String> recipientAddressesFromProfile;
	
	/**
	 * Last prefix that was searched
	 */
	private String lastPrefix;
	
	/**
	 * Cached list of items
	 */
	private Set<String> cachedItems;
	
	/**
	 * Number of items requested from the server for the cached list
	 */
	private int cachedCount;
	
	/**
	 * Adds all items of <code>from</code> starting with <code>searchString</code> to <code>to</code>
	 */
	private void addItemsIfStartsWithPrefix(final String searchString, final Set<String> from, final Set<String> to) {
	    from.stream().filter(item -> item.startsWith(searchString)).forEach(to::add);
	}

	@Override
	public Collection<String> findItemsByPrefix(String searchString) {
		Set<String> result = new HashSet<String>();
		findItemsByPrefixFromProfile(searchString, result);
		findItemsByPrefixFromService(searchString, result);
		return result;
	}
	
	/**
	 * Search addresses in the current user profile
	 * 
	 * @param searchString {@link String}
	 * @param result {@link Set}&lt;{@link String}&gt;
	 */
	@SuppressWarnings("unchecked")
	private void findItemsByPrefixFromProfile(String searchString, Set<String> result) {
	    if (configManager == null) {
	        return;
	    }
	    
        if (recipientAddressesFromProfile == null) {
            recipientAddressesFromProfile = (Set<String>) configManager.findValue(PROFILE_KEY_RECIPIENTS_AUTOCOMPLETION);
            if (recipientAddressesFromProfile == null) {
                recipientAddressesFromProfile = new HashSet<String>();
            }
        }
        
        addItemsIfStartsWithPrefix(searchString, recipientAddressesFromProfile, result);
	}
	
	/**
	 * Searches addresses on the server
	 * 
	 * @param searchString {@link String}
	 * @param result {@link Set}&lt;{@link String}&gt;
	 */
	private void findItemsByPrefixFromService(String searchString, Set<String> result) {
	    if (recipientService == null) {
	        return;
	    }
	    
	    // We can use the cache as long as the string to search becomes longer and still starts with the last prefix
	    // - then no need to search the server again
	    if (lastPrefix != null) {
	        if (searchString.length() < lastPrefix.length() || !searchString.startsWith(lastPrefix)) {
	            cachedItems = null;
	        }
	    }
	    lastPrefix = searchString;
	    if (cachedItems != null && cachedItems.size() < cachedCount) {
	        addItemsIfStartsWithPrefix(searchString, cachedItems, result);
	        return;
	    }
	    
	    // If we reach here, we need to query the server
	    int count = -1;
	    if (maxResults > -1) {
	        // If we need less items, we do not need to throw more items away than we need (except the network
	        // overhead)
	        count = maxResults - result.size();
	        if (count <= 0) {
	            // However, if we need none, well, let's leave it
	            return;
	        }
	    }
	    
	    if (cachedItems != null) {
	        cachedItems.clear();
	    } else {
	        cachedItems = new HashSet<String>();
	    }
	    cachedCount = count;
	    cachedItems.addAll(recipientService.findRecipientAddressesBySearchPattern(searchString, count));
	    result.addAll(cachedItems);
	}
	
	public void flush() {
        @SuppressWarnings("unchecked")
        HashSet<String> terms = (HashSet<String>) configManager.findValue(PROFILE_KEY_RECIPIENTS_AUTOCOMPLETION);
        if (terms == null) {
            terms = new HashSet<String>();
        }
        String lastSearchString = getLastSearchString();
        if (StringUtils.isNotEmpty(lastSearchString)) {
            // Put in all items of the last search string
            String[] items = lastSearchString.split(String.valueOf(getDelimiter()));
            Set<String> alreadyUsed = new HashSet<String>(items.length);
            for (String item : items) {
	              item = item.trim();
	              alreadyUsed.add(item);
            }
            terms.addAll(alreadyUsed);
        }
        
        configManager.saveValue(PROFILE_KEY_RECIPIENTS_AUTOCOMPLETION, terms);
        recipientAddressesFromProfile = terms;
      }
	
    /**
     * Called when a delimited item gets finished, e.g. when an
     * item terminated by the delimiter is reached.
     */
    @Override
    public void itemDelimited() {
        // We have a new item, clear the cache to force a new search
        cachedItems = null;
    }

    @Generated
    public void setRecipientService(IRecipientService recipientService) {
        this.recipientService = recipientService;
    }

    @Generated
    public void setConfigManager(IConfigManager configManager) {
        this.configManager = configManager;
    }
}
