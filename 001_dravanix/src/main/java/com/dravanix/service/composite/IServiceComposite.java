package com.dravanix.service.composite;

import com.dravanix.service.IService;

/**
 * Allows to access Composite services directly, e.g. with encryption on client side. These do not
 * represent a web service, but contain composite functionality.
 */
public interface IServiceComposite extends IService {}
