/*
 * Shows a read-only dialog with a content item's name and UUID, plus an optional sender row, an
 * optional owner row and an optional table of download tickets. The static showProperties methods
 * pick a constructor on the Swing event thread; the constructors store the values and size the
 * window from which optional parts are present. createDialogBody builds only the rows whose data
 * exists, and onContentCreated then copies the stored values into the fields, so it relies on
 * createDialogBody having run first. The nested table model shows each download ticket as a
 * recipient address and a commit date.
 */
package com.dravanix.client.swing.dialog;

import com.dravanix.client.Messages;
import com.dravanix.client.swing.util.ControlIdUtil;
import com.dravanix.client.swing.util.ShareHelper;
import com.dravanix.model.transfer.IDownloadTicket;
import com.dravanix.model.transfer.IUploadTicket;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Date;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import lombok.AllArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.time.FastDateFormat;

/**
 * Dialog being used to present properties of a content
 *
 */
public class PropertiesDialog extends AbstractBaseDialog {

	private static final long serialVersionUID = 852794216685631966L;

	/**
	 * Top and left insets of the first row; every later row uses a zero top inset, so only the
	 * name row gets BODY_TOP_MARGIN.
	 */
	private static final int BODY_TOP_MARGIN = 5;

	private static final int BODY_LEFT_MARGIN = 10;

	/**
	 * java.awt.Insets takes top, left, bottom, right, so where these two appear together
	 * LABEL_HPADDING sets the bottom gap and LABEL_VPADDING the right gap.
	 */
	private static final int LABEL_HPADDING = 5;

	private static final int LABEL_VPADDING = 5;

	private JLabel lblName;
	private JTextField txtName;

	private JLabel lblUuid;
	private JTextField txtUuid;

	private JLabel lblOwner = null;
	private JTextField txtOwner = null;

	private JTextField txtSender;

	private JTable tableDownloads;

	/**
	 * Values handed in by the constructors and copied into the fields by onContentCreated; owner
	 * stays null unless the six-argument constructor sets it, and the owner row is built only when
	 * it is non-null.
	 */
	private String name;
	private String uuid;
	private IUploadTicket ulTicket;
	private List<IDownloadTicket> dlTickets;
	private String owner = null;

	/**
	 * Takes uuid as the last argument, unlike the owner constructor where it comes third; the
	 * window height comes from which optional parts are present.
	 */
	public PropertiesDialog(Component component, String name, IUploadTicket ulTicket, List<IDownloadTicket> dlTickets, String uuid) {
		super(component);

		this.name = name;
		this.uuid = uuid;
		this.ulTicket = ulTicket;
		this.dlTickets = dlTickets;

		getDialogPanel().setHeaderText(Messages.LBL_DIALOG_PROPERTIES);

		setBounds(100, 80, 520, calculateHeight());
		setResizable(true);
	}

	/**
	 * The delegated constructor computes its height while owner is still null, so after owner is
	 * stored the bounds are set again to count the extra 50 pixels for the owner row.
	 */
	public PropertiesDialog(Component component, String name, String uuid, IUploadTicket ulTicket, List<IDownloadTicket> dlTickets,
			String owner) {
		this(component, name, ulTicket, dlTickets, uuid);

		this.owner = owner;

		setBounds(100, 100, 500, calculateHeight());
	}

	/**
	 * Starts at 240 pixels for the name and UUID rows, then adds 50 for a sender row, 50 for an
	 * owner row and 400 for a non-empty ticket list; with all three present that is 240 + 50 + 50
	 * + 400 = 740, with none it stays 240, and a null list counts as empty.
	 */
	private int calculateHeight() {
		int i = 240;

		if (ulTicket != null) {
			i += 50;
		}

		if (owner != null) {
			i += 50;
		}

		if (CollectionUtils.isNotEmpty(dlTickets)) {
			i += 400;
		}

		return i;
	}

	/**
	 * Overload without an owner; its argument order, with the tickets before uuid, differs from
	 * the six-argument overload it forwards to.
	 */
	public static void showProperties(Component component, String name, IUploadTicket ulTicket, List<IDownloadTicket> dlTickets, String uuid) {
		showProperties(component, name, uuid, ulTicket, dlTickets, null);
	}

	public static void showProperties(Component component, String name, String uuid, IUploadTicket ulTicket, List<IDownloadTicket> dlTickets,
			String owner) {

		// Construction and display are queued on the Swing event thread, so the method returns
		// before the dialog appears, whichever thread calls it.
		SwingUtilities.invokeLater(() -> {
			PropertiesDialog pd;

			// A null owner picks the constructor that never sets an owner, so neither the owner
			// row nor its 50 pixels are added.
			if (owner == null) {
				pd = new PropertiesDialog(component, name, ulTicket, dlTickets, uuid);
			} else {
				pd = new PropertiesDialog(component, name, uuid, ulTicket, dlTickets, owner);
			}

			pd.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			// Modal is set before setVisible, so setVisible blocks this queued task until the
			// dialog closes, and DISPOSE_ON_CLOSE then releases the window.
			pd.setModal(true);
			pd.setVisible(true);
		});
	}

