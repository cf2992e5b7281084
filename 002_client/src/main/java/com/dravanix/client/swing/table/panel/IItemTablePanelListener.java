/*
 * Callbacks for item additions and removals, and for the table becoming empty or filled.
 */
package com.dravanix.client.swing.table.panel;

public interface IItemTablePanelListener<T> {
	
	void onItemAdded(T item);
	
	void onItemRemoved(T item);
	
	void onEmptyTable();
	
	void onFilledTable();

}
