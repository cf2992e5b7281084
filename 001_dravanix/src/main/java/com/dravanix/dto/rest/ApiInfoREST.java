/*
 * Serializable type with no fields, so its instances carry no data.
 */
package com.dravanix.dto.rest;

import java.io.Serializable;

/**
 * Server api information (IConfigService.buildApiInfo).
 */
public class ApiInfoREST implements Serializable {
	private static final long serialVersionUID = 1L;
}