	@Override
	public void createDialogBody(JPanel panel) {
		// Each text field here is read-only, named through ControlIdUtil and registered with the
		// dialog's key listener.
		lblName = new JLabel(Messages.LBL_NAME);
		txtName = new JTextField();
		txtName.setName(ControlIdUtil.createControlID("propertiesName", this));
		txtName.addKeyListener(getKeyListener());
		txtName.setEditable(false);

		GridBagConstraints labelNameConstraints = ShareHelper.createGridBagConstraints(GridBagConstraints.HORIZONTAL, 0, 0, 1.0d, 1.0d,
				new Insets(BODY_TOP_MARGIN, BODY_LEFT_MARGIN, LABEL_HPADDING, LABEL_VPADDING));
		panel.add(lblName, labelNameConstraints);

		GridBagConstraints fieldNameConstraints = ShareHelper.createGridBagConstraints(GridBagConstraints.HORIZONTAL, 1, 0, 3.0d, 1.0d,
				new Insets(BODY_TOP_MARGIN, 0, LABEL_HPADDING, 0));
		panel.add(txtName, fieldNameConstraints);

		lblUuid = new JLabel(Messages.LBL_UUID);
		txtUuid = new JTextField();
		txtUuid.setName(ControlIdUtil.createControlID("propertiesUuid", this));
		txtUuid.addKeyListener(getKeyListener());
		txtUuid.setEditable(false);

		GridBagConstraints labelUuidConstraints = ShareHelper.createGridBagConstraints(GridBagConstraints.HORIZONTAL, 0, 1, 1.0d, 1.0d,
				new Insets(0, BODY_LEFT_MARGIN, LABEL_HPADDING, LABEL_VPADDING));
		panel.add(lblUuid, labelUuidConstraints);

		GridBagConstraints fieldUuidConstraints = ShareHelper.createGridBagConstraints(GridBagConstraints.HORIZONTAL, 1, 1, 3.0d, 1.0d,
				new Insets(0, 0, LABEL_HPADDING, 0));
		panel.add(txtUuid, fieldUuidConstraints);

		// The sender row is built only with an upload ticket; otherwise txtSender stays null, and
		// onContentCreated checks the same ticket before writing to it.
		if (ulTicket != null) {
			final JLabel lblSender = new JLabel(Messages.LBL_SENDER);
			txtSender = new JTextField();
			txtSender.setName(ControlIdUtil.createControlID("propertiesSender", this));
			txtSender.addKeyListener(getKeyListener());
			txtSender.setEditable(false);

			panel.add(lblSender,
					ShareHelper.createGridBagConstraints(GridBagConstraints.HORIZONTAL, 0, 2, 1.0d, 1.0d,
							new Insets(0, BODY_LEFT_MARGIN, LABEL_HPADDING, LABEL_VPADDING)));

			GridBagConstraints fieldSenderConstraints = ShareHelper.createGridBagConstraints(GridBagConstraints.HORIZONTAL, 1, 2, 3.0d, 1.0d,
					new Insets(0, 0, LABEL_HPADDING, 0));
			panel.add(txtSender, fieldSenderConstraints);

		}

		// The owner row is built only for a non-null owner, and its label and field have a zero
		// bottom inset, unlike the rows above.
		if (owner != null) {
			lblOwner = new JLabel(Messages.LBL_OWNER);
			txtOwner = new JTextField();
			txtOwner.setName(ControlIdUtil.createControlID("propertiesOwner", this));
			txtOwner.addKeyListener(getKeyListener());
			txtOwner.setEditable(false);

			GridBagConstraints labelOwnerConstraints = ShareHelper.createGridBagConstraints(GridBagConstraints.HORIZONTAL, 0, 3, 1.0d, 1.0d,
					new Insets(0, BODY_LEFT_MARGIN, 0, LABEL_VPADDING));
			panel.add(lblOwner, labelOwnerConstraints);

			GridBagConstraints fieldOwnerConstraints = ShareHelper.createGridBagConstraints(GridBagConstraints.HORIZONTAL, 1, 3, 3.0d, 1.0d,
					new Insets(0, 0, 0, 0));
			panel.add(txtOwner, fieldOwnerConstraints);
		}

		// The table and its hint are added only for a non-empty ticket list, the same case in
		// which calculateHeight adds 400 pixels.
		if (CollectionUtils.isNotEmpty(dlTickets)) {
			tableDownloads = new JTable(new DownloadTicketsTableModel(dlTickets));
			tableDownloads.setName(ControlIdUtil.createControlID("downloadTable", this));
			tableDownloads.setPreferredSize(new Dimension(450, 155));
			// With an automatic row sorter, clicking a header sorts the rows, and the model's
			// column classes, String and Date, decide how each column is compared.
			tableDownloads.setAutoCreateRowSorter(true);
			tableDownloads.setToolTipText("Downloads");

			// Column 1 holds commit dates; this renderer shows null as an empty cell and formats
			// anything else with FastDateFormat's default instance.
			tableDownloads.getColumnModel().getColumn(1).setCellRenderer(new DefaultTableCellRenderer() {
				@Override
				public void setValue(Object value) {
					setText((value == null) ? "" : FastDateFormat.getInstance().format(value));
				}
			});

			JScrollPane tableScroller = new JScrollPane(tableDownloads);
			tableScroller.setPreferredSize(new Dimension(450, 160));
			tableScroller.setName(ControlIdUtil.createControlID("tableScroller", this));
			tableScroller.setWheelScrollingEnabled(true);

			// gridwidth and gridheight are set after the helper call, so the scroll pane spans two
			// columns and three rows, and the hint pane below it also spans two columns.
			GridBagConstraints tblDownloadsConstraints = ShareHelper.createGridBagConstraints(GridBagConstraints.HORIZONTAL, 0, 5, 2.0d, 4.0d,
					new Insets(0, 0, LABEL_HPADDING, 0));
			tblDownloadsConstraints.gridwidth = 2;
			tblDownloadsConstraints.gridheight = 3;
			panel.add(tableScroller, tblDownloadsConstraints);

			final JTextPane tblDescriptionArea = new JTextPane();
			tblDescriptionArea.setName(ControlIdUtil.createControlID("dlTicketHint", this));
			tblDescriptionArea.setOpaque(false);
			tblDescriptionArea.setEditable(false);
			tblDescriptionArea.setPreferredSize(new Dimension(400, 50));
			tblDescriptionArea.setText(Messages.LBL_DL_TICKET_TABLE_HINT);

			GridBagConstraints tblDownloadsDescriptionConstraints = ShareHelper.createGridBagConstraints(GridBagConstraints.HORIZONTAL, 0, 8, 1.0d,
					1.0d, new Insets(0, 0, LABEL_HPADDING, 0));
			tblDownloadsDescriptionConstraints.gridwidth = 2;
			panel.add(tblDescriptionArea, tblDownloadsDescriptionConstraints);
		}

		// The OK label is padded with five spaces on each side to widen the button, while Cancel
		// gets its label but is hidden.
		getBtnOkButton().setText(String.format("     %s     ", Messages.LBL_OK)); //$NON-NLS-1$
		getBtnCancelButton().setText(Messages.LBL_CANCEL);
		getBtnCancelButton().setVisible(false);
	}

