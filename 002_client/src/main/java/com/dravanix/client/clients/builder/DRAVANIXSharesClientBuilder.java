/*
 * Builds a share panel from a context and parameter provider. It resolves the node UUID, falling
 * back to the logged-in user's home share, and builds a sync filter chain from three configuration
 * flags. It then sets the security level, expiration bounds and recipient autocompletion, and
 * calls create. Each of the four flag reads sits in its own try block, so a failed read skips only
 * that setting and is logged.
 */
package com.dravanix.client.clients.builder;

import com.dravanix.client.ClientContextImpl;
import com.dravanix.client.parameters.IClientParamProvider;
import com.dravanix.client.swing.share.ShareUI;
import com.dravanix.client.sync.filtering.FileNameSyncFilter;
import com.dravanix.client.sync.filtering.FilesSyncFilterChain;
import com.dravanix.client.sync.filtering.HiddenFilesSyncFilter;
import com.dravanix.client.util.DeliveryCleanupHolder;
import com.dravanix.client.util.SecurityLevelHolder;
import com.dravanix.service.IConfigService;
import com.dravanix.service.IShareService;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Creates a DRAVANIXSharesClient with the given parameters. </br>
 */
@Log4j2
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class DRAVANIXSharesClientBuilder
{
	/**
	 * Creates the DRAVANIXSharesClientBuilder. If no parameter exists for the respective fields, the default value will be used.
	 *
	 * <table border = "1">
	 * <tr>
	 * <td>Parameter</td>
	 * <td>Default</td>
	 * <td>Description</td>
	 * </tr>
	 * <tr>
	 * <td>nodeUUID</td>
	 * <td>home share of the logged in user</td>
	 * <td>UUID of an existing share or folder. Global and virtual shares naming shares as home supported.</td>
	 * </tr>
	 * </table>
	 *
	 * @param context
	 * @param p
	 * @return Shares Client
	 */
	public static ShareUI createPanel(final ClientContextImpl context, final IClientParamProvider p)
	{
		if (null != context)
		{
			String nodeUUID = p.getParameter("nodeUUID");

			// StringUtils.isEmpty is true for both null and "", so either value falls back to the
			// home share's UUID.
			if (StringUtils.isEmpty(nodeUUID))
			{
				nodeUUID = context.getServiceInstance(IShareService.class).findHomeShareOfLoggedInUser().getUuid();
				log.info("No share selected -> select home share.");
			}

			final IConfigService config = context.getServiceInstance(IConfigService.class);

			FilesSyncFilterChain filters = new FilesSyncFilterChain();
			try
			{
				// BooleanUtils.isTrue returns false for a null value, so a missing key adds no
				// filter. A non-Boolean value makes the cast throw a ClassCastException, which the
				// catch below logs.
				if (BooleanUtils.isTrue((Boolean) config.findValue("dravanix.shares.ignore.dotfiles.on.sync")))
				{
					filters.addFilter(new FileNameSyncFilter("."));
				}
			}
			catch (Exception e)
			{
				log.error("Can not read property {}", "dravanix.shares.ignore.dotfiles.on.sync", e);
			}

			try
			{
				if (BooleanUtils.isTrue((Boolean) config.findValue("dravanix.shares.ignore.mactmpfiles.on.sync")))
				{
					filters.addFilter(new FileNameSyncFilter("__TMP_"));
				}
			}
			catch (Exception e)
			{
				log.error("Can not read property {}", "dravanix.shares.ignore.mactmpfiles.on.sync", e);
			}

			try
			{
				if (BooleanUtils.isTrue((Boolean) config.findValue("dravanix.shares.ignore.hiddenfiles.on.sync")))
				{
					filters.addFilter(new HiddenFilesSyncFilter());
				}
			}
			catch (Exception e)
			{
				log.error("Can not read property {}", "dravanix.shares.ignore.hiddenfiles.on.sync", e);
			}

			// The filter chain goes into the constructor, so all three filter checks must run
			// before this line to take effect.
			ShareUI panel = new ShareUI(context, nodeUUID, context.getConnectionDefinition().getBaseURLString(), filters);

			panel.setSecurityLevelHolder(new SecurityLevelHolder(config));
			DeliveryCleanupHolder deliveryCleanupHolder = new DeliveryCleanupHolder(config);
			panel.setAllowCustomExpirationPeriod(deliveryCleanupHolder.isExpirationCustomizable());
			panel.setMaxExpirationPeriodDays(deliveryCleanupHolder.getMax());
			panel.setMinExpirationPeriodDays(deliveryCleanupHolder.getMin());

			try
			{
				// If this read throws, the setter is never called and the panel keeps its own
				// default for server-side lookup.
				panel.setRecipientCompletionLookupServerSide(config.findValueBoolean("dravanix.recipient.autocompletion.enabled"));
			}
			catch (Exception e)
			{
				log.error("Can not read property {}", "dravanix.recipient.autocompletion.enabled", e);
			}

			// create is called only after every setter above has run.
			panel.create();
			return panel;
		}
		// A null context yields null instead of an exception, so callers must check the result.
		return null;
	}
}
