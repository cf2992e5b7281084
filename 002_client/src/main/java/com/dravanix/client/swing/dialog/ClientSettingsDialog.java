package com.dravanix.client.swing.dialog;

import com.dravanix.client.IClientContext;
import com.dravanix.client.Messages;
import com.dravanix.client.connect.proxy.DefaultProxyResolver;
import com.dravanix.client.connect.proxy.IUserConnectionSettings;
import com.dravanix.client.swing.DRAVANIXClient;
import com.dravanix.client.swing.log.LogSettings;
import com.dravanix.client.swing.panel.ChangePasswordPanel;
import com.dravanix.client.swing.panel.LogSettingsPanel;
import com.dravanix.client.swing.panel.ShareSettingsPanel;
import com.dravanix.client.swing.panel.UserConnectionSettingsPanel;
import com.dravanix.client.swing.panel.dialog.AbstractBaseDialogPanel;
import com.dravanix.client.swing.util.ControlIdUtil;
import com.dravanix.config.manager.IConfigManager;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;

import jiconfont.icons.font_awesome.FontAwesome;

import lombok.extern.log4j.Log4j2;

/**
 * A non-modal settings dialog with tabs for connection, SecuPass change (only when enabled),
 * logging and shares. OK saves all settings tabs together, except when the SecuPass tab is
 * selected.
 */
@Log4j2
public class ClientSettingsDialog extends AbstractBaseDialog
{
  
  private static final long serialVersionUID = -1255206652360363469L;

  /** The main tab panel wrapping all settings sub tab panels */
  private JTabbedPane dialogTabPane;

  /** Panel with all the settings needed to configure the http connection (e.g. proxy, baseURL) */
  private UserConnectionSettingsPanel userConnectionSettingsPanel;

  /** Panel container for the "change password" view */
  private ChangePasswordPanel changePasswordPanel;
  
  /** Panel with all the logging related options */
  private LogSettingsPanel logSettingsPanel;
  
  /** Panel container for "my shares" view */
  private ShareSettingsPanel shareSettingsPanel;

  /** A reference to the creator of the pop-up */
  private DRAVANIXClient caller;

  /** A reference to the configManager of caller */
  private IConfigManager configManager;
  
  private IClientContext client;

  /** A flag to indicate if the current instance of the application was SecuPass-enabled */
  private boolean hasSecupass;

  /**
   * This might be set to some particular tab to show by default. It is set before, that tab is required to be added to the dialog.
   * It might be that, at the time this attribute is set, the dialog is not constructed yet. In that case, it is stores until the 
   * show of the dialog happens and gets there processed.
   */
  private Class<? extends JPanel> initialTab = null;

  /** A flag to indicate if a critical step of changing the SecuPass is currently in progress */
  private boolean passwordChangeInProgress;

  /**
   * Create the dialog.
   */
  public ClientSettingsDialog(DRAVANIXClient caller, IClientContext client, boolean hasSecupass)
  {
    super(caller);

    this.caller = caller;
    this.client = client;
    this.configManager = client.getConfigManager();
    this.hasSecupass = hasSecupass;
    initializeDialog();
  }

  /**
   * Create the dialog
   * 
   */
  public ClientSettingsDialog(IConfigManager configManager)
  {
    // Without a client or caller, hasSecupass stays false, so no SecuPass tab is built and the
    // dialog is centred on screen.
    this.configManager = configManager;
    initializeDialog();
  }

  /**
   * Initializes the dialog
   */
  private void initializeDialog()
  {
    // setup content of dialog
    AbstractBaseDialogPanel dialogPanel = getDialogPanel();
    dialogPanel.setCreateHeader(true);
    dialogPanel.setHeaderLogo(FontAwesome.COGS);
    dialogPanel.setHeaderText( Messages.TOOLTIP_SETTINGS );
    // This overrides the base's modal default. setVisible(true) then returns immediately, and the
    // dialog stays tracked by manageModalState until setVisible(false).
    setModal(false);
    // The 650x600 size is kept. The position is replaced by setLocationRelativeTo on first show.
    setBounds(100, 100, 650, 600);
    // The frame close is handled by the listener added below, which refuses to dispose while a
    // SecuPass change runs.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    addWindowListener(getWindowListener());
  }

  /**
   * Create a listener for changes in the tab selection changes
   */
  private ChangeListener createChangeListener()
  {
    // Switching tabs relabels the buttons and recomputes the OK state for the newly selected tab.
    return event -> {
      updateTabState(dialogTabPane.getSelectedComponent());
      updateActionButton();
    };
  }

