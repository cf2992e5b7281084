package com.dravanix.client.swing.util;

import com.dravanix.client.swing.panel.AbstractPanel;

import jiconfont.IconCode;

import lombok.Getter;

/**
 * this class is a bean class, which contains the information need for adding
 * panels to the clientcontent panel
 * 
 * @see ClientContentPanel
 */
public class ClientContentPanelBean {

	/**
	 * the id of the panel
	 */
	@Getter
	private int id;

	/**
	 * the icon of the panel
	 * 
	 */
	@Getter
	private IconCode icon;

	/**
	 * the title of the panel
	 */
	@Getter
	private String title;

	/**
	 * the panel
	 */
	@Getter
	private AbstractPanel panel;

	/**
	 * Create a new ClientContentPanelBean
	 * 
	 * @param id
	 *          id of the component
	 * @param icon
	 *          the icon of the panel
	 * @param title
	 *          the displayed title of the panel
	 * @param panel
	 *          the panel itself
	 */
	public ClientContentPanelBean(
			final int id,
			final IconCode icon,
			final String title,
			final AbstractPanel panel) {
		// The fields are assigned only here and have getters only, so the bean does not change
		// after construction. None of the arguments is checked for null.
		this.id = id;
		this.icon = icon;
		this.title = title;
		this.panel = panel;
	}
}
