/*
 * Shows one delivery (sender, security level, creation and expiry dates, message, file table,
 * totals and progress) and drives its download through a central state machine. The constructor
 * loads the delivery, its share expiry and its file list from services and registers event
 * listeners. `createBodyContent` builds the widgets on a `JLayeredPane`, and
 * `onAfterContentCreated` then runs `checkRedistribution`, which may cover the body with a
 * registration or redistribution overlay. `setState` is the single place that switches the
 * button's listener, its enabled flag and the overlays, so `createBodyContent` must have run
 * before any state that touches them. Download, decryption and merge events then move the panel
 * through its phases and feed the progress handler until `FINISHED` shows the success view.
 */
package com.dravanix.client.swing.panel;

import com.dravanix.async.thread.IRunnable;
import com.dravanix.client.ClientContextImpl;
import com.dravanix.client.Messages;
import com.dravanix.client.event.AbstractScopeAwareClientEventListener;
import com.dravanix.client.event.IClientEventListener;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.IDefaultClientEvent;
import com.dravanix.client.event.impl.ClientEventDeliverySuccessfullyDecrypted;
import com.dravanix.client.event.impl.ClientEventDownloadBytesReceived;
import com.dravanix.client.event.impl.ClientEventDownloadFinished;
import com.dravanix.client.event.impl.ClientEventFileDecryptionStarted;
import com.dravanix.client.event.impl.ClientEventMergePhaseStarted;
import com.dravanix.client.event.impl.ClientEventMergeSegmentFinished;
import com.dravanix.client.event.impl.ClientEventSecupassActivated;
import com.dravanix.client.swing.DRAVANIXClient;
import com.dravanix.client.swing.crossplatform.CrossplatformUtil;
import com.dravanix.client.swing.dialog.generic.DialogFactory;
import com.dravanix.client.swing.panel.dialog.RedistributionPendingDialogPanel;
import com.dravanix.client.swing.panel.dialog.RegisterDialogPanel;
import com.dravanix.client.swing.progress.DownloadFileExistsStrategy;
import com.dravanix.client.swing.progress.ProgressIndicatorHandler;
import com.dravanix.client.swing.progress.ProgressIndicatorHandler.ProgressMode;
import com.dravanix.client.swing.progress.ProgressIndicatorHandler.ProgressStage;
import com.dravanix.client.swing.style.ComponentStyleManager;
import com.dravanix.client.swing.util.SwingResourceManager;
import com.dravanix.dto.DeliveryDTO;
import com.dravanix.dto.MessageDTO;
import com.dravanix.exception.DisclaimerNotAcceptedException;
import com.dravanix.exception.DownloadException;
import com.dravanix.exception.transfer.ReviewNotYetFinishedException;
import com.dravanix.info.IDeliveryInfo;
import com.dravanix.model.IAccessDescriptor;
import com.dravanix.model.IAccessible;
import com.dravanix.model.IDeliverableBuildPlan;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.INode;
import com.dravanix.model.transfer.IDownloadTicket;
import com.dravanix.service.IDeliveryService;
import com.dravanix.service.IDownloadService;
import com.dravanix.service.IShareService;
import com.dravanix.service.transfer.IDownloadProcess;
import com.dravanix.service.transfer.http.IHttpDownloadProcess;
import com.dravanix.user.UserHelper;
import com.dravanix.util.Assert;
import com.dravanix.util.DateTimeUtil;
import com.dravanix.util.FileUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingWorker;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import jiconfont.icons.font_awesome.FontAwesome;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;

/**
 * Configured in the constructor so that the base class builds only the body and a success view,
 * without header, notification panel, footer or body margins.
 */
@Log4j2
public class DownloadPanel extends AbstractBodyConnectionNotificationPanel {

	/**
	 * Poll interval of the redistribution watcher: 30000 ms, so the delivery is re-fetched every
	 * 30 seconds while redistribution is pending.
	 */
	private static final int REDISTRIBUTION_WATCH_TIMER = 30000;

	/**
	 * The same scope is given to the download process and to every scope-aware listener in
	 * `createListeners`, so the two must change together.
	 */
	private static final int EVENT_SCOPE = 2;

	/**
	 * Initial position of the redistribution notice; `updateLayout` recentres it on every resize
	 * of the layered pane.
	 */
	private static final int REDISTRIBUTION_NOTICE_INITIAL_X = 52;

	private static final int REDISTRIBUTION_NOTICE_INITIAL_Y = 175;

	private static final int REDISTRIBUTION_NOTICE_WIDTH = RedistributionPendingDialogPanel.DESIRED_DIMENSION.width;

	private static final int REDISTRIBUTION_NOTICE_HEIGHT = RedistributionPendingDialogPanel.DESIRED_DIMENSION.height;

	/**
	 * Initial position of the embedded registration dialog; `updateLayout` recentres it on resize
	 * as well.
	 */
	private static final int REGISTER_INITIAL_X = 25;

	private static final int REGISTER_INITIAL_Y = 55;

	private static final int REGISTER_WIDTH = RegisterDialogPanel.DESIRED_DIMENSION_EMBEDDED.width;

	private static final int REGISTER_HEIGHT = RegisterDialogPanel.DESIRED_DIMENSION_EMBEDDED.height;

	/**
	 * Body height is the client's preferred height minus 150 pixels.
	 */
	private static final int DEFAULT_BODY_HEIGHT = DRAVANIXClient.PREFERRED_DIMENSION.height - 150;

    private static final int DEFAULT_BODY_WIDTH = DRAVANIXClient.PREFERRED_DIMENSION.width;

    /**
     * Bounds for the file table, also used for the translucent overlay shown when the delivery has
     * no files.
     */
    private static final int DEFAULT_FILE_TABLE_HEIGHT = 127;

    private static final int DEFAULT_FILE_TABLE_WIDTH = 860;

    /**
     * Size of the "contains no files" text placed over the empty table.
     */
    private static final int DELIVERY_WITHOUT_FILES_HEIGHT = 35;

    private static final int DELIVERY_WITHOUT_FILES_WIDTH = 250;

	private static final long serialVersionUID = -4493738968800874207L;

	/**
	 * Current phase of the panel; change it only through `setState`, because that method also
	 * updates the button and overlays to match.
	 */
	@Getter
	private State state = State.NEW;

	private ClientContextImpl client;

	private String deliveryUuid;

	private MessageContentPanel messageContent;

	private JScrollPane fileTable;

	private ProgressIndicatorPanel progressPanel;

	private JPanel bodyWrapperPanel;

	/**
	 * Created only when `checkRedistribution` finds SecuPass required; stays null otherwise, and
	 * `setState(PENDING_REDISTRIBUTION)` uses that null to decide whether the translucent layer
	 * still needs to be added.
	 */
	private RegisterDialogPanel registerPanel;
	
