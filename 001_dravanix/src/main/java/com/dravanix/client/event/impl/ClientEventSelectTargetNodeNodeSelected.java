/*
 * Marker event with no fields, so receivers can react only to its type.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.IDefaultClientEvent;

public class ClientEventSelectTargetNodeNodeSelected implements IDefaultClientEvent
{
  
}
