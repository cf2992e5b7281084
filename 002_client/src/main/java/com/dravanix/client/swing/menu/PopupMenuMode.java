/*
 * Tells a node context menu whether it serves the tree or the table.
 */
package com.dravanix.client.swing.menu;

public enum PopupMenuMode {
    TREE_MENU,

    TABLE_MENU;
}
