/*
 * Lays out one row per transfer status inside the owner panel, newest first, followed by a filler
 * panel. progressbarAddCallback stores a status under its ticket UUID and schedules
 * placeComponents on the Swing event thread. placeComponents removes the owner's JPanel children
 * and rebuilds every row from a snapshot of the map. Each row shows the status label and progress
 * bar. When control buttons are shown, it also shows pause/resume for upload tickets and cancel
 * for every ticket, both wired to the action handler. The listener is told whenever the row count
 * changes.
 */
package com.dravanix.client.swing.progress;

import com.dravanix.client.Messages;
import com.dravanix.client.swing.progress.handlers.IProgressBarActionHandler;
import com.dravanix.client.swing.style.ComponentStyleManager;
import com.dravanix.model.transfer.IUploadTicket;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressBarManager {

	private JPanel owner;
	
	/**
	 * Insertion-ordered and keyed by ticket UUID. Writes happen under this object's lock, and
	 * placeComponents copies the map under the same lock.
	 */
	private Map<String, TransferProgressStatus> statuses;
	
	private List<ProgressbarPlacingThread> placingThreads;

	private IProgressBarActionHandler actionHandler;

	/**
	 * Last count reported to the listener. It starts at 0, so a placement with no statuses
	 * notifies nothing.
	 */
	private int progressBarCount = 0;

	private IProgressBarManagerListener listener;

	/**
	 * The constructor sets it to true and nothing in this class changes it.
	 */
	private boolean showControlButtons;
	
	public ProgressBarManager(JPanel owner, IProgressBarActionHandler actionHandler) {
		this.owner = owner;
		this.actionHandler = actionHandler;
		this.statuses = new LinkedHashMap<>();
		this.placingThreads = new ArrayList<>();
		this.showControlButtons = true;
		
		// The first placement gives the owner its filler panel even before any status arrives.
		invokeComponentPlacing();
	}
	
	private void addProgressBar(JPanel container, TransferProgressStatus status, int index) {
		
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.weighty = 0;
		// The row index is the grid row, so rows stack top to bottom in placement order.
		c.gridy = index;
		c.gridx = 0;
		c.weightx = 1;
		c.insets = new Insets(4, 5, 4, 5);
		JPanel progressInfoPanel = buildProgressBarPanel(status);
		
		container.add(progressInfoPanel, c);
		
	}
	
	private void addProgressEndPanel(JPanel container, int index) {
		
		JPanel endPanel = new JPanel();
		GridBagConstraints endPanelConstraints = new GridBagConstraints();
		endPanelConstraints.fill = GridBagConstraints.BOTH;
		endPanelConstraints.gridx = 0;
		endPanelConstraints.gridy = index;
		endPanelConstraints.weightx = 1;
		endPanelConstraints.weighty = 1;
		// A zero preferred height with weighty 1 lets the filler absorb all leftover height, which
		// keeps the rows packed at the top.
		endPanel.setMinimumSize(new Dimension(100, 0));
		endPanel.setPreferredSize(new Dimension(100, 0));
		container.add(endPanel, endPanelConstraints);
		
	}

	private JPanel buildProgressBarPanel(TransferProgressStatus transferStatus) {
		
		//Make one progress bar with a finished label above it.
		int maxHeight = 20;

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		
		//Single grid constraint.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 0;
		// The label spans columns 0 and 1 of row 0. Row 1 holds the bar in column 0, pause in
		// column 1 and cancel in column 2.
		gridBagConstraints.gridwidth = 2;
		
		JLabel label = transferStatus.getLabel();
		gridBagConstraints.insets = new Insets(0, 1, 0, 1);
		panel.add(label, gridBagConstraints);
		
		JProgressBar pb = transferStatus.getProgressBar();
		pb.setPreferredSize(new Dimension(100, maxHeight));
		pb.setMinimumSize(new Dimension(100, maxHeight));
		
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.insets = new Insets(5, 0, 0, 7);
		
		panel.add(pb, gridBagConstraints);

		if(isShowControlButtons()) {
			// The pause/resume button is only added when the ticket's class implements
			// IUploadTicket.
			if(IUploadTicket.class.isAssignableFrom(transferStatus.getTicket().getClass())) {
				JButton btnPauseResume = new JButton(Messages.LBL_PAUSE_RESUME);
				btnPauseResume.setName("#scaled_btn_transfer_progress@" + this.getClass().getSimpleName());
				
				btnPauseResume.addActionListener(e -> {
					actionHandler.onPauseButtonPressed(transferStatus);
				});
				
				gridBagConstraints.gridx = 1;
				gridBagConstraints.gridy = 1;
				gridBagConstraints.weightx = 0;
				gridBagConstraints.gridwidth = 1;
				gridBagConstraints.insets = new Insets(5, 0, 0, 0);
				btnPauseResume.setPreferredSize(new Dimension(140, maxHeight));
				btnPauseResume.setMinimumSize(new Dimension(140, maxHeight));
				// The initial enabled state comes from the status, and the button is stored back
				// on it so holders of the status can reach it later.
				btnPauseResume.setEnabled(transferStatus.isCreateButtonsEnabled());
				panel.add(btnPauseResume, gridBagConstraints);
				
				transferStatus.setButtonPause(btnPauseResume);
			}
		}

		// Make cancel button for upload and download functionality.
		if(isShowControlButtons()) {
			JButton btnCancel = new JButton(Messages.LBL_CANCEL);
			btnCancel.setName("#scaled_btn_transfer_progress@" + this.getClass().getSimpleName());
			
			btnCancel.addActionListener(e -> {
				actionHandler.onCancelButtonPressed(transferStatus);
			});
			
			gridBagConstraints.gridx = 2;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.weightx = 0;
			gridBagConstraints.gridwidth = 1;
			gridBagConstraints.insets = new Insets(5, 5, 0, 0);
			btnCancel.setPreferredSize(new Dimension(110, maxHeight));
			btnCancel.setMinimumSize(new Dimension(110, maxHeight));
			btnCancel.setEnabled(transferStatus.isCreateButtonsEnabled());
			panel.add(btnCancel, gridBagConstraints);
			
			transferStatus.setButtonCancel(btnCancel);
		}
		
		// Styles are applied after all children are added, so the label, bar and buttons are all
		// included.
		ComponentStyleManager.getInstance().applyStyles(panel);
		
		return panel;
	}
	
	private void invokeComponentPlacing() {
		
		// Every add schedules a full rebuild, so several quick adds each rebuild all the rows.
		SwingUtilities.invokeLater(() -> placeComponents());
	}

	public boolean isShowControlButtons() {
		return showControlButtons;
	}

	private void placeComponents() {

		// Only JPanel children are removed. Rows and the filler are all JPanels, so each rebuild
		// starts from none of them.
		for (Component component : this.owner.getComponents()) {
			if(component instanceof JPanel) {
				owner.remove(component);
			}
		}
		
		int progressbarIndex = 0;
		
		Map<String, TransferProgressStatus> snapshot;
		// Copying under the lock lets progressbarAddCallback run on another thread without
		// changing the map during iteration.
		synchronized (this) {
			snapshot = new LinkedHashMap<>(statuses);
		}
		List<String> orderedList = new ArrayList<>(snapshot.keySet());
		// Reversed so the latest status is on top: statuses A, B, C become rows C, B, A at grid
		// rows 0, 1 and 2, with the filler at 3.
		Collections.reverse(orderedList);
		
		for (String key : orderedList) {
			TransferProgressStatus progressStatus = snapshot.get(key);
			
			if(progressStatus != null) {
				addProgressBar(owner, progressStatus, progressbarIndex);
				
				progressbarIndex++;
			}
		}
		
		addProgressEndPanel(owner, progressbarIndex);

		if(this.progressBarCount != orderedList.size()) {
			this.progressBarCount = orderedList.size();

			if(listener != null) {
				listener.onProgressBarCountChanged(this.progressBarCount);
			}
		}
		
		// Refreshes the owner after its children changed so the rebuilt rows are laid out and
		// painted.
		owner.updateUI();
	}
	
	/**
	 * Null is ignored. Re-adding an existing UUID replaces its status but keeps its original
	 * position in the map, and so its row.
	 */
	public synchronized void progressbarAddCallback(TransferProgressStatus transferProgressStatus) {
		
		if(transferProgressStatus != null) {
			//Add the given status.
			statuses.put(transferProgressStatus.getTransferTicketUuid(), transferProgressStatus);
			
			invokeComponentPlacing();
		}
	}

	public void removePlacingThread(ProgressbarPlacingThread thread) {
		
		synchronized (placingThreads) {
			placingThreads.remove(thread);
		}
		
	}

	/**
	 * Set the listener that will be notified if the progress bar counter is changed.
	 * @param listener The implementation.
	 */
	public void setListener(IProgressBarManagerListener listener) {
		this.listener = listener;
	}

	/**
	 * Called on the event thread from placeComponents, only when the row count differs from the
	 * last reported value.
	 */
	@FunctionalInterface
	public interface IProgressBarManagerListener {
		void onProgressBarCountChanged(int newCount);
	}

}
