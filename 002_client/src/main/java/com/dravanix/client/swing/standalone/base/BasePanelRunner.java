/*
 * Base for standalone Swing runners. It holds the client context, parameter provider, close
 * handler and frame, applies the look and feel and locale, and shows a panel in a JFrame. execute
 * builds the frame, chooses its close behaviour from the close handler and links it to the
 * client's minimize and restore events. setClient does that linking only when a frame already
 * exists, so whichever of execute and setClient runs last with both present does the wiring.
 */
package com.dravanix.client.swing.standalone.base;

import com.formdev.flatlaf.FlatLightLaf;
import com.dravanix.async.thread.IExceptionHandler;
import com.dravanix.client.IClientContext;
import com.dravanix.client.Messages;
import com.dravanix.client.event.AbstractClientEventListener;
import com.dravanix.client.event.ClientWindowMinimizeEvent;
import com.dravanix.client.event.ClientWindowRestoreEvent;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.IDefaultClientEvent;
import com.dravanix.client.parameters.IClientParamProvider;
import com.dravanix.client.swing.DRAVANIXClient;
import com.dravanix.client.swing.crossplatform.CrossplatformUtil;
import com.dravanix.client.swing.panel.AbstractPanel;
import com.dravanix.client.swing.util.ExceptionHandlerFactory;
import com.dravanix.client.swing.util.SwingUtil;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Locale;

import javax.swing.JFrame;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;

@Log4j2
public abstract class BasePanelRunner {

	/**
	 * Created lazily from whatever client is set at the first getExceptionHandler call.
	 */
	private IExceptionHandler exceptionHandler;
	@Getter private IClientContext client;
	@Getter(AccessLevel.PROTECTED)private IClientParamProvider paramProvider;
	@Setter(AccessLevel.PROTECTED) private IRunnerCloseHandler closeHandler;

	@Getter(AccessLevel.PROTECTED)
	private JFrame frame;
	@Setter
	private Dimension frameDimension = new Dimension(745, 525);

	public BasePanelRunner(IClientParamProvider paramProvider) {
		this.paramProvider = paramProvider;
	}


	/**
	 * Only windowClosing matters: it hands the frame to the close handler. Without a handler no
	 * listener is added and the frame's own exit behaviour applies.
	 */
	private void addWindowListener(JFrame frame) {
		if(closeHandler != null){
			frame.addWindowListener(new WindowListener() {

				@Override
				public void windowActivated(WindowEvent e) {

				}

				@Override
				public void windowClosed(WindowEvent e) {

				}

				@Override
				public void windowClosing(WindowEvent e) {
					closeHandler.onClose(frame);
				}

				@Override
				public void windowDeactivated(WindowEvent e) {

				}

				@Override
				public void windowDeiconified(WindowEvent e) {

				}

				@Override
				public void windowIconified(WindowEvent e) {

				}

				@Override
				public void windowOpened(WindowEvent e) {

				}

			});
		}
		
	}

	/**
	 * Sets look and feel and locale, then returns true in every case.
	 */
	public boolean checkStartupRequirements() {
		setLookAndFeel();
		setSystemLocale();
		
		return true;
	}

	public void execute(AbstractPanel component) {
		try {
			frame = SwingUtil.runInJFrame(component, 0, 0, true);
			if(component instanceof DRAVANIXClient) {
				// An DRAVANIXClient panel always gets this handler, replacing any handler set
				// earlier.
				CustomRunnerCloseHandler handler = new CustomRunnerCloseHandler((DRAVANIXClient) component);
				this.setCloseHandler(handler);
			}
			// With a handler, closing does nothing by default and the handler decides. Without
			// one, closing the frame exits the JVM.
			if(closeHandler != null){
				frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			}else{
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			}
			
			// set a window listener
			addWindowListener(frame);
			frame.setTitle(Messages.TITLE_FRAME);
			CrossplatformUtil.setFrameIcons(frame);
			
			// The minimum size is the chosen size less 300 by 200, but never below 200. With the
			// default 745x525 that gives 445x325.
			frame.setMinimumSize(new Dimension((int) Math.max(frameDimension.getSize().getWidth() - 300, 200), (int) Math.max(frameDimension.getSize().getHeight() - 200, 200)));
			frame.setPreferredSize(frameDimension);

			// Packs to the preferred size before showing, then centres the frame on screen.
			frame.pack();
			frame.setVisible(true);
			frame.setLocationRelativeTo(null);
			
			// Wires events for a client set before execute. A client set later is wired by
			// setClient.
			registerListener(client);
		} catch (Exception e) {
			log.error("Error during execution of frame", e);
			getExceptionHandler().handleException(e);
		}
	}

	public IExceptionHandler getExceptionHandler() {
		if(exceptionHandler == null) {
			exceptionHandler = ExceptionHandlerFactory.createExceptionHandler(getClient());
		}
		return exceptionHandler;
	}
	
	private void minimizeUI() {
		frame.setState(Frame.ICONIFIED);
	}

	/**
	 * Needs both a context and a frame. If either is missing, nothing is registered.
	 */
	private void registerListener(IClientContext ctx) {
		if (ctx != null && frame != null) {
			IClientEventPublisher publisher = ctx.getPublisher();
			publisher.registerListener(new AbstractClientEventListener() {

				@Override
				public Class<? extends IDefaultClientEvent>[] getEventTypes() {
					return new Class[] {ClientWindowMinimizeEvent.class};
				}

				@Override
				public void onEventFired(IDefaultClientEvent clientEvent) {
					minimizeUI();
				}
			});

			WindowAdapter windowAdapter = new WindowAdapter() {

				@Override
				public void windowDeiconified(WindowEvent e) {
					publisher.publish(new ClientWindowRestoreEvent());
					super.windowDeiconified(e);
				}
			};

			frame.addWindowListener(windowAdapter);
		}
	}

	/**
	 * Storing a client also links it to the frame when the frame already exists.
	 */
	public void setClient(IClientContext client) {
		this.client = client;
		registerListener(client);
	}

	protected void setLookAndFeel() {
		log.info("Installing L&F '{}'", FlatLightLaf.class.getName());
		FlatLightLaf.install();
	}
	
	protected void setSystemLocale() {
		// Without a locale parameter the Messages locale is left unchanged.
		String locale = getParamProvider().getParameter("locale");
		if (StringUtils.isNotBlank(locale)) {
			try {
				Locale loc;
				// A value without an underscore is lower-cased first, so "DE" becomes "de". A
				// value such as "de_DE" is parsed as given. An invalid value is only logged.
				if (!StringUtils.contains(locale, '_')) {
					loc = LocaleUtils.toLocale(locale.toLowerCase());
				} else {
					loc = LocaleUtils.toLocale(locale);
				}
				Messages.setLocale(loc);
			} catch (IllegalArgumentException e) {
				log.warn("Can not set locale from {}", locale, e);
			}
		}
	}
}
