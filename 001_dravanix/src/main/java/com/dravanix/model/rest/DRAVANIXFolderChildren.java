package com.dravanix.model.rest;

import java.io.Serializable;

/**
 * The children (attachments) of a mail folder as the REST api shows them.
 */
public class DRAVANIXFolderChildren implements Serializable {
	private static final long serialVersionUID = 1L;
}
