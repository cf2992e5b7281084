package com.dravanix.client.clients.builder;

import com.dravanix.client.ClientContextImpl;
import com.dravanix.client.swing.panel.dialog.RedistributionDialogPanel;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Creates a DRAVANIXRedistributionClient with the given parameters. 
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class DRAVANIXRedistributionClientBuilder
{
	/**
	 * Creates the DRAVANIXRedistributionClient.
	 * 
	 * @param context context to use for creating the client.
	 * @return fully initialized RedistributionDialogPanel
	 */
	public static RedistributionDialogPanel createPanel(final ClientContextImpl context)
	{
		// A null context returns null. Otherwise the panel is returned only after create() has
		// built it.
		if (null != context)
		{
			RedistributionDialogPanel panel = new RedistributionDialogPanel(context); 
			panel.create();
			return panel;
		}
		return null;
	}
}
