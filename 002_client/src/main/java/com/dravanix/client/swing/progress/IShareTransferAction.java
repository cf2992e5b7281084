/*
 * Marker interface with no methods; it declares no behavior of its own.
 */
package com.dravanix.client.swing.progress;

public interface IShareTransferAction {

}
