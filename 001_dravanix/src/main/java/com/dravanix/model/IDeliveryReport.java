/*
 * Interface with no methods, serving only as a type.
 */
package com.dravanix.model;

public interface IDeliveryReport {
}
