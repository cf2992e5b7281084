// Stands in for the product's server (not part of this project): IConnectionService.
package com.dravanix.stub;

import com.dravanix.service.IConnectionService;

public class ConnectionService {

	public String testConnection() {
		return IConnectionService.SUCCESSFULL_CONNECTION_TEST_RESULT;
	}
}