  /**
   * Create the panel allowing the user to change the SecuPass
   */
  private ChangePasswordPanel createChangePasswordPanel()
  {
    if (hasSecupass)
    {
      return new ChangePasswordPanel(caller, client)
      {
        /** Default version UID*/
        private static final long serialVersionUID = -5479587221045437499L;

        protected void switchToFinishedState()
        {
          // Only the cancel button is re-enabled. The tabs and the OK button keep the state set
          // when the change started.
          super.switchToFinishedState();
          passwordChangeInProgress = false;
          getBtnCancelButton().setEnabled(true);
        }

        protected void switchToErrorState()
        {
          // A failed change unlocks everything switchToInProgressState locked, so the user can
          // retry, switch tabs or close the dialog.
          super.switchToErrorState();
          passwordChangeInProgress = false;
          for (int i = 0; i < dialogTabPane.getTabCount(); i++)
          {
            dialogTabPane.setEnabledAt(i, true);
          }
          getBtnCancelButton().setEnabled(true);
          getBtnOkButton().setEnabled(true);
        }

        protected void switchToInProgressState()
        {
          super.switchToInProgressState();

          // Blocks window closing until the change finishes. All tabs and both buttons are
          // disabled so that no other action interferes.
          passwordChangeInProgress = true;

          for (int i = 0; i < dialogTabPane.getTabCount(); i++)
          {
            dialogTabPane.setEnabledAt(i, false);
          }
          getBtnCancelButton().setEnabled(false);

          getBtnOkButton().setEnabled(false);

        };
      };
    }
    else
    {
      return null;
    }
  }

  /**
   * Tries to find the tab in the tabbed pane that is of the class provided.
   * 
   * @param targetClass the class of the tab 
   * @param pane where the tabs are searched
   * 
   * @return the tab, if one is found that matches and null otherwise
   */
  private Component findTabOfType(Class targetClass, JTabbedPane pane)
  {
    // Only direct children of the pane are searched. The first instance of targetClass, including
    // subclasses, is returned.
    ArrayList<Component> components = new ArrayList<Component>(Arrays.asList(pane.getComponents()));

    return components.stream().filter(targetClass::isInstance).findFirst().orElse(null);
  }

  @Override
  public void createDialogBody(JPanel panel)
  {
    // setup content of dialog
    dialogTabPane = new JTabbedPane();
    dialogTabPane.setName( ControlIdUtil.createControlID("PanelDialogTab", getClass()));
    dialogTabPane.addChangeListener(createChangeListener());

    // maintain user connection settings
    IUserConnectionSettings userSettings = DefaultProxyResolver.loadUserConnectionConfiguration(configManager);
    userConnectionSettingsPanel = new UserConnectionSettingsPanel(this,userSettings,false);
    userConnectionSettingsPanel.setName( ControlIdUtil.createControlID("PanelUserConnectionSettings", this) );
    userConnectionSettingsPanel.createContent();
    dialogTabPane.addTab(Messages.LBL_USERCONNECTION_SETTINGS, userConnectionSettingsPanel);

    // add tab for changing the secupass
    if (hasSecupass)
    {
      // createChangePasswordPanel() returns null only when hasSecupass is false, which this branch
      // excludes.
      changePasswordPanel = createChangePasswordPanel();
      if (changePasswordPanel == null)
      {
        log.error("Could not create tab for changing the SecuPass.");
      }
      else
      {
        changePasswordPanel.create();
        dialogTabPane.addTab(Messages.LBL_SECUPASS_KEY_CHANGE, changePasswordPanel);
      }
    }
    
    // Maintain logging and logging level settings
    logSettingsPanel = new LogSettingsPanel(LogSettings.getLogSettings(configManager));
    logSettingsPanel.setName( ControlIdUtil.createControlID("PanelLogLevel", this) );
    logSettingsPanel.create();
    dialogTabPane.addTab(Messages.LBL_LOGGING, logSettingsPanel);
    
    // Maintain sync settings
    this.shareSettingsPanel = new ShareSettingsPanel(this.configManager);
    this.shareSettingsPanel.setName(ControlIdUtil.createControlID("PanelSyncPath", this));
    this.shareSettingsPanel.create();
    dialogTabPane.addTab(Messages.LBL_SHARE_SETTINGS, shareSettingsPanel);

    // update text of action button
    getBtnOkButton().setText(Messages.LBL_SAVE);
    getBtnOkButton().setToolTipText(Messages.LBL_SAVE);
    
    // update text of cancel button
    getBtnCancelButton().setText(Messages.LBL_CANCEL);

    // add main panel to enclosing dialog contentpane
    GridBagConstraints gridConstraints = new GridBagConstraints();
    gridConstraints.gridx = 0;
    gridConstraints.gridy = 0;
    gridConstraints.gridwidth = 1;
    gridConstraints.gridheight = 1;
    gridConstraints.fill = GridBagConstraints.BOTH;
    gridConstraints.weightx = 1.;
    gridConstraints.weighty = 1.;
    gridConstraints.insets = new Insets(0, 0, 0, 0);
    gridConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
    panel.add(dialogTabPane, gridConstraints);
    
    // A tab requested before the pane existed is selected now, after all tabs have been added.
    if (initialTab != null)
    {
      setActiveTab(initialTab);
    }
  }