	/**
	 * Take over all passed data into the fields.
	 */
	@Override
	public void onContentCreated() {
		super.onContentCreated();

		// These writes are unguarded and need txtName and txtUuid from createDialogBody; only the
		// sender and owner writes check first.
		txtName.setText(name);
		txtUuid.setText(uuid);

		// The sender text is the sender's address followed by the ticket's creation date in
		// parentheses; the created date is read as milliseconds for java.util.Date and must be
		// non-null, since longValue() is called on it.
		if (ulTicket != null && ulTicket.getSender() != null) {
			String sender = ulTicket.getSender().getAddress() + " ("
					+ FastDateFormat.getInstance().format(new Date(ulTicket.getCreatedDate().longValue())) + ")";

			txtSender.setText(sender);
		}

		if (owner != null && txtOwner != null) {
			txtOwner.setText(owner);
		}

		// The focus request is queued behind the current event, so it runs after the work already
		// pending on the event thread.
		SwingUtilities.invokeLater(() -> getBtnOkButton().requestFocusInWindow());
	}

	/**
	 * Read-only model over the ticket list with column 0 for the recipient's address and column 1
	 * for the commit date; any other column index gives null for its name, value and class.
	 */
	@AllArgsConstructor
	private static class DownloadTicketsTableModel extends AbstractTableModel {

		private List<IDownloadTicket> tickets;

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public int getRowCount() {
			// The model holds the list it was given, so the row count follows that list's current
			// size.
			return tickets.size();
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
			case 0:
				return Messages.LBL_RECIPIENT;
			case 1:
				return Messages.LBL_COMMIT_DATE;
			default:
				return null;
			}
		}

		@Override
		public Object getValueAt(int row, int column) {
			// row is a model index; with the row sorter active, JTable converts view rows to model
			// rows before calling this.
			IDownloadTicket ticket = tickets.get(row);

			switch (column) {
			case 0:
				return ticket.getRecipient().getAddress();
			case 1:
				return ticket.getCommitDate();
			default:
				return null;
			}
		}

		@Override
		public Class getColumnClass(int column) {
			switch (column) {
			case 0:
				return String.class;
			case 1:
				return Date.class;
			default:
				return null;
			}
		}

		/**
		 * Every cell is read-only.
		 */
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}

	}
}