	/**
	 * Created in `createBodyContent` only when redistribution is outstanding at that moment, as is
	 * `redistributionStatusPanel`.
	 */
	private TranslucentPanel translucentPanel;

	private RedistributionPendingDialogPanel redistributionStatusPanel;
	
	private JLayeredPane layeredPane;
	
	private JPanel fileTableLayeredPane;
	
	/**
	 * Exists only when the delivery contains files, which is why every use in `setState` is
	 * guarded by `containsFiles`.
	 */
	private JButton btnStartDownload;
	
	/**
	 * When null, `doDownload` asks the user for a folder; the download-finished listener reads its
	 * last path element for the success text.
	 */
	@Setter
	private Path targetFolder;
	
	/**
	 * When true, `onAfterContentCreated` starts the download immediately after the content is
	 * built.
	 */
	@Setter
    private boolean startDownloadOnCreate = false;
	
	/**
	 * Computed once in the constructor; while true the start button is kept disabled in states
	 * `NEW` and default.
	 */
	private boolean deliveryExpired;
	
	private JTextPane deliveryWithoutFilesPane;
	
	private TranslucentPanel deliveryWithoutTranslucentPanel;
		
	private DownloadFileTablePanel fileTablePanel;
	
	/**
	 * Built in `createBodyContent` but not attached there; `setState` decides which of this and
	 * `registrationListener` is on the button.
	 */
	private ActionListener downloadListener;
	
	private ActionListener registrationListener;

	// Services
	private IDownloadService downloadService;

	private IDownloadProcess downloadProcess;

	private IDeliveryService deliveryService;

	/**
	 * Replaced with freshly fetched copies by the redistribution watcher and by
	 * `redistributionFinished`.
	 */
	private DeliveryDTO deliveryDTO;

	private IDeliveryInfo deliveryInfo;

	private List<INode> deliveryFiles;

	private boolean containsFiles;

	/**
	 * Last ticket created by `doDownload`; the background download runnable reads it to seed the
	 * progress display.
	 */
	private IDownloadTicket downloadTicket;

	/**
	 * Created in `createBodyContent`; used by `setState` and by the merge, segment and byte event
	 * listeners.
	 */
	private ProgressIndicatorHandler progressIndicatorHandler;

	/**
	 * Loads everything the UI needs eagerly through services, so the panel can only be built for a
	 * delivery that the delivery and share services can find.
	 */
	public DownloadPanel(ClientContextImpl client, String deliveryUid) {
		super(client);
		this.client = client;
		deliveryUuid = deliveryUid;
		// Listeners are registered here, before the body content exists, so they are in place
		// before any download can be started.
		createListeners(client.getPublisher());
		
		// Header, notification panel and footer are switched off; only the body and a success view
		// without close button are built.
		setCreateHeader(false);
		setHeaderLogo(FontAwesome.DOWNLOAD);
		setHeaderText(Messages.LBL_DOWNLOAD_HEADER);
		setCreateBodyMargins(false);
		setCreateNotificationPanel(false);
		setCreateSuccessView(true);
		setSuccessHeading(Messages.LBL_DOWNLOAD_FINISHED_HEADER);
		setSuccessText(Messages.LBL_DOWNLOAD_FINISHED);
		setShowSuccessCloseButton(false);
		setSuccessCloseText(Messages.LBL_CLOSE_CLIENT);
		setCreateFooter(false);
		setFooterInsets(new Insets(0, 20, 10, 0));

		// Services
		downloadService = this.client.getServiceInstance(IDownloadService.class);
		// The HTTP download process is looked up but kept through the general `IDownloadProcess`
		// interface.
		downloadProcess = (IDownloadProcess) this.client.getServiceInstance(IHttpDownloadProcess.class);
		downloadProcess.setEventScope(EVENT_SCOPE);
		downloadProcess.setFileExistsStrategy(new DownloadFileExistsStrategy());
		deliveryService = this.client.getServiceInstance(IDeliveryService.class);

		deliveryDTO = (DeliveryDTO) deliveryService.findDeliveryByUuid(deliveryUuid);
		
		IDeliveryShare deliveryShare = deliveryService.findDeliveryShareByDelivery(deliveryUuid);
		String shareUuid = deliveryShare.getUuid();
		
		IShareService shareService = client.getServiceInstance(IShareService.class);
		// Only shares that can expire by date are checked; any other share is treated as never
		// expired.
		if (shareService.isShareAbleToExpireByDate(shareUuid)) {
			deliveryExpired = shareService.isShareExpiredByDate(shareUuid);
		} else {
			deliveryExpired = false;
		}

		deliveryInfo = deliveryService.createDeliveryInfo(deliveryDTO);
		deliveryFiles = deliveryInfo.getFiles();

		// A null or empty file list counts as no files, which later hides the start button and
		// shows the "no files" overlay instead.
		containsFiles = deliveryFiles != null && !deliveryFiles.isEmpty();
	}
	 
	/**
	 * Chooses which blocking overlay, if any, the user sees first. If SecuPass is required, the
	 * registration dialog is built and shown; otherwise, if redistribution is outstanding, the
	 * panel enters `PENDING_REDISTRIBUTION` and starts polling. In neither case nothing changes
	 * and the state stays as it was. It is also the `registrationListener`, so a click in
	 * `PENDING_SECUPASS_ACTI` runs it again.
	 */
	private void checkRedistribution() {
		if (isSecuPassRequired()) {
			
			// `PENDING_SECUPASS_ACTI` moves the button onto `registrationListener` before
			// `SECUPASS_ACTIVATING` below puts the dialog in front and disables the button.
			setState(State.PENDING_SECUPASS_ACTI);
			registerPanel = new RegisterDialogPanel(client) {

				private static final long serialVersionUID = 1662858428886161907L;

				// Runs when registration completes and re-checks both conditions. If SecuPass is
				// no longer required but redistribution is pending, the panel swaps to the
				// redistribution notice and starts polling. If neither applies, it publishes
				// `ClientEventSecupassActivated`. If SecuPass is still required, nothing happens,
				// and the base success view is never shown.
				@Override
				public void showSuccessView() {
					if (!isSecuPassRequired() && isRedistributionOutstanding()) {
						DownloadPanel.this.setState(State.PENDING_REDISTRIBUTION);
						initiateRedistributionWatcher();
					} else if (!isSecuPassRequired()) {
						DownloadPanel.this.client.getPublisher().publish(new ClientEventSecupassActivated());
					}
				}
				
			};
			// The dialog is put into download-registration mode and cannot be cancelled, so its
			// cancel button is hidden as well.
			registerPanel.getRegisterPanel().setDownloadProcessRegistration(true);
			registerPanel.setAllowCancelDefault(false);
			registerPanel.getInternalCancelButton().setVisible(false);
			registerPanel.setBounds(REGISTER_INITIAL_X, REGISTER_INITIAL_Y, REGISTER_WIDTH, REGISTER_HEIGHT);
			registerPanel.create();
			registerPanel.setBorder(BorderFactory.createLineBorder(new Color(221, 221, 221), 2));
			// Adds the translucent veil on layer 1 and the registration dialog on layer 2, above
			// the body.
			setState(State.SECUPASS_ACTIVATING);
		} else if (isRedistributionOutstanding()) {
			setState(State.PENDING_REDISTRIBUTION);
			initiateRedistributionWatcher();
		}
	}

