/*
 * Keeps one progress indicator panel and one handler per transfer ticket, keyed by the ticket
 * identifier. It reports panel additions, removals and the running count to an
 * IParallelProgressCallback. addProgressHandler builds the panel, optionally wrapped with pause
 * and cancel buttons, hands it to the callback and records it in both maps. endProgress later
 * removes both entries on the Swing event thread and tells the callback. The buttons start
 * disabled and are enabled by a client event listener when the matching upload or download start
 * event arrives.
 */
package com.dravanix.client.swing.progress;

import com.dravanix.client.IClientContext;
import com.dravanix.client.event.AbstractScopeAwareClientEventListener;
import com.dravanix.client.event.IDefaultClientEvent;
import com.dravanix.client.event.impl.ClientEventDownloadStarted;
import com.dravanix.client.event.impl.ClientEventUploadStarted;
import com.dravanix.client.swing.icon.FontAwesomeUtil;
import com.dravanix.client.swing.panel.ProgressIndicatorPanel;
import com.dravanix.client.swing.progress.ProgressIndicatorHandler.ProgressMode;
import com.dravanix.client.swing.progress.ProgressIndicatorHandler.ProgressStage;
import com.dravanix.client.swing.share.ShareUI;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

import lombok.Setter;

public class ParallelProgressHandler {

	/**
	 * Insertion-ordered and sharing its keys with progressPanels. getProgressHandlers returns this
	 * live map, so callers see later additions and removals.
	 */
	private Map<String, ProgressIndicatorHandler> progressHandlers;
	
	private Map<String, JPanel> progressPanels;

	/**
	 * Only panels built after it is set are affected, so it must be set before addProgressHandler
	 * to get buttons.
	 */
	@Setter
	private boolean showControls = false;

	private IClientContext client;

	private IParallelProgressCallback parallelProgressCallback;
	
	/**
	 * Creates a new empty progress handler.
	 */
	public ParallelProgressHandler(IClientContext client, IParallelProgressCallback parallelProgressCallback) {
		progressHandlers = new LinkedHashMap<>();
		progressPanels = new LinkedHashMap<>();
		
		this.client = client;
		this.parallelProgressCallback = parallelProgressCallback;
	}
	
	/**
	 * Creates a new progress handler for a progress indicator panel.
	 */
	public void addProgressHandler(String uniqueTicketIdentifier, ProgressMode mode)
	{
		// Passes isPaused false, so an upload's button starts with the pause icon.
		addProgressHandler(uniqueTicketIdentifier, mode, false);
	}