  /**
   * Gets a WindowListener () for current panel
   * 
   * @return The WindowListener ()
   */
  private WindowListener getWindowListener()
  {
    return new WindowListener()
    {
      @Override
      public void windowActivated(WindowEvent event)
      {
      }

      @Override
      public void windowClosed(WindowEvent event)
      {
      }

      @Override
      public void windowClosing(WindowEvent event)
      {
       // The close is ignored while a SecuPass change is in progress. The base listener still
       // marks the dialog as canceled.
       if (!passwordChangeInProgress) dispose();
      }

      @Override
      public void windowDeactivated(WindowEvent event)
      {
      }

      @Override
      public void windowDeiconified(WindowEvent event)
      {
      }

      @Override
      public void windowIconified(WindowEvent event)
      {
      }

      @Override
      public void windowOpened(WindowEvent event)
      {
      }
    };
  }

  @Override
  public boolean onOKClicked()
  {
    // On the SecuPass tab, OK starts the change inside the panel and returns false, so the dialog
    // stays open.
    if (dialogTabPane.getSelectedComponent() instanceof ChangePasswordPanel)
    {
      ActionEvent event = new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"ok");
      changePasswordPanel.actionPerformed(event);
    }
    else
    {
      // Otherwise every settings tab is saved, whichever one is selected, and the dialog closes.
      // Connection settings are written only when the panel reports them ready. An invalid proxy
      // port or timeout shows the panel's message and keeps the dialog open; canceled keeps its value.
      // A sync folder that cannot be created also keeps the dialog open.
      if (!userConnectionSettingsPanel.validateInput()) return false;
      if (userConnectionSettingsPanel.readyToSave())
      {
        DefaultProxyResolver.writeUserConnectionConfiguration(userConnectionSettingsPanel.getUserConnectionSettings(), configManager);
      }
      logSettingsPanel.bindFromWidgets(configManager);
      return shareSettingsPanel.updateShareSettings(configManager);
    }
    return false;
  }

  /**
   * Sets the active tab panel of the dialog based on a class to find. If the tab cannot be found,
   * no changes are applied to the currently selected.
   *
   * @param tabClass class representing the tab to find
   */
  public void setActiveTab(Class<? extends JPanel> tabClass)
  {
    // A null class selects the first tab, if any tabs exist.
    if (tabClass == null)
    {
      if (dialogTabPane != null && dialogTabPane.getTabCount() > 0)
      {
        dialogTabPane.setSelectedIndex(0);
      }
      return;
    }

    if (dialogTabPane == null)
    {
      // when the tab pane is not created yet, try to find the tab when this is the case
      this.initialTab = tabClass;
      return;
    }

    Component selectedTab = findTabOfType(tabClass, dialogTabPane);
    if (selectedTab != null)
    {
      dialogTabPane.setSelectedComponent(selectedTab);
      updateTabState(selectedTab);
    }
  }

  /**
   * Update state of the ok button for the selected tab. If the user connection setting tab is selected, underlying method
   * of that tab is executed
   */
  public void updateActionButton()
  {
    // This requires dialogTabPane from createDialogBody(). On the logging and share tabs, the OK
    // button keeps whatever state the previous tab left.
    if (dialogTabPane.getSelectedComponent() instanceof UserConnectionSettingsPanel && userConnectionSettingsPanel != null)
    {
      userConnectionSettingsPanel.updateOKButton();
    }
    else if (dialogTabPane.getSelectedComponent() instanceof ChangePasswordPanel && changePasswordPanel != null)
    {
      getBtnOkButton().setEnabled(true);
    }
  }

  /**
   * Updates the state of the dialog to fit the selected tab. This may change the labels of the ok and / or cancel button.
   */
  private void updateTabState(Component selectedTab)
  {

    // These labels must match the branch in onOKClicked(): the SecuPass tab runs the change, and
    // every other tab saves.
    if (selectedTab instanceof ChangePasswordPanel)
    {
      getBtnOkButton().setText(Messages.LBL_SECUPASS_KEY_CHANGE_BUTTON);
      getBtnCancelButton().setText(Messages.LBL_CLOSE);
    }
    else
    {
      getBtnOkButton().setText(Messages.LBL_SAVE);
      getBtnCancelButton().setText(Messages.LBL_CANCEL);
    }

  }
}