	/**
	 * Fills the body as a column of grid rows counted by `gridY`: sender, security level with
	 * dates, message, file table, totals, then progress bar and start button sharing the last row.
	 * The whole column lives in `bodyWrapperPanel` on the layered pane's default layer, and
	 * overlays are added later on layers 1 and 2. The method ends with `setState(NEW)`, which
	 * attaches the download listener.
	 */
	@Override
	protected void createBodyContent(JPanel panel) {
		layeredPane = new JLayeredPane();
		bodyWrapperPanel = new JPanel();
		bodyWrapperPanel.setBounds(0, 0, DEFAULT_BODY_WIDTH, DEFAULT_BODY_HEIGHT);
		GridBagLayout layout = new GridBagLayout();
		bodyWrapperPanel.setLayout(layout);
		// The int here is a child index, not a layer, so the body sits on the default layer 0
		// beneath the overlays added later with `Integer` layers 1 and 2.
		layeredPane.add(bodyWrapperPanel, 0);
		GridBagConstraints gbc_component = new GridBagConstraints();
		gbc_component.gridx = 0;
		gbc_component.gridy = 0;
		gbc_component.gridwidth = 1;
		gbc_component.gridheight = 1;
		gbc_component.fill = GridBagConstraints.BOTH;
		gbc_component.weightx = 1.0;
		gbc_component.weighty = 1.0;
		gbc_component.anchor = GridBagConstraints.FIRST_LINE_START;
		panel.add(layeredPane, gbc_component);

		// `JLayeredPane` lays nothing out itself, so this listener sizes the body and recentres
		// the overlays whenever the pane is resized.
		layeredPane.addComponentListener(getLayeredPaneComponentListener());

		int gridY = 0;

		// From
		JTextPane from = new JTextPane();
		from.setEditable(false);
		from.setOpaque(false);

		// Shown as the sender name when the lookup throws a `NullPointerException`.
		String sender = "SubmitBox";
		try {
			sender = deliveryDTO.getSender().getName();
		} catch (NullPointerException expected) {
			log.warn("Sunder has been deleted most likely guest from Submitbox", expected);
		}
		from.setText(Messages.LBL_DELIVERY_FROM + " " + sender);
		from.setName("#ignore");
		Font fromOldFont = from.getFont();
		Font fromFont = new Font(fromOldFont.getName(), Font.PLAIN, 20);
		from.setFont(fromFont);
		StyledDocument doc = from.getStyledDocument();
		SimpleAttributeSet center = new SimpleAttributeSet();
		StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
		// Centres every paragraph; it runs after `setText`, so the range covers the whole text.
		doc.setParagraphAttributes(0, doc.getLength(), center, false);
		
		GridBagConstraints fromCon = new GridBagConstraints();
		fromCon.gridx = 0;
		fromCon.gridy = gridY++;
		fromCon.gridwidth = 2;
		fromCon.gridheight = 1;
		fromCon.fill = GridBagConstraints.HORIZONTAL;
		fromCon.weightx = 1.0;
		fromCon.weighty = 0;
		fromCon.insets = new Insets(20, 20, 20, 20);
		bodyWrapperPanel.add(from, fromCon);

		// Security level icon and advantages
		JLabel levelIcon = new JLabel();
		levelIcon.setOpaque(false);
		JTextPane levelTxt = new JTextPane();
		levelTxt.setEditable(false);
		levelTxt.setOpaque(false);
		levelTxt.setName("#ignore");
		JTextPane levelAdvantages = new JTextPane();
		levelAdvantages.setEditable(false);
		levelAdvantages.setOpaque(false);
		levelAdvantages.setName("#ignore");
		ImageIcon img = null;
		// Maps stored levels to displayed ones: 0 to 1, 10 to 2, 20 to 3 and 30 to 4. Any other
		// value leaves the icon null and both texts empty.
		int securityLevel = deliveryDTO.getSecurityLevel();
		if (securityLevel == 0) {
			img = SwingResourceManager.getIcon(Messages.IMG_SECURITY_LARGE_0);
			levelTxt.setText(Messages.LBL_SECURITY_LEVEL + " 1");
			levelAdvantages.setText(Messages.LBL_SECURITY_LEVEL_1_ADVANTAGES);
		} else if (securityLevel == 10) {
			img = SwingResourceManager.getIcon(Messages.IMG_SECURITY_LARGE_10);
			levelTxt.setText(Messages.LBL_SECURITY_LEVEL + " 2");
			levelAdvantages.setText(Messages.LBL_SECURITY_LEVEL_2_ADVANTAGES);
		} else if (securityLevel == 20) {
			img = SwingResourceManager.getIcon(Messages.IMG_SECURITY_LARGE_20);
			levelTxt.setText(Messages.LBL_SECURITY_LEVEL + " 3");
			levelAdvantages.setText(Messages.LBL_SECURITY_LEVEL_3_ADVANTAGES);
		} else if (securityLevel == 30) {
			img = SwingResourceManager.getIcon(Messages.IMG_SECURITY_LARGE_30);
			levelTxt.setText(Messages.LBL_SECURITY_LEVEL + " 4");
			levelAdvantages.setText(Messages.LBL_SECURITY_LEVEL_4_ADVANTAGES);
		}
		
		levelIcon.setIcon(img);
		Font levelFont = levelTxt.getFont();
		Font currentLevelFont = new Font(levelFont.getName(), Font.BOLD, 14);
		levelTxt.setFont(currentLevelFont);

		Font levelAdvFont = levelAdvantages.getFont();
		Font currentLevelFontAdv = new Font(levelAdvFont.getName(), Font.ITALIC, 12);
		levelAdvantages.setFont(currentLevelFontAdv);

		// Grid of the info row: the icon spans rows 0–1 in column 0, level name and advantages
		// occupy column 1, and created and expiry dates occupy column 2.
		JPanel imagePanel = new JPanel(new GridBagLayout());

		GridBagConstraints levelIconConstraints = new GridBagConstraints();
		levelIconConstraints.gridx = 0;
		levelIconConstraints.gridy = 0;
		levelIconConstraints.gridheight = 2;
		levelIconConstraints.fill = GridBagConstraints.NONE;
		levelIconConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		levelIconConstraints.insets = new Insets(0, 0, 0, 10);
		imagePanel.add(levelIcon, levelIconConstraints);

		// The constraints object is reused, so `gridheight` is reset to 1 for the level text; its
		// anchor and insets carry over from the icon.
		levelIconConstraints.gridx = 1;
		levelIconConstraints.gridy = 0;
		levelIconConstraints.weightx = 1.0;
		levelIconConstraints.gridheight = 1;
		levelIconConstraints.fill = GridBagConstraints.HORIZONTAL;
		levelIconConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		imagePanel.add(levelTxt, levelIconConstraints);

		GridBagConstraints advantageConstraints = new GridBagConstraints();
		advantageConstraints.gridx = 1;
		advantageConstraints.gridy = 1;
		advantageConstraints.weightx = 1.0;
		advantageConstraints.fill = GridBagConstraints.HORIZONTAL;
		advantageConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		imagePanel.add(levelAdvantages, advantageConstraints);
		
		JLabel dateCreated = new JLabel();
				
		// Fetched again here because the constructor kept the share only in a local variable.
		IDeliveryShare deliveryShare = deliveryService.findDeliveryShareByDelivery(deliveryUuid);
		long timeCreated = deliveryShare.getCreatedDate();
		String deliveryCreated = DateTimeUtil.getDateTime(timeCreated);
		dateCreated.setText(deliveryCreated);
		
		GridBagConstraints dateConstraints = new GridBagConstraints();
		dateConstraints.gridx = 2;
		dateConstraints.gridy = 0;
		dateConstraints.gridwidth = 1;
		dateConstraints.gridheight = 1;
		dateConstraints.fill = GridBagConstraints.NONE;
		dateConstraints.weightx = 0;
		dateConstraints.weighty = 0;
		dateConstraints.anchor = GridBagConstraints.EAST;
		imagePanel.add(dateCreated, dateConstraints);
		
		JTextPane dateExpired = new JTextPane();
		dateExpired.setEditable(false);
		dateExpired.setOpaque(false);
		dateExpired.setName("#ignore");
		
		dateConstraints = new GridBagConstraints();
		dateConstraints.gridx = 2;
		dateConstraints.gridy = 1;
		dateConstraints.gridwidth = 1;
		dateConstraints.gridheight = 1;
		dateConstraints.fill = GridBagConstraints.NONE;
		dateConstraints.weightx = 0;
		dateConstraints.weighty = 0;
		dateConstraints.anchor = GridBagConstraints.WEST;
		
		long timeExpired = deliveryShare.getExpirationDate();
		// An expiry equal to the creation time counts as no expiry, and then no expiry cell is
		// added at all.
		if (timeExpired != timeCreated) {
			Date currentDate = new Date();
			long now = currentDate.getTime();
			if (now > timeExpired) {
				Font dateExpiredFont = dateExpired.getFont();
				Font dateFont = new Font(dateExpiredFont.getName(), Font.BOLD, 14);
				dateExpired.setFont(dateFont);
				dateExpired.setForeground(Color.RED);
				dateExpired.setText(Messages.MSG_EXPIRED);
			} else {
				// Days are rounded, not floored. For example, 36 hours left is 129,600,000 /
				// 86,400,000 = 1.5, which shows 2; 11 hours left gives 0.46, which shows 0.
				float difference = (float) (timeExpired - now);
				int daysLeft;
				daysLeft = Math.round(difference / (1000 * 60 * 60 * 24));
				dateExpired.setText(Messages.MSG_EXPIRATION_VALID + " " + daysLeft + " " + Messages.MSG_EXPIRATION_DAYS);
			}
			// The exact expiry date-time is available as a tooltip in both the expired and the
			// remaining-days case.
			String deliveryExpired = DateTimeUtil.getDateTime(timeExpired);
			dateExpired.setToolTipText(deliveryExpired);
			
			imagePanel.add(dateExpired, dateConstraints);
		}
		
		GridBagConstraints levelImgConstraints = new GridBagConstraints();
		levelImgConstraints.gridx = 0;
		levelImgConstraints.gridy = gridY++;
		levelImgConstraints.gridwidth = 2;
		levelImgConstraints.gridheight = 1;
		levelImgConstraints.fill = GridBagConstraints.HORIZONTAL;
		levelImgConstraints.weightx = 1.0;
		levelImgConstraints.weighty = 0;
		levelImgConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		levelImgConstraints.insets = new Insets(0, 20, 0, 20);
		bodyWrapperPanel.add(imagePanel, levelImgConstraints);

		// Message content
		messageContent = new MessageContentPanel((MessageDTO) deliveryDTO.getMessage(), false, client, 20);
		messageContent.setSecurityLevel(deliveryDTO.getSecurityLevel());
		messageContent.createContent();
		messageContent.getInternalSubject().setOpaque(false);
		messageContent.getInternalBody().setOpaque(false);
		
		GridBagConstraints messageContentCon = new GridBagConstraints();
		messageContentCon.gridx = 0;
		messageContentCon.gridy = gridY++;
		messageContentCon.gridwidth = 2;
		messageContentCon.gridheight = 1;
		messageContentCon.fill = GridBagConstraints.BOTH;
		messageContentCon.weightx = 1.0;
		messageContentCon.weighty = 1.0;
		messageContentCon.anchor = GridBagConstraints.FIRST_LINE_START;
		messageContentCon.insets = new Insets(20, 20, 20, 20);
		bodyWrapperPanel.add(messageContent.getMessageContentPanel(), messageContentCon);
		
		// Download table
		fileTableLayeredPane = new JPanel();
		fileTableLayeredPane.setLayout(new GridBagLayout());
		if (containsFiles) {
			// The list is copied into a `HashSet`; with no files an empty set still builds an
			// empty table to sit under the overlay.
			fileTablePanel = new DownloadFileTablePanel(new HashSet<>(deliveryFiles));
		} else {
			fileTablePanel = new DownloadFileTablePanel(new HashSet<>());
		}
		fileTablePanel.createContent();
		fileTable = fileTablePanel.getDownloadFileTablePanel();
		fileTable.setBounds(0, 0, DEFAULT_FILE_TABLE_WIDTH, DEFAULT_FILE_TABLE_HEIGHT);
		
		GridBagConstraints filesTableCons = new GridBagConstraints();
		filesTableCons.gridx = 0;
		filesTableCons.gridy = 0;
		filesTableCons.gridwidth = 2;
		filesTableCons.gridheight = 1;
		filesTableCons.weightx = 1;
		filesTableCons.weighty = 1;
		filesTableCons.fill = GridBagConstraints.BOTH;
		fileTableLayeredPane.add(fileTable, filesTableCons, 0);
		
		JLabel totalFiles = new JLabel();
		if (containsFiles) {
			long totalMessageSize = fileTablePanel.getTotalSize();
			String totalSize = FileUtil.bytesToString(totalMessageSize);
			int amountOfFiles = deliveryFiles.size();
			String totalFileFormat = Messages.LBL_FILE;
			// Singular label for exactly one file, plural for more. For example, three files read
			// as total, 3, `LBL_FILES`, slash, then the formatted size.
			if (amountOfFiles > 1) {
				totalFileFormat = Messages.LBL_FILES; 
			}
			totalFiles.setText(Messages.LBL_TOTAL + " " + amountOfFiles + " " + totalFileFormat + " / " + totalSize);
		} else {
			deliveryWithoutTranslucentPanel = new TranslucentPanel(100);
			deliveryWithoutTranslucentPanel.setBounds(0, 0, DEFAULT_FILE_TABLE_WIDTH, DEFAULT_FILE_TABLE_HEIGHT);
			
			GridBagConstraints translucentCon = new GridBagConstraints();
			translucentCon.gridx = 0;
			translucentCon.gridy = 0;
			translucentCon.gridwidth = 2;
			translucentCon.gridheight = 1;
			translucentCon.weightx = 1;
			translucentCon.weighty = 1;
			translucentCon.fill = GridBagConstraints.BOTH;
			fileTableLayeredPane.add(deliveryWithoutTranslucentPanel, translucentCon, 0);
			
			deliveryWithoutFilesPane = new JTextPane();
			deliveryWithoutFilesPane.setEditable(false);
			deliveryWithoutFilesPane.setOpaque(false);
			deliveryWithoutFilesPane.setLayout(new GridBagLayout());
			deliveryWithoutFilesPane.setForeground(Color.WHITE);
			deliveryWithoutFilesPane.setText(Messages.LBL_CONTAINS_NO_FILES);
			Font deliveryWithoutFilesOriginalFont = deliveryWithoutFilesPane.getFont();
			Font deliveryWithoutFilesFont = new Font(deliveryWithoutFilesOriginalFont.getName(), Font.BOLD, 14);
			deliveryWithoutFilesPane.setFont(deliveryWithoutFilesFont);
			deliveryWithoutFilesPane.setBounds(305, 46, DELIVERY_WITHOUT_FILES_WIDTH, DELIVERY_WITHOUT_FILES_HEIGHT);
			// The empty table is disabled so it cannot be interacted with underneath the "no
			// files" message.
			fileTable.setEnabled(false);
			
			GridBagConstraints downloadTablePanal = new GridBagConstraints();
			downloadTablePanal.gridx = 0;
			downloadTablePanal.gridy = 0;
			downloadTablePanal.gridwidth = 2;
			downloadTablePanal.gridheight = 1;
			fileTableLayeredPane.add(deliveryWithoutFilesPane, downloadTablePanal, 0);			
		}
		
		GridBagConstraints downloadTableConstraints = new GridBagConstraints();
		downloadTableConstraints.gridx = 0;
		downloadTableConstraints.gridy = gridY++;
		downloadTableConstraints.gridwidth = 2;
		downloadTableConstraints.gridheight = 1;
		downloadTableConstraints.fill = GridBagConstraints.BOTH;
		downloadTableConstraints.weightx = 0.6;
		downloadTableConstraints.weighty = 0.6;
		downloadTableConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		downloadTableConstraints.insets = new Insets(0, 20, 0, 20);
		bodyWrapperPanel.add(fileTableLayeredPane, downloadTableConstraints);
		
		// Total size
		JPanel totalSizePanel = new JPanel(new GridBagLayout());
		GridBagConstraints filesLabelConstraints = new GridBagConstraints();
		filesLabelConstraints.gridx = 0;
		filesLabelConstraints.weightx = 1.0;
		filesLabelConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		filesLabelConstraints.fill = GridBagConstraints.NONE;
		
		// Without files the totals row stays an empty panel.
		if (containsFiles) {
			filesLabelConstraints = new GridBagConstraints();
			filesLabelConstraints.gridx = 1;
			filesLabelConstraints.weightx = 1.0;
			filesLabelConstraints.fill = GridBagConstraints.NONE;
			filesLabelConstraints.anchor = GridBagConstraints.NORTHEAST;
			totalSizePanel.add(totalFiles, filesLabelConstraints);
		}
		
		GridBagConstraints totalSizePanelCon = new GridBagConstraints();
		totalSizePanelCon.gridx = 0;
		totalSizePanelCon.gridy = gridY++;
		totalSizePanelCon.gridwidth = 2;
		totalSizePanelCon.gridheight = 1;
		totalSizePanelCon.fill = GridBagConstraints.HORIZONTAL;
		totalSizePanelCon.weightx = 1.0;
		totalSizePanelCon.weighty = 0;
		totalSizePanelCon.insets = new Insets(5, 20, 0, 20);
		totalSizePanelCon.anchor = GridBagConstraints.FIRST_LINE_START;
		bodyWrapperPanel.add(totalSizePanel, totalSizePanelCon);
		
		// Progress indicators
		progressPanel = new ProgressIndicatorPanel();
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		// `gridY` is not incremented because the start button takes column 1 of this same row.
		gridBagConstraints.gridy = gridY;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.0;
		gridBagConstraints.insets = new Insets(5, 10, 5, 5);
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		progressPanel.create();
		bodyWrapperPanel.add(progressPanel, gridBagConstraints);

		progressIndicatorHandler = new ProgressIndicatorHandler(progressPanel);

		// The start button and both listeners exist only for deliveries with files; otherwise
		// these fields stay null.
		if (containsFiles) {
			// Start download
			btnStartDownload = new JButton("");
			btnStartDownload.setEnabled(!deliveryExpired);
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridx = 1;
			constraints.gridy = gridY;
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			constraints.fill = GridBagConstraints.NONE;
			constraints.weightx = 0.0;
			constraints.weighty = 0.0;
			constraints.insets = new Insets(20, 0, 20, 20);
			constraints.anchor = GridBagConstraints.SOUTHEAST;
			bodyWrapperPanel.add(btnStartDownload, constraints);
			btnStartDownload.setToolTipText(Messages.LBL_STARTING_DOWNLOAD);
			// Neither listener is attached here; the `setState(NEW)` at the end of this method
			// attaches `downloadListener`.
			downloadListener = event -> doDownload();
			registrationListener = event -> checkRedistribution();
			btnStartDownload.setMargin(new Insets(2, 20, 2, 20));
			btnStartDownload.setText(Messages.LBL_DOWNLOAD_START);
		}

		// The redistribution notice is built once, here, if redistribution is pending at creation
		// time. Its success action returns to `NEW` and starts the download; its close action only
		// returns to `NEW`.
		if (isRedistributionOutstanding()) {
			translucentPanel = new TranslucentPanel(100);
			// Sized to this whole panel at creation time; `updateLayout` resizes it later.
			translucentPanel.setBounds(0, 0, getWidth(), getHeight());
			redistributionStatusPanel = new RedistributionPendingDialogPanel(client) {

				private static final long serialVersionUID = 4081530675100255936L;

				@Override
				public void successActionButtonCallback() {
					DownloadPanel.this.setState(State.NEW);
					DownloadPanel.this.doDownload();
				}

				@Override
				public void successCloseButtonCallback() {
					DownloadPanel.this.setState(State.NEW);
				}
				
			};
			redistributionStatusPanel.setBounds(REDISTRIBUTION_NOTICE_INITIAL_X, REDISTRIBUTION_NOTICE_INITIAL_Y, REDISTRIBUTION_NOTICE_WIDTH, REDISTRIBUTION_NOTICE_HEIGHT);
			redistributionStatusPanel.create();
			redistributionStatusPanel.setBorder(BorderFactory.createLineBorder(new Color(221, 221, 221), 2));
			// Progress is started on the notice so it shows activity until
			// `redistributionFinished` switches it to its success view.
			redistributionStatusPanel.startProgress();
		}
			
		setBackground(Color.WHITE);
		// Styles are applied after all children exist so they reach every component.
		ComponentStyleManager.getInstance().applyStyles(this);
		setState(State.NEW);
	}