	/**
	 * Creates a new progress handler for a progress indicator panel.
	 */
	public void addProgressHandler(final String uniqueTicketIdentifier, ProgressMode mode, boolean isPaused)
	{
		final String uuidFinal = uniqueTicketIdentifier;
		ProgressIndicatorPanel indicatorPanel = new ProgressIndicatorPanel();
		indicatorPanel.create();

		JPanel mainPanel = null;

		// With controls, the indicator spans rows 0 and 1 in column 0 and takes the extra width.
		// The pause button goes to column 1, row 1, and cancel to column 2, row 1.
		if(showControls)
		{
			mainPanel = new JPanel(new GridBagLayout());

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.gridheight = 2;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.weightx = 100d;
			constraints.weighty = 1d;

			mainPanel.add(indicatorPanel, constraints);

			constraints.gridheight = 1;
			constraints.weightx = 0;

			//Pause button
			constraints.gridx = 1;
			constraints.fill = GridBagConstraints.NONE;
			constraints.gridy = 1;
			constraints.insets = new Insets(0, 0, 0, 0);

			final JButton btnPause = new JButton();

			// Only uploads get a pause button. Other modes still get the grid wrapper.
			if(mode == ProgressMode.UPLOAD) {
				final Icon pauseIcon = IconFontSwing.buildIcon(FontAwesome.PAUSE, FontAwesomeUtil.FONT_SIZE_SMALL, FontAwesomeUtil.DEFAULT_COLOR);
				final Icon resumeIcon = IconFontSwing.buildIcon(FontAwesome.PLAY, FontAwesomeUtil.FONT_SIZE_SMALL, FontAwesomeUtil.DEFAULT_COLOR);

				if (isPaused) {
					btnPause.setIcon(resumeIcon);
				} else {
					btnPause.setIcon(pauseIcon);
				}

				btnPause.setDisabledIcon(IconFontSwing.buildIcon(FontAwesome.PAUSE, FontAwesomeUtil.FONT_SIZE_SMALL, FontAwesomeUtil.DISABLED_COLOR));

				// Stays disabled until the upload-started event for this ticket reaches the
				// listener below.
				btnPause.setEnabled(false);
				btnPause.addActionListener(event -> {
					ProgressIndicatorHandler handler = getProgressHandler(uuidFinal);

					// Pausing disables the button. In this file, only the upload-started listener
					// enables it again, while resuming leaves it enabled.
					if (handler.getStage() != ProgressStage.PAUSED) {
						btnPause.setEnabled(false);
						handler.setStage(ProgressStage.PAUSED);
						btnPause.setIcon(resumeIcon);
					} else {
						handler.setStage(ProgressStage.IN_PROGRESS);
						btnPause.setIcon(pauseIcon);
					}

					parallelProgressCallback.pauseButtonCallback(uuidFinal);
				});

				mainPanel.add(btnPause, constraints);
			}

			//Cancel button
			constraints.gridx = 2;

			// Downloads get only cancel. Any other mode gets no buttons at all, just the indicator
			// inside the grid.
			if(mode == ProgressMode.UPLOAD || mode == ProgressMode.DOWNLOAD) {
				final JButton btnCancel = new JButton();

				btnCancel.setIcon(IconFontSwing.buildIcon(FontAwesome.STOP, FontAwesomeUtil.FONT_SIZE_SMALL, FontAwesomeUtil.DEFAULT_COLOR));
				btnCancel.setDisabledIcon(IconFontSwing.buildIcon(FontAwesome.STOP, FontAwesomeUtil.FONT_SIZE_SMALL, FontAwesomeUtil.DISABLED_COLOR));
				btnCancel.setEnabled(false);
				btnCancel.addActionListener(actionEvent -> parallelProgressCallback.cancelButtonCallback(uuidFinal));

				mainPanel.add(btnCancel, constraints);

				// Filler panels in row 0 of columns 1 and 2 keep the buttons on the bottom row.
				// The column 1 filler is only needed for uploads, since downloads have no pause
				// button.
				constraints.fill = GridBagConstraints.VERTICAL;
				constraints.insets = new Insets(0, 0, 0, 0);
				constraints.gridx = 1;
				constraints.gridy = 0;
				constraints.weightx = 0d;
				constraints.weighty = 1d;

				JPanel emptyPanel = new JPanel();

				if(mode == ProgressMode.UPLOAD)
				{
					mainPanel.add(emptyPanel, constraints);
				}

				constraints.gridx = 2;

				mainPanel.add(new JPanel(), constraints);

				// One listener per ticket, scoped to ShareUI.EVENT_SCOPE. It captures both buttons
				// so it can enable them later.
				client.getPublisher().registerListener(new AbstractScopeAwareClientEventListener(ShareUI.EVENT_SCOPE) {
					@Override
					@SuppressWarnings("unchecked")
					public Class<? extends IDefaultClientEvent>[] getEventTypes() {
						return new Class[]{
								ClientEventUploadStarted.class,
								ClientEventDownloadStarted.class
						};
					}

					@Override
					public void onEventFired(IDefaultClientEvent e) {
						// Matching compares the ticket UUID with the identifier given to
						// addProgressHandler. Upload start enables both buttons; download start
						// enables only cancel, since no pause button was added.
						if(e instanceof ClientEventUploadStarted ev) {
							if(ev.getUploadTicket().getUuid().equals(uuidFinal)) {
								btnCancel.setEnabled(true);
								btnPause.setEnabled(true);
							}
						} else if(e instanceof ClientEventDownloadStarted ev) {
							if(ev.getDownloadTicket().getUuid().equals(uuidFinal)) {
								btnCancel.setEnabled(true);
							}
						}
					}
				});

			}
		}
		else
		{
			// Without controls, the bare indicator panel is what the callback receives and what
			// getProgressPanel returns.
			mainPanel = indicatorPanel;
		}
		
		if(parallelProgressCallback != null)
		{
			parallelProgressCallback.addProgressIndicatorPanel(mainPanel);
		}
		
		// The handler drives only the indicator panel, not the outer grid panel.
		ProgressIndicatorHandler handler = new ProgressIndicatorHandler(indicatorPanel);
		
		// A repeated identifier replaces both map entries, so the count sent below does not grow.
		progressPanels.put(uniqueTicketIdentifier, mainPanel);
		progressHandlers.put(uniqueTicketIdentifier, handler);
		
		if(parallelProgressCallback != null)
		{
			// Reports the map size after the insert; for example, with two tickets already running
			// the callback receives 3.
			parallelProgressCallback.parallelProgressChangedCallback(progressHandlers.size());
		}
	}
	
	public void endProgress(String uuid)
	{
		// The lookup runs later on the event thread. An unknown or already ended identifier does
		// nothing.
		SwingUtilities.invokeLater(() -> {
            JPanel progressPanel = getProgressPanel(uuid);
            ProgressIndicatorHandler progressHandler = getProgressHandler(uuid);
			
			if(progressHandler != null) {
				// Entries are removed before the callback runs, so the count excludes this ticket:
				// with three running and one ending, the callback gets 2.
				progressPanels.remove(uuid);
				progressHandlers.remove(uuid);

				progressHandler.endProgress();
				
				if(parallelProgressCallback != null) {
					parallelProgressCallback.removeProgressIndicatorPanel(progressPanel);
					parallelProgressCallback.parallelProgressChangedCallback(progressHandlers.size());
				}
			}
        });
	}

	/**
	 * Returns null for an identifier that was never added or has already ended.
	 */
	public ProgressIndicatorHandler getProgressHandler(String uuid) {
		return progressHandlers.get(uuid);
	}

	public Map<String, ProgressIndicatorHandler> getProgressHandlers() {
		return progressHandlers;
	}

	public JPanel getProgressPanel(String uuid) {
		return progressPanels.get(uuid);
	}

}
