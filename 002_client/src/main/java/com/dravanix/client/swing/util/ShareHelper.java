package com.dravanix.client.swing.util;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Class to provide simple helper methods regarding swing components.
 *
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class ShareHelper {

	/**
	 * Creates a specialized {@link GridBagConstraints} object for setting the
	 * parameters for a component who is a member of a {@link java.awt.GridBagLayout}
	 * manager.
	 * 
	 * @param fill
	 *            Integer value to set the fill of the component
	 * @param gridx
	 *            x position of the component
	 * @param gridy
	 *            y position of the component
	 * @param weightx
	 *            weighting factor of x
	 * @param weighty
	 *            weighting factor of y
	 * @param anchor
	 *            Integer value to set the anchor of the component
	 * @param insets
	 *            Insets to set to the component
	 * @param gridwidth
	 *            width of the component
	 * @param gridheight
	 *            height of the component
	 * @return The created {@link GridBagConstraints}
	 */
	public static GridBagConstraints createGridBagConstraints(int fill, int gridx, int gridy, double weightx,
			double weighty, int anchor, Insets insets, int gridwidth, int gridheight) {
		// Full form; the other overloads delegate here. The given Insets object is assigned as is,
		// not copied.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = insets;
		gridBagConstraints.fill = fill;
		gridBagConstraints.anchor = anchor;
		gridBagConstraints.gridx = gridx;
		gridBagConstraints.gridy = gridy;
		gridBagConstraints.gridwidth = gridwidth;
		gridBagConstraints.gridheight = gridheight;
		gridBagConstraints.weightx = weightx;
		gridBagConstraints.weighty = weighty;
		return gridBagConstraints;
	}

	/**
	 * Defaults are a centered anchor, zero insets and a single cell. Each call creates its own
	 * Insets.
	 */
	public static GridBagConstraints createGridBagConstraints(int fill, int gridx, int gridy, double weightx,
			double weighty) {
		return createGridBagConstraints(fill, gridx, gridy, weightx, weighty, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0), 1, 1);
	}

	/**
	 * A single int after the weights is the anchor.
	 */
	public static GridBagConstraints createGridBagConstraints(int fill, int gridx, int gridy, double weightx,
			double weighty, int anchor) {
		return createGridBagConstraints(fill, gridx, gridy, weightx, weighty, anchor, new Insets(0, 0, 0, 0), 1, 1);
	}

	public static GridBagConstraints createGridBagConstraints(int fill, int gridx, int gridy, double weightx,
			double weighty, int anchor, Insets insets) {
		return createGridBagConstraints(fill, gridx, gridy, weightx, weighty, anchor, insets, 1, 1);
	}

	/**
	 * Centered anchor and a single cell, with the given insets.
	 */
	public static GridBagConstraints createGridBagConstraints(int fill, int gridx, int gridy, double weightx,
			double weighty, Insets insets) {
		return createGridBagConstraints(fill, gridx, gridy, weightx, weighty, GridBagConstraints.CENTER, insets, 1, 1);
	}

	/**
	 * Two ints after the weights are gridwidth and gridheight, not an anchor and a size. Only the
	 * number of arguments picks the overload.
	 */
	public static GridBagConstraints createGridBagConstraints(int fill, int gridx, int gridy, double weightx,
			double weighty, int gridwidth, int gridheight) {
		return createGridBagConstraints(fill, gridx, gridy, weightx, weighty, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0), gridwidth, gridheight);
	}

	
}
