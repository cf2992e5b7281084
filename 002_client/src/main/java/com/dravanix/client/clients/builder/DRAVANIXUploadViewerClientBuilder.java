package com.dravanix.client.clients.builder;

import com.dravanix.client.ClientContextImpl;
import com.dravanix.client.parameters.IClientParamProvider;
import com.dravanix.client.swing.DRAVANIXUploadViewerClientUI;
import com.dravanix.client.util.SentDeliverySecurityLevelHolder;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.service.IConfigService;
import com.dravanix.service.IShareService;
import com.dravanix.util.ConvertUtil;
import com.dravanix.util.DateTimeUtil;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

/**
 * Creates a DRAVANIXUploadClientViewer with given parameters. 
 */
@Log4j2
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class DRAVANIXUploadViewerClientBuilder
{
	/**
	 * Creates the DRAVANIXUploadClientViewer. If no parameter exists for the respective fields, the default value will be used. 
	 * 
	 * <table border="1">
	 * <tr>
	 * <td>Parameter</td>
	 * <td>Default</td>
	 * <td>Description</td>
	 * </tr>
	 * <tr>
	 * <td>shareUuid</td>
	 * <td>-</td>
	 * <td>UUID of the delivery. Must be set in order to create the panel.</td>
	 * </tr>
	 * <tr>
	 * <td>addRecipients</td>
	 * <td>false</td>
	 * <td>if set to true, recipients can be added after delivery was already sent.</td>
	 * </tr>
	 * </table>
	 * 
	 * @param context
	 * @param p
	 * @return The viewer client.
	 */
	public static DRAVANIXUploadViewerClientUI createPanel(final ClientContextImpl context, final IClientParamProvider p) throws Exception
	{
		if (null != context)
		{
			final String shareUuid = p.getParameter("shareUuid");
			final boolean addRecipients = ConvertUtil.convertToBoolean(p.getParameter("addRecipients"), false);

			// Only a missing parameter is rejected here. An empty value goes on to the share
			// lookup.
			if (shareUuid == null)
			{
				throw new Exception("Can not create panel for file upload since no share UUID is provided.");
			}

			// The UI is built before the share lookup, and the exception below discards it if no
			// share is found.
			final DRAVANIXUploadViewerClientUI ui = new DRAVANIXUploadViewerClientUI(context, shareUuid);
			final IShareService shareService = context.getServiceInstance(IShareService.class);
			final IDeliveryShare share = shareService.findDeliveryShare(shareUuid);
			if (share == null)
			{
				throw new IllegalArgumentException("A delivery with the uuid [" + shareUuid + "] could not be found for the logged in user");
			}
			
			
			ui.setRecipientsEditable(addRecipients);
			// Expiration follows the sent delivery. It is not customizable and ranges from 1 day
			// up to the share's period converted from milliseconds, so 604800000 ms gives 7 days.
			ui.setAllowCustomExpirationPeriod(false);
			ui.setMaxExpirationPeriodDays(DateTimeUtil.millisToDays(share.getExpirationPeriod()));
			ui.setMinExpirationPeriodDays(1);
			// The security level holder is a fixed sent-delivery holder, not one built from
			// configuration.
			ui.setSecurityLevelHolder(new SentDeliverySecurityLevelHolder());
			
			final IConfigService configService = context.getServiceInstance(IConfigService.class);
			
			// A missing or non-Boolean config value throws during unboxing and aborts creation.
			ui.setAllowDeliveriesWithoutFiles(getAllowDeliveriesWithoutFiles(configService));
			ui.create();
			return ui;
		}
		return null;
	}
	
	private static boolean getAllowDeliveriesWithoutFiles(final IConfigService configService)
	{
		return (Boolean) configService.findValue("dravanix.delivery.allow.no.files");
	}

	/**
	 * This method only exists for convention. Viewer does not create any specialized content.
	 */
	public static void createContent()
	{
		log.debug("Creating content of upload viewer");
	}
}
