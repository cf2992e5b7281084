/*
 * Read-only message dialog: the text is rendered as HTML in a scrollable, transparent text pane
 * with an OK button, and activated links open in the system browser. OK or Enter reports
 * EVENT_OK_CLICKED to the given listener. The cancel button is hidden and cancelCallback is empty,
 * so Escape does nothing. The header defaults to an info icon and the information label.
 */
package com.dravanix.client.swing.panel.dialog;

import com.dravanix.client.Messages;
import com.dravanix.client.swing.icon.FontAwesomeUtil;
import com.dravanix.client.swing.util.ControlIdUtil;

import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import jiconfont.icons.font_awesome.FontAwesome;

import lombok.extern.log4j.Log4j2;

/**
 * Dialog that just shows a text and optionally an OK button
 */
public class MessageDialogPanel extends AbstractBaseDialogPanel {

	private static final long serialVersionUID = -3759483693531912336L;

	public static final String EVENT_OK_CLICKED = "OK clicked";

	private JTextPane textPane;

	private String text;

	private ActionListener actionListener;

	public MessageDialogPanel(String text, ActionListener actionListener) {
		super();
		this.text = text;
		this.actionListener = actionListener;
		setHeaderLogo(FontAwesome.INFO_CIRCLE, FontAwesomeUtil.INFO_COLOR);
		setHeaderText(Messages.LBL_INFORMATION);
	}

	@Override
	protected void actionCallback() {
		// With a null listener, clicking OK has no effect.
		if (actionListener != null) {
			ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, EVENT_OK_CLICKED);
			actionListener.actionPerformed(e);
		}
	}

	@Override
	protected void cancelCallback() {
		// suppress cancel functionality
	}

	@Override
	protected void createDialogBody(JPanel contentPanel) {
		textPane = new JTextPane();
		// Makes the HTML view use the component's font and foreground colour instead of the HTML
		// defaults.
		textPane.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
		textPane.setName(ControlIdUtil.createControlID("PanelText", getClass()));
		textPane.setEditable(false);
		textPane.setContentType("text/html");
		textPane.setOpaque(false);
		textPane.setText(text);

		MyHyperLinkListener myListener = new MyHyperLinkListener();
		textPane.addHyperlinkListener(myListener);

		GridBagConstraints textGbc = new GridBagConstraints();
		textGbc.weightx = 10.0;
		textGbc.weighty = 10.0;
		textGbc.fill = GridBagConstraints.BOTH;

		JScrollPane scrollPane = new JScrollPane(textPane);
		scrollPane.setOpaque(false);
		// The border is removed and the viewport made transparent, so the scroll pane does not
		// show around the text.
		scrollPane.setBorder(null);
		scrollPane.getViewport().setOpaque(false);

		// The caret is moved to the start so the view begins at the top of the message.
		textPane.setCaretPosition(0);
		contentPanel.add(scrollPane, textGbc);

		getInternalActionButton().setText(Messages.LBL_OK);
		getInternalCancelButton().setVisible(false);
	}

	@Override
	protected void updateActionButton() {
		// nothing to do here
	}

	@Log4j2
	private static class MyHyperLinkListener implements HyperlinkListener {

		@Override
		public void hyperlinkUpdate(HyperlinkEvent e) {
			// Only activation opens a link. Hover enter and exit events are ignored.
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				String url = e.getURL().toString();
				openLink(url);
			}
		}

		private void openLink(String url) {
			// Where the Desktop API is unsupported, the link is silently ignored. Any failure to
			// browse, including a malformed URI, is logged as a warning and swallowed.
			if (Desktop.isDesktopSupported()) {
				try {
					log.debug("Opening {} in external browser", url);
					Desktop.getDesktop().browse(new URI(url));
				} catch (Exception e) {
					log.warn("Failed to open a link {} in the browser", url, e);
				}
			}
		}
	}

}
