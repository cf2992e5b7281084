package com.dravanix.client.clients.builder;

import com.dravanix.client.IClientContext;
import com.dravanix.client.parameters.IClientParamProvider;
import com.dravanix.client.swing.DRAVANIXClient;
import com.dravanix.client.swing.panel.AbstractPanel;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Creates an DRAVANIXClient with the given parameters.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class DRAVANIXClientBuilder
{

	//CSOFF: RedundantModifier
	/**
	 * Creates the DRAVANIXClient with the given parameters. If no parameter exists for the respective fields, the default value will be used.</br>
	 *
	 * <table border = "1">
	 * <tr>
	 * <td>Parameter</td>
	 * <td>Default</td>
	 * <td>Description</td>
	 * <td>Remark</td>
	 * </tr>
	 * <tr>
	 * <td>host</td>
	 * <td>-</td>
	 * <td>Host of the Filetransfer service</td>
	 * </tr>
	 * <tr>
	 * <td>recipients</td>
	 * <td>-</td>
	 * <td>Email addresses of recipients separated by a colon for the new delivery.</td>
	 * <td>Already predefined addresses get lost on close.</td>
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
	 * <td>Message of the delivery. Must contain alternate line feed.</td>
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
	 * <td>Files for the delivery separated by colon.</td>
	 * <td></td>
	 * </tr>
	 * </table>
	 *
	 * @param context context to use for creating the client.
	 * @param p parameter provider to use when reading optional parameters
	 * @return fully initialized DRAVANIXClient. The return value is never {@code null}.
	 */
	//CSON: RedundantModifier
	public static AbstractPanel createPanel(final IClientContext context, final IClientParamProvider p)
	{
		// There is no null check on context here, so this builder always returns a panel and never
		// null. The declared return type is AbstractPanel, so callers need a cast to reach
		// DRAVANIXClient members.
		DRAVANIXClient panel = new DRAVANIXClient(context, p);
		// create() runs before returning, so the caller gets the fully initialized client that the
		// contract promises.
		panel.create();
		return panel;
	}
}