	/**
	 * Registers six listeners. The first is not scope-aware and marks the delivery read once it
	 * has been decrypted. The other five react only in `EVENT_SCOPE` and drive the state and
	 * progress: download finished, decryption started, merge started, segment merged and bytes
	 * received.
	 */
	protected void createListeners(IClientEventPublisher publisher) {
		publisher.registerListener(new IClientEventListener() {

			@SuppressWarnings("unchecked")
			@Override
			public Class<? extends IDefaultClientEvent>[] getEventTypes() {
				return new Class[] {
						ClientEventDeliverySuccessfullyDecrypted.class
				};
			}

			@Override
			public void onEventFired(IDefaultClientEvent event) {
				ClientEventDeliverySuccessfullyDecrypted clientEvent = (ClientEventDeliverySuccessfullyDecrypted) event;
				// Passes the message UUID from the event together with whether this delivery has
				// files.
				deliveryService.markDeliveryRead(clientEvent.getMessageUuid(), containsFiles);
			}
		});
		
		// Captured so the anonymous listener can reach `targetFolder` on the panel.
		final DownloadPanel parent = this;
		publisher.registerListener(new AbstractScopeAwareClientEventListener(EVENT_SCOPE) {

			@SuppressWarnings("unchecked")
			@Override
			public Class<? extends IDefaultClientEvent>[] getEventTypes() {
				return new Class[] {
						ClientEventDownloadFinished.class,
				};
			}

			@Override
			public void onEventFired(IDefaultClientEvent event) {
				setState(State.FINISHED);
				// `targetFolder` is set by `doDownload` before any download starts. Only its last
				// element appears in the text; for example, a folder `/home/u/Downloads` yields
				// `Downloads`.
				Path filename = parent.targetFolder.getFileName();
				setSuccessText(Messages.getMessage(Messages.LBL_DOWNLOAD_FINISHED, filename));
				showSuccessView();
			}

		});

		publisher.registerListener(new AbstractScopeAwareClientEventListener(EVENT_SCOPE) {

			@SuppressWarnings("unchecked")
			@Override
			public Class<? extends IDefaultClientEvent>[] getEventTypes() {
				return new Class[] {
						ClientEventFileDecryptionStarted.class,
				};
			}

			@Override
			public void onEventFired(IDefaultClientEvent event) {
				setState(State.DECRYPTION_PHASE);
			}

		});

		publisher.registerListener(new AbstractScopeAwareClientEventListener(EVENT_SCOPE) {

			@SuppressWarnings("unchecked")
			@Override
			public Class<? extends IDefaultClientEvent>[] getEventTypes() {
				return new Class[] {
						ClientEventMergePhaseStarted.class,
				};
			}

			@Override
			public void onEventFired(IDefaultClientEvent event) {
				// The progress total becomes the number of segments across all deliverables; for
				// example, plans with 3 and 4 segments give 7, and each finished segment adds 1.
				setState(State.MERGE_PHASE);
				ClientEventMergePhaseStarted _event = (ClientEventMergePhaseStarted) event;
				int amountOfSegments = 0;
				for (IDeliverableBuildPlan planPerDeliverable : _event.getDeliveryBuildPlan().getDeliverableBuildPlans()) {
					amountOfSegments += planPerDeliverable.getSegmentBuildPlans().size();
				}
				progressIndicatorHandler.updateProgressTotal(amountOfSegments);
			}

		});

		publisher.registerListener(new AbstractScopeAwareClientEventListener(EVENT_SCOPE) {

			@SuppressWarnings("unchecked")
			@Override
			public Class<? extends IDefaultClientEvent>[] getEventTypes() {
				return new Class[] {
						ClientEventMergeSegmentFinished.class,
				};
			}

			@Override
			public void onEventFired(IDefaultClientEvent event) {
				progressIndicatorHandler.updateProgress(1);
			}

		});

		publisher.registerListener(new AbstractScopeAwareClientEventListener(EVENT_SCOPE) {

			@SuppressWarnings("unchecked")
			@Override
			public Class<? extends IDefaultClientEvent>[] getEventTypes() {
				return new Class[] {
						ClientEventDownloadBytesReceived.class,
				};
			}

			@Override
			public void onEventFired(IDefaultClientEvent event) {
				ClientEventDownloadBytesReceived clientEvent = (ClientEventDownloadBytesReceived) event;
				// During the download phase progress advances by raw bytes, against the planned
				// content length passed to `startProgress`.
				progressIndicatorHandler.updateProgress(clientEvent.getBytesReceived());
			}

		});

	}

