package com.dravanix.client.clients.builder;

import com.dravanix.client.ClientContextImpl;
import com.dravanix.client.parameters.IClientParamProvider;
import com.dravanix.client.swing.DRAVANIXUploadClientUI;
import com.dravanix.client.util.DeliveryCleanupHolder;
import com.dravanix.client.util.SecurityLevelHolder;
import com.dravanix.service.IConfigService;
import com.dravanix.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;

/**
 * Creates a DRAVANIXUploadClient with the given parameters. </br>
 * <table border="1">
 * <caption>DATA</caption> <thead>
 * <tr>
 * <th>Parameter</th>
 * <th>Default</th>
 * <th>Description</th>
 * <th>Remark</th>
 * </tr>
 * </thead> <tbody>
 * <tr>
 * <td>recipients</td>
 * <td>-</td>
 * <td>Email addresses of recipients separated by a semicolon.</td>
 * <td></td>
 * </tr>
 * <tr>
 * <td>subject</td>
 * <td>-</td>
 * <td>Subject of the delivery.</td>
 * <td></td>
 * </tr>
 * <tr>
 * <td>message</td>
 * <td>-</td>
 * <td>Message of the delivery. Must contain alternative line feed.</td>
 * <td></td>
 * </tr>
 * <tr>
 * <td>securityLevel</td>
 * <td>0</td>
 * <td>Startup security level of newly created delivery.</td>
 * <td></td>
 * </tr>
 * <tr>
 * <td>files</td>
 * <td>-</td>
 * <td>Files for the delivery separated by semicolon.</td>
 * <td></td>
 * </tr>
 * </tbody>
 * </table>
 */
@Log4j2
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class DRAVANIXUploadClientBuilder
{
	/**
	 * The creation of this client allows for a special initialization.
	 * 
	 * @param context
	 * @param p
	 * @return Upload Client
	 */
	public static DRAVANIXUploadClientUI createPanel(final ClientContextImpl context, final IClientParamProvider p)
	{
		// A null context returns null. Otherwise every setter runs before create().
		if (null != context)
		{
			final DRAVANIXUploadClientUI panel = new DRAVANIXUploadClientUI(context);

			final IConfigService config = context.getServiceInstance(IConfigService.class);

			panel.setSecurityLevelHolder(new SecurityLevelHolder(config));
			// A non-numeric securityLevel parameter throws NumberFormatException here and aborts
			// creation.
			panel.setInitialSecurityLevel(getInitialSecurityLevel(p));
		
			final DeliveryCleanupHolder deliveryCleanupHolder = new DeliveryCleanupHolder(config);
			panel.setAllowCustomExpirationPeriod(deliveryCleanupHolder.isExpirationCustomizable());
			panel.setMaxExpirationPeriodDays(deliveryCleanupHolder.getMax());
			panel.setMinExpirationPeriodDays(deliveryCleanupHolder.getMin());

			// The value is unboxed without a guard, so a missing property throws
			// NullPointerException and aborts creation.
			panel.setAllowDeliveriesWithoutFiles(getAllowDeliveriesWithoutFiles(config));

			// The cast has no try block here, so a non-Boolean value aborts creation.
			panel.setRecipientCompletionLookupServerSide((Boolean) config.findValue("dravanix.recipient.autocompletion.enabled"));

			panel.create();
			return panel;
		}
		return null;
	}

	/**
	 * If the parameter uploadID exists, the parameter recipients will be ignored.
	 * 
	 * @param panel
	 * @param uploadID
	 * @param p
	 */
	public static void createContent(final DRAVANIXUploadClientUI panel, final String uploadID, final IClientParamProvider p)
	{
		// With an upload ticket, recipients and files are not read from the parameters, and only
		// subject and message are prefilled.
		if (StringUtils.isNotEmpty(uploadID))
		{
			panel.setUploadTicketUuid(uploadID);

			setSubjectFromParams(panel, p);
			setMessageFromParams(panel, p);
		}
		else
		{
			setRecipientsFromParams(panel, p);
			setSubjectFromParams(panel, p);
			setMessageFromParams(panel, p);

			setFilesFromParams(panel, p);
		}
	}

	private static void setRecipientsFromParams(final DRAVANIXUploadClientUI panel, final IClientParamProvider p)
	{
		final String recipients = p.getParameter("recipients");

		if (StringUtils.isNotEmpty(recipients))
		{
			// Each address is trimmed and followed by ';'. For example, "a@x ; b@x" becomes
			// "a@x;b@x;". An inner empty segment stays, so "a;;b" becomes "a;;b;". split drops
			// trailing empty segments.
			final String[] splitted = recipients.split(";");

			final StringBuilder sb = new StringBuilder();

			for (String split : splitted)
			{
				sb.append(split.trim()).append(';');
			}

			panel.getInternalTxtRecipients().setText(sb.toString());
		}
	}

	private static void setFilesFromParams(final DRAVANIXUploadClientUI panel, final IClientParamProvider p)
	{
		final String files = p.getParameter("files");

		if (StringUtils.isNotEmpty(files))
		{
			log.info("Reading files from parameter {}", "files");

			final String[] splitted = files.split(";");

			// The capacity is the string's character length, not the number of paths, and it
			// serves only as a size hint.
			final List<File> list = new ArrayList<File>(files.length());

			for (String path : splitted)
			{
				final File file = new File(path);

				// Paths are not trimmed. Paths that do not exist are logged and skipped, and the
				// remaining files are still added.
				if (file.exists())
				{
					list.add(file);
				}
				else
				{
					log.warn("{} does not exists", file.getAbsolutePath());
				}
			}

			panel.getInternalUploadPanel().getInternalItemTablePanel()
				.addItems(list.toArray(new File[list.size()]));
		}
	}

	private static void setMessageFromParams(final DRAVANIXUploadClientUI panel, final IClientParamProvider p)
	{
		final String message = p.getParameter("message");

		if (StringUtils.isNotEmpty(message))
		{
			// do not worry: the alternative line feed is only for
			// transfer. when client will be rendered it will be
			// replaced with unix line feed
			final String txtMessage = StringUtil.replaceAlternativeLineFeed(message);
			panel.getInternalTxtMessage().getTextArea().setText(txtMessage);
		}
	}

	private static void setSubjectFromParams(final DRAVANIXUploadClientUI panel, final IClientParamProvider p)
	{
		final String subject = p.getParameter("subject");

		if (StringUtils.isNotEmpty(subject))
		{
			panel.getInternalTxtSubject().setText(subject);
		}
	}

	private static boolean getAllowDeliveriesWithoutFiles(final IConfigService configService)
	{
		// Unboxing throws NullPointerException for a missing property and ClassCastException for a
		// non-Boolean value.
		return (Boolean) configService.findValue("dravanix.delivery.allow.no.files");
	}

	private static int getInitialSecurityLevel(final IClientParamProvider p)
	{
		final String secLevelString = p.getParameter("securityLevel");

		// A missing or empty securityLevel yields 0. For example, "2" yields 2, and no range check
		// is applied.
		int ret = 0;
		if (StringUtils.isNotEmpty(secLevelString))
		{
			ret = Integer.parseInt(secLevelString);
		}

		return ret;
	}
}
