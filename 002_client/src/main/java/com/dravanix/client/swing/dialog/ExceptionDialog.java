/*
 * Shows a localized error as a dialog: an icon and a bold title, a description below, and a button
 * row with a Details toggle and an OK button that hides and disposes the dialog.
 * showExceptionDialog localizes a Throwable through the client context, picks an owner window and
 * shows the dialog modally. The Details toggle adds the stack trace text and grows the dialog by
 * 300 pixels, and a second click removes it again, with showingDetails recording which state is
 * active. After the dialog is built, a timer task raises it to the front twice.
 */
package com.dravanix.client.swing.dialog;

import com.dravanix.client.IClientContext;
import com.dravanix.client.Messages;
import com.dravanix.client.swing.util.ControlIdUtil;
import com.dravanix.client.swing.util.LookAndFeelUtil;
import com.dravanix.client.swing.util.SwingResourceManager;
import com.dravanix.exception.localization.ILocalizedException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * Dialogfenster für die automatische Einblendung von Fehlermeldungen.
 */
public class ExceptionDialog extends JDialog {
	
	private static final long serialVersionUID = 4267198910016294411L;
	/**
	 * Delay in milliseconds before the first bring-to-front call, and also the gap between later
	 * calls.
	 */
	private static final int BRING_TO_FRONT_TIMEOUT = 2000;
	
	private final JPanel contentPanel = new JPanel();
	
	/**
	 * Shared with the Details listener; true while the stack trace pane is part of the layout.
	 */
	private boolean showingDetails = false;

	/**
	 * Create the dialog.
	 */
	public ExceptionDialog(ILocalizedException localizedException) {
		this(null, localizedException);
	}
	