	@Override
	public void destroy() {
		// Only logs; this override releases nothing.
		log.debug("Destroying " + getClass().getSimpleName());
	}

	/**
	 * Creates a ticket, resolves a target folder, then runs the transfer on the client's invoker.
	 * A missing disclaimer or an unfinished review shows an error dialog and returns with the
	 * state unchanged. Any other `DownloadException` becomes an `IllegalStateException`. A
	 * cancelled or non-directory folder choice also returns without changing state.
	 */
	protected void doDownload() {

		Assert.notNullOrEmpty(deliveryUuid, "Delivery UUID must not be null!");

		// The local copy shadows the field; both hold the new ticket, and the runnable captures
		// the local one as `current`.
		IDownloadTicket downloadTicket;
		try {
			downloadTicket = downloadService.createDownloadTicketForDelivery(deliveryUuid);
			this.downloadTicket = downloadTicket;
		} catch (DisclaimerNotAcceptedException e) {
			log.debug("Download disclaimer was not accepted", e);
			DialogFactory.errorMessage(Messages.MSG_DISCLAIMER_NOT_ACCEPTED_TITLE, Messages.MSG_DISCLAIMER_NOT_ACCEPTED_MESSAGE);
			return;
		} catch (ReviewNotYetFinishedException e) {
			log.debug("Review was not yet done or failed!", e);
			DialogFactory.errorMessage(Messages.MSG_REVIEW_FAILED_OR_NOT_FINISHED_TITLE, Messages.MSG_REVIEW_FAILED_OR_NOT_FINISHED_MESSAGE);
			return;
		} catch (DownloadException e) {
			throw new IllegalStateException("Error creating Download Ticket", e);
		}
		

		// The folder is asked for only when none is set yet; later downloads reuse the chosen
		// folder.
		if (targetFolder == null) {
			targetFolder = CrossplatformUtil.getFileDownloadFolder(this, null);
			if (targetFolder != null) {
				log.info("Download Delivery with Id {} to TargetFolder {}", deliveryUuid, targetFolder);
				// A chosen path that is not an existing directory is discarded, which then aborts
				// the download below.
				if (!Files.isDirectory(targetFolder)) {
					targetFolder = null;
				}
			}
			
			if (targetFolder == null) {
				log.warn("Target folder to download to not found. Skipping download.");
				return;
			}
		}

		// Set before the background work so the button is disabled and its download listener
		// removed, preventing a second start.
		setState(State.DOWNLOAD_PHASE);
		IDownloadTicket current = downloadTicket;
		IRunnable runnable = () -> {
			
			// Levels 20 and above need the private key to be decrypted first. If that fails, the
			// panel returns to `NEW`, which re-enables the button.
			if (current.getSecurityLevel() >= 20) {
				boolean canBeDone = decryptAndAssignPrivateKeyToClient(client);
				if (!canBeDone) {
					setState(State.NEW);
					return;
				}
			}
			
			// Progress starts at the ticket's committed bytes out of its planned length, so a
			// resumed ticket does not begin at zero.
			progressIndicatorHandler.startProgress(DownloadPanel.this.downloadTicket.getUuid(), ProgressMode.DOWNLOAD, DownloadPanel.this.downloadTicket.getBytesCommitted(),
					DownloadPanel.this.downloadTicket.getPlannedContentLength(), true);
			// Completion and phase changes are reported back through the events handled in
			// `createListeners`, not through a return value.
			downloadProcess.download(current, targetFolder);

			log.info("Downloading delivery [{}] from ticket [{}] having #{} total segments", current.getDeliveryUuid(), current.getUuid(), current.getTotalSegments());

		};
		client.getRunnableInvoker().invoke(runnable);

	}

