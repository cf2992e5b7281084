/*
 * Interface that declares no methods and is usable only as a type.
 */
package com.dravanix.info;

public interface ISessionInfo {
}
