package com.dravanix.client.clients.builder;

import com.dravanix.client.ClientContextImpl;
import com.dravanix.client.parameters.IClientParamProvider;
import com.dravanix.client.swing.panel.AbstractPanel;
import com.dravanix.client.swing.panel.DownloadPanel;
import com.dravanix.util.ConvertUtil;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

/**
 * Creates a DRAVANIXDownloadClient with given context and uuid of delivery.</br>
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class DRAVANIXDownloadClientBuilder
{
	/**
	 * Creates the DRAVANIXDownloadClient which consists of the top desktop and storage pane.
	 * 
	 * <table border="1">
	 * <tr>
	 * <td>Parameter</td>
	 * <td>Default</td>
	 * <td>Description</td>
	 * </tr>
	 * <tr>
	 * <td>deliveryUuid</td>
	 * <td>-</td>
	 * <td>UUID of the delivery. MUST be set in order to create the panel.</td>
	 * </tr>
	 * <tr>
	 * <td>startDownloadOnCreate</td>
	 * <td>defaultStartDownload</td>
	 * <td>true, if set and the delivery is downloadable, download will begin on create.</td>
	 * </tr>
	 * </table>
	 * 
	 * @param context - context of the client
	 * @param p - parameter provider
	 * @param defaultStartDownload - used if the parameter startDownloadOnCreate is not set
	 * @return {@link DownloadPanel} if context not null
	 */
	public static DownloadPanel createPanel(final ClientContextImpl context, final IClientParamProvider p, boolean defaultStartDownload)
	{
		// A null context returns null rather than throwing, so callers must check the result.
		if (null != context)
		{
			final String deliveryUuid = p.getParameter("deliveryUuid");
			// isEmpty rejects both a missing and an empty parameter, and the message says null in
			// either case.
			if (StringUtils.isEmpty(deliveryUuid))
			{
				throw new IllegalArgumentException("Parameter deliveryUuid is null!");
			}
			final DownloadPanel panel = new DownloadPanel(context, deliveryUuid);
			// The flag is set before create() because the download begins during create(). A
			// missing parameter falls back to defaultStartDownload.
			panel.setStartDownloadOnCreate(ConvertUtil.convertToBoolean(p.getParameter("startDownloadOnCreate"), defaultStartDownload));
			panel.create();
			return panel;
		}
		return null;
	}

	/**
	 * The download client does not provide any custom content.
	 * 
	 * @param panel client
	 * @param p parameter provider
	 */
	public static void createContent(final AbstractPanel panel, final IClientParamProvider p)
	{
		// do nothing
	}
}