	/**
	 * Create the dialog.
	 */
	public ExceptionDialog(Window owner, ILocalizedException localizedException) {
		super(owner);
		setBounds(100, 100, 550, 300);
		setMaximumSize(new Dimension(550, 500));
		setTitle(Messages.LBL_ERROR_HEADER);
		setIconImage(SwingResourceManager.getImage(Messages.IMG_ERROR_16));
	
		BorderLayout borderLayout = new BorderLayout();
		borderLayout.setVgap(5);
		borderLayout.setHgap(5);
		getContentPane().setLayout(borderLayout);
		contentPanel.setBorder(new EmptyBorder(15, 15, 15, 15));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		GridBagLayout gbl_contentPanel = new GridBagLayout();
		contentPanel.setLayout(gbl_contentPanel);
		
		JLabel lblExclamationIcon = new JLabel("");
		lblExclamationIcon.setIcon(SwingResourceManager.getIcon(Messages.IMG_ERROR_48));
		GridBagConstraints gbc_lblExclamationIcon = new GridBagConstraints();
		gbc_lblExclamationIcon.gridheight = 1;
		gbc_lblExclamationIcon.anchor = GridBagConstraints.EAST;
		gbc_lblExclamationIcon.insets = new Insets(0, 0, 5, 10);
		gbc_lblExclamationIcon.gridx = 0;
		gbc_lblExclamationIcon.gridy = 0;
		contentPanel.add(lblExclamationIcon, gbc_lblExclamationIcon);
		
		// HTML label markup renders the localized title in bold.
		JLabel lblTitle = new JLabel("<html><body><b>" + localizedException.getTitle() + "</b></body></html>");
		GridBagConstraints gbc_lblTitle = new GridBagConstraints();
		gbc_lblTitle.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblTitle.gridheight = 1;
		gbc_lblTitle.insets = new Insets(0, 0, 5, 0);
		gbc_lblTitle.gridx = 1;
		gbc_lblTitle.gridy = 0;
		gbc_lblTitle.weightx = 100;
		contentPanel.add(lblTitle, gbc_lblTitle);
		
		JLabel lbDescription = new JLabel("<html><body>" + localizedException.getDescription() + "</body></html>");
		lbDescription.setFont(LookAndFeelUtil.getTextFieldFont().deriveFont(Font.PLAIN, 11f));
		GridBagConstraints gbc_lbDescription = new GridBagConstraints();
		gbc_lbDescription.anchor = GridBagConstraints.NORTHWEST;
		gbc_lbDescription.insets = new Insets(10, 0, 5, 0);
		gbc_lbDescription.gridwidth = 2;
		gbc_lbDescription.fill = GridBagConstraints.BOTH;
		gbc_lbDescription.gridx = 0;
		gbc_lbDescription.gridy = 1;
		contentPanel.add(lbDescription, gbc_lbDescription);
		
		JPanel placeholderPanel = new JPanel();
		placeholderPanel.setName(ControlIdUtil.createControlID("PanelPlaceholder", getClass()));
		// Zero height with weighty 1 lets this empty row absorb spare vertical space, so the rows
		// above stay at the top while the details are hidden.
		placeholderPanel.setPreferredSize(new Dimension(100, 0));
		placeholderPanel.setMinimumSize(new Dimension(100, 0));
		GridBagConstraints gbcPlaceholderPanel = new GridBagConstraints();
		gbcPlaceholderPanel.gridwidth = 2;
		gbcPlaceholderPanel.fill = GridBagConstraints.BOTH;
		gbcPlaceholderPanel.gridx = 0;
		gbcPlaceholderPanel.gridy = 2;
		gbcPlaceholderPanel.weighty = 1.0;
		this.contentPanel.add(placeholderPanel, gbcPlaceholderPanel);
	
		JPanel buttonPanel = new JPanel();
		buttonPanel.setName(ControlIdUtil.createControlID("PanelButton", getClass()));
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		JButton btnDetails = new JButton("Details...");
		buttonPanel.add(btnDetails);
		btnDetails.addActionListener(new ActionListener() {
			// Kept in the listener so that the collapse click removes the same pane the expand
			// click added.
			private JScrollPane detailsScrollPane;
	
			@Override
			public void actionPerformed(ActionEvent e) {
				
				if (!showingDetails) {
					btnDetails.setText("<< Details");
					
					JTextArea exceptionDetails = new JTextArea();
					detailsScrollPane = new JScrollPane(exceptionDetails);
					detailsScrollPane.setPreferredSize(new Dimension(100, 300));
					exceptionDetails.setLineWrap(false);
					exceptionDetails.setEditable(false);
					exceptionDetails.setText(localizedException.getStackTraceAsString());
					
					GridBagConstraints gbcDetailsScrollPane = new GridBagConstraints();
					gbcDetailsScrollPane.gridwidth = 2;
					gbcDetailsScrollPane.fill = GridBagConstraints.BOTH;
					gbcDetailsScrollPane.gridx = 0;
					gbcDetailsScrollPane.gridy = 3;
					// Against the placeholder's weighty of 1, this weight gives the trace pane
					// nearly all extra height: of 300 spare pixels the placeholder gets about
					// 300/10001, well under one pixel.
					gbcDetailsScrollPane.weighty = 10000;
					contentPanel.add(detailsScrollPane, gbcDetailsScrollPane);
					Dimension oldSize = getSize();
					// Growing by the same 300 pixels that the collapse branch subtracts keeps the
					// height from drifting over repeated toggles.
					setSize(oldSize.width, oldSize.height + 300);
					// validate runs the layout again after the add, so the new pane appears
					// without waiting for a resize.
					validate();
					repaint();

					showingDetails = true;
				}
				else {
					btnDetails.setText("Details...");
					// Each expand builds a fresh text area, so the removed pane is not reused.
					contentPanel.remove(detailsScrollPane);
					Dimension oldSize = getSize();
					setSize(oldSize.width, oldSize.height - 300);
					validate();
					repaint();

					showingDetails = false;
				}
			}
		});
		
		
		JButton okButton = new JButton(Messages.LBL_OK);
		okButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
		okButton.setActionCommand("Cancel");
		buttonPanel.add(okButton);
		okButton.addActionListener(e -> {
			setVisible(false);
			dispose();
		});
		
		// Dialog wiederholt vor andere Fenster in den Vordergrund bringen
		bringDialogToFront(this);
	}
	
	public static void showExceptionDialog(Throwable exception, IClientContext clientContext) {
		// Localizes with the client's exception localizer and the message bundle before any dialog
		// is built.
		ILocalizedException localizedException = clientContext.getExceptionLocalizer().localizeException(exception, Messages.getResourceBundle());
		Window owner = null;
		// Uses the first window the AWT knows of as owner, or no owner when the array is empty.
		Window[] windows = Window.getWindows();
		if (windows.length > 0) {
			owner = windows[0];
		}
		ExceptionDialog dialog = new ExceptionDialog(owner, localizedException);
		dialog.setModal(true);
		// Because the dialog is modal, this call blocks until the dialog is hidden.
		dialog.setVisible(true);
	}
		
	private void bringDialogToFront(JDialog dialog) {
		TimerTask repeatedTask = new BringToFrontTimerTask(dialog);
		Timer timer = new Timer();
		// Starts after BRING_TO_FRONT_TIMEOUT and repeats at the same period on the timer's own
		// thread.
		timer.schedule(repeatedTask, BRING_TO_FRONT_TIMEOUT, BRING_TO_FRONT_TIMEOUT);
	}
	
	static class BringToFrontTimerTask extends TimerTask {
		
		private JDialog dialog;
		private int count = 0;
		
		public BringToFrontTimerTask(JDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void run() {
			// Runs at 2000, 4000 and 6000 ms: the first two runs call toFront and raise count to 1
			// and then 2, and the third run finds count at 2 and cancels the task.
			if (count < 2) {
				dialog.toFront();
				count++;
			}
			else {
				cancel();
			}
		}
	}
	
}