	/**
	 * Only resize events matter; hide, move and show are ignored.
	 */
	private ComponentListener getLayeredPaneComponentListener() {
		return new ComponentListener() {

			@Override
			public void componentHidden(ComponentEvent e) {
			}

			@Override
			public void componentMoved(ComponentEvent e) {
			}

			@Override
			public void componentResized(ComponentEvent e) {
				Component component = e.getComponent();
				updateLayout(component);
			}

			@Override
			public void componentShown(ComponentEvent e) {
			}

		};
	}

	/**
	 * Polls off the event thread. The current DTO is checked at once; if still pending, the thread
	 * sleeps 30 s, re-fetches and checks again. Each check goes through the overload that also
	 * stores the fetched DTO in the field. `done` runs on the event thread after the loop ends,
	 * including when it ends with an exception, and calls `redistributionFinished` without reading
	 * the result.
	 */
	private void initiateRedistributionWatcher() {
		new SwingWorker<DeliveryDTO, Object>() {

			@Override
			protected DeliveryDTO doInBackground() throws Exception {
				DeliveryDTO temp = deliveryDTO;
				while (isRedistributionOutstanding(temp)) {
					TimeUnit.MILLISECONDS.sleep(REDISTRIBUTION_WATCH_TIMER);
					temp = (DeliveryDTO) deliveryService.findDeliveryByUuid(deliveryUuid);
					log.debug("Delivery " + deliveryUuid + " still waiting for redistribution. Waiting another " + REDISTRIBUTION_WATCH_TIMER + " milliseconds.");
				}
				return temp;
			}

			@Override
			protected void done() {
				redistributionFinished();
			}

		}.execute();
	}
	
