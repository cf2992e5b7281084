package com.dravanix.client.swing.table.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Base class for all swing based table models that work with items.
 * Model holds internally a list of items that are displayed.
 * 
 * @param <T>
 *            type of items that are written in the model
 */
public abstract class AbstractItemTableModel<T> extends AbstractTableModel {
    private static final long serialVersionUID = 4407402100860556714L;

    private transient List<T> items;
    private final String[] columns;

    /**
     * Constructs a model that manages "unsorted" objects of type T.
     */
    public AbstractItemTableModel() {
        this.items = new ArrayList<T>();
        // This calls an overridable method before any subclass constructor or field initializer
        // has run, so implementations must not rely on their own instance fields.
        this.columns = initializeColumns();
    }

    /**
     * @return list of default column values
     */
    public abstract String[] initializeColumns();

    /**
     * Adds an item to the model and appends it as a new row at the end.
     * 
     * @return <code>true</code> if an item was added
     */
    public boolean addItem(final T item) {
        // Duplicates are found by equals() with a linear scan. Because of this rule, each item
        // occupies exactly one row.
        if (containsItem(item)) {
            // don't add duplicates
            return false;
        }
        // new index of item
        int newIndex = items.size();
        boolean result = items.add(item);
        if (result) {
            // fire event only if item was added
            fireTableChanged(new TableModelEvent(this, newIndex, newIndex, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
        }
        return result;
    }

    /**
     * Checks if an item was already added to the model and is held by one of the
     * rows.
     * 
     * @param item
     *            item to check
     * @return <code>true</code> if given item is already accessible by a row in
     *         the model
     */
    public boolean containsItem(final T item) {
        return this.items.contains(item);
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public String getColumnName(int column) {
        return columns[column];
    }

    /**
     * Accesses an item by row index.
     * 
     * @return the item held by the row that is identified by given index, or
     *         <code>null</code> if no such item exists
     */
    public T getItemAt(final int rowIndex) {
        T item = null;
        // An out-of-range index gives null instead of an exception.
        if (rowIndex >= 0 && rowIndex < this.items.size()) {
            item = this.items.get(rowIndex);
        }

        return item;
    }

    /**
     * @param property
     *            represents the property that can be used to match item against
     *            the value
     * @return a matching item or <code>null</code> if no such item was found
     */
    public abstract T getItemByProperty(final Object property);

    /**
     * @return all items currently in the model
     */
    public Collection<T> getItems() {
        // This is a read-only view over the live list, so it reflects later adds and removes.
        return Collections.unmodifiableList(this.items);
    }

    /**
     * {@inheritDoc}
     * 
     * return number of items in the item collection.
     * 
     * @see #getItems()
     */
    @Override
    public int getRowCount() {
        return items.size();
    }

    /**
     * Removes an item from the model if within it.
     * 
     * @param item
     *            item to remove
     * @return item or <code>null</code> if no such item was contained
     */
    public T removeItem(final T item) {
        int index = this.items.indexOf(item);
        if (index == -1) {
            // no match
            return null;
        }
        return removeItem(index);
    }

    /**
     * Removes an item that is represented by a specific row index.
     * @param rowIndex index of item to remove
     * @return item that was removed from the model
     */
    public T removeItem(final int rowIndex) {
        T item = getItemAt(rowIndex);
        // Removal is by equals(). Since duplicates are refused, the first match is the row at
        // rowIndex.
        if (this.items.remove(item)) {
            fireTableRowsDeleted(rowIndex, rowIndex);
        }
        return item;
    }
    
    /**
     * Removes a set of items whose rowIndex associations are given as parameter.
     * @param rowIndices array of row indices whose associated items will the removed.
     * @return collection of items that were removed from the model
     */
    public List<T> removeItems(final int[] rowIndices) {
        // All items are resolved before any removal, because removing by index shifts later rows.
        // For example, after removing row 1, the old row 3 would become row 2.
        List<T> selectedItems = new ArrayList<T>(rowIndices.length);
        for (int rowIndex : rowIndices) {
            selectedItems.add(getItemAt(rowIndex));
        }

        List<T> removedItems = new ArrayList<T>();
        for (T item : selectedItems) {
            // The result follows the order of rowIndices. An index that matched no item adds a
            // null entry.
            removedItems.add(removeItem(item));
        }
        
        return removedItems;
    }
}
