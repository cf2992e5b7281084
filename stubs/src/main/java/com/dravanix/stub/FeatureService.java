// Stands in for the product's server (not part of this project): IFeatureService.
package com.dravanix.stub;

public class FeatureService {

	/** The stand-in keeps no usage statistics. */
	public void recordShareSyncFeatureUsage() {
		// nothing to record
	}
}
