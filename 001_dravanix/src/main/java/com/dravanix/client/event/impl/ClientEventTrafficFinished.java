/*
 * Default client event that holds no state, so its type alone carries the information.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.IDefaultClientEvent;

public class ClientEventTrafficFinished implements IDefaultClientEvent {
}