	/**
	 * Four phases count as in progress; `SECUPASS_ACTIVATING` also falls to the default and counts
	 * as not in progress.
	 */
	public boolean isInProgress() {
		switch (state) {
		case DOWNLOAD_PHASE:
		case PAUSED:
		case MERGE_PHASE:
		case DECRYPTION_PHASE:
			return true;
		case NEW:
		case FINISHED:
		case PENDING_REDISTRIBUTION:
		case PENDING_SECUPASS_ACTI:
		default:
			return false;
		}
	}
	
	/**
	 * Level 30 and above is pending until the logged-in user has an access descriptor for the
	 * message with a non-empty access key. Level 20 is pending while any `IAccessible` file is not
	 * yet released to the user; other node types are skipped. Levels below 20 are never pending.
	 */
	public boolean isRedistributionOutstanding() {
		if (deliveryDTO.getSecurityLevel() >= 30) {
			IAccessDescriptor descriptor = client.getAccessManager().findAccessDescriptorForLoggedInUser(deliveryDTO.getMessage());
			if (descriptor == null || StringUtils.isEmpty(descriptor.getAccessKey())) {
				log.debug("Redistribution for '{}' is still pending. No access key available yet", deliveryDTO.getUuid());
				return true;
			}
		} else if (deliveryDTO.getSecurityLevel() == 20) {
			for (INode node : deliveryFiles) {
				// Checking the runtime class with `isAssignableFrom` is the same test as
				// `instanceof IAccessible`.
				if (IAccessible.class.isAssignableFrom(node.getClass())) {
					if (!client.getAccessManager().isNodeReleasedForLoggedInUser((IAccessible) node)) {
						log.debug("Redistribution for '{}' is still pending. At least one node is not yet released.", deliveryDTO.getUuid());
						return true;
					}
				}
			}
		}
		log.debug("No redistribution is outstanding for '{}'", deliveryDTO.getUuid());
		return false;
	}
	
	/**
	 * Side effect: the given DTO replaces the field, so later checks and `redistributionFinished`
	 * see the freshest copy.
	 */
	private boolean isRedistributionOutstanding(DeliveryDTO deliveryDTO) {
		this.deliveryDTO = deliveryDTO;
		return isRedistributionOutstanding();
	}
	
