package com.dravanix.client.swing.ui;

/**
 * This interface is used for panels, which can be added to the
 * {@link ClientContentPanel}
 * 
 * @see ClientContentPanel
 */
@FunctionalInterface
public interface IClientContentPanel {

	/**
	 * should this panel close itself if this panel loses focus?
	 */
	public abstract boolean isCloseIfOutOfFocus();
}
