/*
 * Entry point of the standalone client. It turns the program arguments into a parameter provider,
 * then schedules client creation and startup on the Swing event thread. On macOS it registers an
 * open-URI handler that disposes every open window and the current client's dialog, then restarts
 * the client with the URI as its only argument.
 */
package com.dravanix.client.swing.standalone;

import com.dravanix.client.clients.parameters.StandaloneParamProvider;
import com.dravanix.client.parameters.IClientParamProvider;
import com.dravanix.client.swing.log.LogSettings;
import com.dravanix.client.swing.standalone.base.AuthenticationRunner;

import java.awt.Desktop;
import java.awt.Window;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.apache.commons.lang3.SystemUtils;

public class DRAVANIXClientStandalone extends AuthenticationRunner {

	/**
	 * Volatile because it is written on the main and event threads and read from the URI handler.
	 */
	private static volatile DRAVANIXClientStandalone standaloneClient;

	public DRAVANIXClientStandalone(final IClientParamProvider provider) {
		super(provider);
	}

	public static void main(final String[] args) {
		registerMacUriHandler();

		StandaloneParamProvider provider = new StandaloneParamProvider(args);
		standaloneClient = new DRAVANIXClientStandalone(provider);

		// Schedule a job for event-dispatching thread: creating and showing this application's GUI.
		runClient(provider);
	}

	private static void runClient(IClientParamProvider provider) {
		SwingUtilities.invokeLater(() -> {
			// The event-thread job replaces the instance made in main, and startup uses this new
			// one.
			standaloneClient = new DRAVANIXClientStandalone(provider);
			DRAVANIXClientRunner.startDRAVANIXClientStandalone(standaloneClient, provider, LogSettings.getLogSettings(standaloneClient.configManager));
		});
	}

	private static void registerMacUriHandler() {
		if (SystemUtils.IS_OS_MAC_OSX) {
			// The handler copies the field into a local so that the null check and the dispose use
			// the same instance.
			Desktop.getDesktop().setOpenURIHandler(e -> {
				Arrays.stream(Window.getWindows()).forEach(Window::dispose);
				DRAVANIXClientStandalone client = standaloneClient;
				if (client != null && client.getDialog() != null) {
					client.getDialog().dispose();
				}
				runClient(new StandaloneParamProvider(new String[] { e.getURI().toString() }));
			});
		}
	}

}
