// Stands in for the product's server (not part of this project): IRecipientService, address completion.
package com.dravanix.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class RecipientService {

	private final Store store;

	/** Known addresses whose address or name contains the pattern, ignoring case. */
	public List<String> findRecipientAddressesBySearchPattern(String searchPattern, int maxCount) {
		String pattern = searchPattern.toLowerCase();
		return store.accounts.values().stream().map(Store.Account::getUser)
				.filter(u -> u.getEmail() != null && (u.getEmail().toLowerCase().contains(pattern) || u.getName().toLowerCase().contains(pattern)))
				.map(u -> u.getEmail()).limit(maxCount).collect(Collectors.toCollection(ArrayList::new));
	}
}
