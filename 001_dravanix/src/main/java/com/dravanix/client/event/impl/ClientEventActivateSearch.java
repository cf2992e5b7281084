/*
 * Event that carries a search query and a node, both stored as given. The first constructor takes
 * an explicit scope id for the superclass.
 */
package com.dravanix.client.event.impl;

import com.dravanix.client.event.AbstractScopeAwareClientEvent;
import com.dravanix.model.INode;

import lombok.Getter;

public class ClientEventActivateSearch extends AbstractScopeAwareClientEvent {

  @Getter
  private String query;

  @Getter
  private INode node;

  public ClientEventActivateSearch(final int scopeId, final String query, final INode node) {
    super(scopeId);

    this.query = query;
    this.node = node;

  }

  /**
   * Passes 0 as the scope id, so events built here differ from the first constructor only in that
   * value.
   */
  public ClientEventActivateSearch(final String query, final INode node) {
    super(0);

    this.query = query;
    this.node = node;
  }

}
