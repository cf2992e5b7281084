/*
 * Event that carries a filter string, an optional node and a scope id that is handed to the
 * superclass.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.AbstractScopeAwareClientEvent;
import com.dravanix.model.INode;

import lombok.Getter;

public class ClientEventActivateShareFilter extends AbstractScopeAwareClientEvent {

  @Getter
  private String filter;
  @Getter
  private INode node;

  /**
   * Only this constructor accepts a scope id. It and the next one leave node null.
   */
  public ClientEventActivateShareFilter(final int scopeId, final String filter) {
    super(scopeId);

    this.filter = filter;
  }

  public ClientEventActivateShareFilter(final String filter) {
    super(0);

    this.filter = filter;
  }

  /**
   * Only this constructor sets node. It uses scope id 0, as the one above does.
   */
  public ClientEventActivateShareFilter(final String filter, final INode node) {
    super(0);

    this.filter = filter;
    this.node = node;
  }
}
