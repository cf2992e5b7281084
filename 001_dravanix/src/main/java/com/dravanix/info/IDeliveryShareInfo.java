/*
 * Subtype of IShareInfo that adds nothing beyond getChildren.
 */
package com.dravanix.info;

public interface IDeliveryShareInfo extends IShareInfo {
}