	/**
	 * End-to-end accounts never need SecuPass. Otherwise levels above 20 always need it, level 20
	 * only when there are files, and lower levels never.
	 */
	private boolean isSecuPassRequired() {
		if (!UserHelper.isE2EAccount(client.getUser(true))) {
			int securityLevel = deliveryDTO.getSecurityLevel();
			if (securityLevel > 20) {
				return true;
			} else if (securityLevel == 20) {
				return containsFiles;
			}
			return false;
		}
		return false;
	}
	
	@Override
	protected void onAfterContentCreated() {
		super.onAfterContentCreated();

		// Runs after the content exists because it adds overlays to `layeredPane` and changes the
		// button.
		checkRedistribution();
		
		// The automatic start is handed to the runnable invoker rather than called directly, and
		// it is requested whatever state `checkRedistribution` left.
		if (startDownloadOnCreate) {
			IRunnable runnable = () -> {
				doDownload();
			};
			client.getRunnableInvoker().invoke(runnable);
		}
	}
	
	/**
	 * Reloads the delivery, refreshes the shown message from it and switches the notice to its
	 * success view. The notice's buttons then return the panel to `NEW`, optionally starting the
	 * download.
	 */
	private void redistributionFinished() {
		deliveryDTO = (DeliveryDTO) deliveryService.findDeliveryByUuid(deliveryUuid);
		MessageDTO message = (MessageDTO) deliveryDTO.getMessage();
		messageContent.setMessage(message);
		redistributionStatusPanel.showSuccessView();
	}

	public static enum State {
		NEW, PENDING_SECUPASS_ACTI, SECUPASS_ACTIVATING, PENDING_REDISTRIBUTION, DOWNLOAD_PHASE, MERGE_PHASE, DECRYPTION_PHASE, PAUSED, FINISHED;
	}
	
	/**
	 * Stores the state and applies its UI effects. Each case decides the button's enabled flag,
	 * which listener is attached and which overlays are present: layer 1 holds the translucent
	 * veil and layer 2 holds a dialog. Every button access is guarded by `containsFiles` because
	 * the button exists only then.
	 */
	public void setState(State state) {
		this.state = state;
		switch (this.state) {
		// Back to the idle view: the button starts a download again (unless the delivery is
		// expired) and both redistribution overlays are taken off the layered pane. It also follows
		// PENDING_REDISTRIBUTION, which keeps downloadListener, so that is removed first.
		case NEW:
			if (containsFiles) {
				btnStartDownload.setEnabled(!deliveryExpired);
				// Removing a listener that is not attached does nothing, so this sequence leaves
				// exactly one `downloadListener` whatever the previous state was.
				btnStartDownload.removeActionListener(registrationListener);
				btnStartDownload.removeActionListener(downloadListener);
				btnStartDownload.addActionListener(downloadListener);
			}
			
			if (translucentPanel != null) {
				layeredPane.remove(translucentPanel);
			}
			
			if (redistributionStatusPanel != null) {
				layeredPane.remove(redistributionStatusPanel);
			}
			repaint();
			break;
		case PAUSED:
			break;
		case FINISHED:
			// Closes the progress display and enables the button again.
			progressIndicatorHandler.endProgress();
			if (containsFiles) {
				btnStartDownload.setEnabled(true);
			}
			break;
		case DOWNLOAD_PHASE:
			if (containsFiles) {
				// Removing the listener makes extra clicks inert for the whole download; only
				// `NEW` attaches it again.
				btnStartDownload.setEnabled(false);
				btnStartDownload.removeActionListener(downloadListener);
			}
			break;
		case MERGE_PHASE:
			progressIndicatorHandler.setStage(ProgressStage.PROCESSING);
			break;
		case DECRYPTION_PHASE:
			progressIndicatorHandler.setStage(ProgressStage.DECRYPTING);
			break;
		case PENDING_REDISTRIBUTION:
			if (containsFiles) {
				btnStartDownload.setEnabled(false);
			}
			
			// Coming from registration, the veil is already on layer 1, so only the register
			// dialog is removed. Otherwise the veil is added here before the notice goes onto
			// layer 2.
			if (registerPanel != null) {
				layeredPane.remove(registerPanel);
			} else {
				layeredPane.add(translucentPanel, Integer.valueOf(1));
			}
			layeredPane.add(redistributionStatusPanel, Integer.valueOf(2));
			repaint();
			break;
		case PENDING_SECUPASS_ACTI:
			if (containsFiles) {
				// The button stays clickable, but a click now runs `checkRedistribution` to open
				// registration instead of downloading.
				btnStartDownload.setEnabled(true);
				btnStartDownload.removeActionListener(downloadListener);
				btnStartDownload.addActionListener(registrationListener);
			}
			repaint();
			break;
		case SECUPASS_ACTIVATING:
			layeredPane.add(translucentPanel, Integer.valueOf(1));
			layeredPane.add(registerPanel, Integer.valueOf(2));
			
			if (containsFiles) {
				btnStartDownload.setEnabled(false);			
			}
			repaint();
			break;
		default:
			if (containsFiles) {
				btnStartDownload.setEnabled(!deliveryExpired);
			}
			break;			
		}
	}
	
	/**
	 * The body is stretched to the layered pane, the veil to this whole panel, and both dialogs
	 * are centred using integer division. For example, in a 900 by 600 pane, a 400 by 300 dialog
	 * is placed at x = 450 − 200 = 250 and y = 300 − 150 = 150.
	 */
	private void updateLayout(Component component) {
		int width = component.getWidth();
		int height = component.getHeight();
		log.debug("Updating layout for " + getClass().getSimpleName() + " (" + width + "/" + height +")");
		bodyWrapperPanel.setBounds(0, 0, width, height);
		if (translucentPanel != null) {
			// The veil uses this panel's own size, not the resized component's, so it also covers
			// the area outside the layered pane.
			translucentPanel.setBounds(0, 0, getWidth(), getHeight());			
		}


		int xRegisterPanel = width / 2 - REGISTER_WIDTH / 2;
		int yRegisterPanel = height / 2 - REGISTER_HEIGHT / 2;
		if (registerPanel != null) {
			registerPanel.setBounds(xRegisterPanel, yRegisterPanel, REGISTER_WIDTH, REGISTER_HEIGHT);
		}

		int xredistributionStatusPanel = width / 2 - REDISTRIBUTION_NOTICE_WIDTH / 2;
		int yredistributionStatusPanel = height / 2 - REDISTRIBUTION_NOTICE_HEIGHT / 2;
		if (redistributionStatusPanel != null) {
			redistributionStatusPanel.setBounds(xredistributionStatusPanel, yredistributionStatusPanel, REDISTRIBUTION_NOTICE_WIDTH, REDISTRIBUTION_NOTICE_HEIGHT);
		}

	}
	
}
