package com.dravanix.client.swing.dialog;

import com.dravanix.client.swing.panel.dialog.AbstractBaseDialogPanel;
import com.dravanix.client.swing.style.ComponentStyleManager;
import com.dravanix.client.swing.util.ControlIdUtil;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Abstract class for generic implementations of a JDialog inside the client. Handles the modal state of openend dialogs,
 * draws a footer showing actions like "ok" and "cancel" and hides the icon of the dialog unless requested otherwise.
 *
 */
public abstract class AbstractBaseDialog extends JDialog
{
  private static final long serialVersionUID = 6934207207766269163L;

  /** Indicates if <code>createContent</code> was called - prevents recreating of dialog content when doing setVisible(true) */
  private boolean contentCreated;
 
  /** If <code>BtnOkButton</code> was pressed */
  private boolean okClicked;

  /** Title text to use for this dialog instead of the default title text provided by JDialog itself */
  private String titleText;

  /** If the dialog was canceled or closed by the user */
  private boolean canceled;

  /** Reference to calling component (used to position dialog correctly on screen) */
  private Component caller;

  /** Indicates if the icon of the dialog should be shown */
  private boolean showDialogIcon;

  /** Panel enclosing the whole dialog in a JDialog */
  private AbstractBaseDialogPanel dialogPanel;

  /** Indicates the primary modal JDialog that is openend */
  private static JDialog primaryOpenModalDialog = null;
  
  /** Default Constructor */
  public AbstractBaseDialog()
  {
    // No caller is stored, so setVisible later calls setLocationRelativeTo(null), which centres
    // the dialog on the screen.
    super();
    initDialog(null);
  }

  /**
   * Constructor for modal dialog
   * 
   * @param caller Reference to calling component - must not be <code>null</code>!
   */
  public AbstractBaseDialog(Component caller)
  {
    // The dialog is owned by the window that contains caller, and it is positioned relative to
    // caller when first shown.
    super(SwingUtilities.getWindowAncestor(caller));
    initDialog(caller);
  }

  /**
   * Only one JDialog can run in modal mode at any time. To prevent interfering these dialog, both 
   * parameters are needed in order to track, if a dialog is opened or closed.
   * 
   * @param open true, if <code>ModalDialog</code> was opened, otherwise false
   * @param dialog The open or closed dialog
   */
  public static void manageModalState(boolean open, JDialog dialog)
  {
    // Only a dialog opened while none is tracked becomes primary. A dialog opened on top of it is
    // not tracked. The primary only loses always-on-top, so the newer dialog can appear above it.
    if (open)
    {
      // if there is a dialog open, it should not be on top anymore
      if (primaryOpenModalDialog != null)
      {
        primaryOpenModalDialog.setAlwaysOnTop(false);
      }

      // otherwise, the new dialog is the primary open modal dialog
      else
      {
        primaryOpenModalDialog = dialog;
      }
      return;
    }

    // if it was closed, but there was no open dialog
    if (primaryOpenModalDialog == null) 
    { 
      return;
    }

    // if it was closed and it is the open dialog, there is no dialog open anymore
    if (primaryOpenModalDialog == dialog)
    {
      primaryOpenModalDialog = null;
    }

    // if it was closed and another dialog was open, the open dialog should be on top again
    else
    {
      // Closing any untracked dialog puts the primary back on top, even if other untracked dialogs
      // are still open.
      primaryOpenModalDialog.setAlwaysOnTop(true);
    }
  }
  
  /** Callback that is called when the OK-Button was clicked. Closes the dialog if onOKClicked() succeeds */
  private void actionCallback()
  {
    // This is set before validation and reset if onOKClicked() rejects the input and the
    // dialog remains open.
    okClicked = true;
    if (onOKClicked())
    {
      dispose();
    }
    else
    {
      okClicked = false;
    }
  }

  /** Method which can be called before any content of the dialog is created */
  public void beforeContentCreated()
  {
    // to be overwritten when required
  }

  /** Callback that is called when the CANCEL-Button was clicked. Calls the onCancelClicked() handler and closes the dialog*/
  private void cancelCallback()
  {
    // Both flags are set before onCancelClicked() runs, so the handler can read them.
    okClicked = false;
    canceled = true;
    onCancelClicked();
    dispose();
  }

  /**
   * This method forces creation of the content, if the dialog should be shown and <code>createContent</code> was not called before
   * 
   * @return true, if the dialog should be shown, otherwise false
   */
  private boolean createContentInternal()
  {
    // Returning false leaves contentCreated false, so the next setVisible(true) asks
    // shouldCreateBody() again.
    if (!shouldCreateBody())
    {
      return false;
    }
    // Closing through the window frame counts as a cancel and leaves okClicked untouched. The
    // listener is added once, because this method succeeds only once per dialog.
    addWindowListener(new WindowListener()
    {
      
      @Override
      public void windowOpened(WindowEvent arg0)
      {
        
      }
      
      @Override
      public void windowIconified(WindowEvent arg0)
      {
        
      }
      
      @Override
      public void windowDeiconified(WindowEvent arg0)
      {
        
      }
      
      @Override
      public void windowDeactivated(WindowEvent arg0)
      {
        
      }
      
      @Override
      public void windowClosing(WindowEvent arg0)
      {
        canceled = true;
      }
      
      @Override
      public void windowClosed(WindowEvent arg0)
      {
      }
      
      @Override
      public void windowActivated(WindowEvent arg0)
      {
      }
    });
    // The panel builds its body, including createDialogBody(), before it is added to the dialog.
    getDialogPanel().create();
    
    // The title is applied only here, so a setTitleText() call after the first show does not
    // change the shown title.
    setTitle(titleText);
    add(getDialogPanel());
    if (!showDialogIcon)
    {
      // A new 1x1 ARGB image is fully transparent, so it replaces the window icon with an
      // invisible one.
      setIconImage(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB_PRE));
    }
    return true;
  }

  /**
   * Creates the content of the dialog, is called before the dialog is shown
   * 
   * @param panel JPanel to add content to
   */
  public abstract void createDialogBody(javax.swing.JPanel panel);

  public JPanel getBottomSpacer()
  {
    return getDialogPanel().getInternalBottomSpacer();
  }

  /**
   * Returns reference to BTN_Cancel button
   * 
   * @return JButton Reference to Cancel button
   */
  public JButton getBtnCancelButton()
  {
    return getDialogPanel().getInternalCancelButton();
  }

  /**
   * Returns reference to BTN_OK button
   * 
   * @return JButton Reference to OK button
   */
  public JButton getBtnOkButton()
  {
    return getDialogPanel().getInternalActionButton();
  }

  /**
   * Returns the dialogPanel.
   * 
   * @return AbstractBaseDialogPanel The dialogPanel.
   */
  public AbstractBaseDialogPanel getDialogPanel()
  {
    return dialogPanel;
  }

  /**
   * Returns a KeyListener that can be used to react on the pressed enter key
   * 
   * @return KeyListener to add to an component
   */
  public KeyListener getKeyListener()
  {
    return getDialogPanel().getInternalKeyListener();
  }

  /**
   * Initializes this AbstractBaseDialog instance
   * 
   * @param caller Reference to calling component
   */
  private void initDialog(Component caller)
  {
    this.caller = caller;
    showDialogIcon = false;
    // Subclass constructors run after this and may override these defaults.
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    setAlwaysOnTop(true);
    setModal(true);

    // create dialog panel
    dialogPanel = new AbstractBaseDialogPanel()
    {
      private static final long serialVersionUID = 3180636243990844337L;

      @Override
      public void actionCallback()
      {
        AbstractBaseDialog.this.actionCallback();
      }

      @Override
      public void cancelCallback()
      {
        AbstractBaseDialog.this.cancelCallback();
      }

      @Override
      public void createDialogBody(JPanel panel)
      {
        AbstractBaseDialog.this.createDialogBody(panel);
        AbstractBaseDialog.this.setName(ControlIdUtil.createControlID("PanelBody", getClass()));
      }

      @Override
      public void successCloseButtonCallback()
      {
        AbstractBaseDialog.this.successCloseButtonCallback();
      }

      @Override
      public void updateActionButton()
      {
        AbstractBaseDialog.this.updateActionButton();
      }
    };
    // Leaves 15 pixels of space above the footer that holds the buttons.
    dialogPanel.setFooterPanelInsets(new Insets(15, 0, 0, 0));
  }

  /**
   * @return the canceled
   */
  public boolean isCanceled()
  {
    return canceled;
  }
  
  /** Returns if the OK-Button was clicked; always false while the content was not created */
  public boolean isOkClicked()
  {
    return contentCreated ? okClicked : false;
  }

  /**
   * @return the showDialogIcon
   */
  public boolean isShowDialogIcon()
  {
    return showDialogIcon;
  }

  /**
   * @param showDialogIcon the showDialogIcon to set
   */
  public void setShowDialogIcon(boolean showDialogIcon)
  {
    this.showDialogIcon = showDialogIcon;
  }

  /**
   * Callback method: Is called when the CANCEL Button was clicked
   */
  public void onCancelClicked()
  {
    // to be overwritten when required
  }

  /**
   * Called after the content of the dialog was created. Applies the styles and updates the action button.
   */
  public void onContentCreated()
  {
    // Styles are applied after the body exists so that they reach all its components.
    // updateActionButton() then sets the initial OK state.
    ComponentStyleManager.getInstance().applyStyles(this);
    updateActionButton();
  }

  /**
   * Called, when OK-Button was pressed. Checks for correct values by calling <code>validateInput()</code>
   * 
   * @see AbstractBaseDialog#validateInput()
   * @return true, if input was successfully validated, otherwise false
   */
  public boolean onOKClicked()
  {
    // Rejects OK while the button is disabled, even if OK was triggered some other way than a
    // click.
    if (!getBtnOkButton().isEnabled())
    {
      return false;
    }
    if (validateInput())
    {
      // canceled is cleared only on successful validation, so a later valid OK overrides an
      // earlier window close.
      canceled = false;
      return true;
    }
    return false;
  }

  /**
   * Resets all shown errors
   * 
   * @see #showError(Component, String)
   */
  protected void resetErrors()
  {
    getDialogPanel().resetErrors();
  }
 
  /**
   * Set visibility of footer panel
   * 
   * @param showFooterPanel true, if the footer should be shown, otherwise false
   */
  public void setShowFooterPanel(boolean showFooterPanel)
  {
    getDialogPanel().setShowFooterPanel(showFooterPanel);
  }

  /**
   * Sets the dialog title. The title is assigned to the dialog when its content is created.
   * 
   * @param titleText The titleText to set.
   */
  public void setTitleText(String titleText)
  {
    this.titleText = titleText;
  }

  /**
   * Sets this dialog visible to the user. The content is created the first time the dialog is shown.
   * 
   * @param visible true, if dialog should be shown, otherwise false
   */
  @Override
  public void setVisible(boolean visible)
  {
    // Content is built only on the first successful show. If shouldCreateBody() declines, nothing
    // is shown and the modal state is left untouched.
    if (visible) 
    {
      if (!contentCreated)
      {
        beforeContentCreated();
        contentCreated = createContentInternal();
        if (contentCreated)
        {
          onContentCreated();
          // set location only when the content was added to the dialog
          setLocationRelativeTo(caller);
        }
        else
        {
          return;
        }
      }
    }
    // This is registered before showing, because for a modal dialog super.setVisible(true) blocks
    // until the dialog is hidden.
    manageModalState(visible, this);
    super.setVisible(visible);
    if (isModal())
    {
      // Once super.setVisible returns for a modal dialog, the dialog is hidden again, so its modal
      // state is released here.
      manageModalState(false, this);
    }
  }

  /**
   * Returns if the dialog should be created at all. This method will be called during the call of
   * setVisible(true). It might be that the implementation of the dialog decided not to show the dialog
   * under certain circumstances in the beforeContentCreated() method, so this could be used to cancel the 
   * whole process of showing the dialog.
   * 
   * @return true, if the dialog should be shown, otherwise false
   */
  public boolean shouldCreateBody()
  {
    return true;
  }
  
  /**
   * Shows an error at <code>component</code> with the given message.
   * 
   * @param component component where the error should be shown
   * @param errorLabel message to show
   */
  protected void showError(Component component, String errorLabel)
  {
    getDialogPanel().showError(component, errorLabel);
  }

  protected void successCloseButtonCallback()
  {
  }

  /**
   * Maybe update shown action button state (especially setEnabled(boolean)) to fit the current
   * state of the input data. This is called automatically when the dialog is shown and every time the user does something inside
   * the dialog that causes any input data to change.
   */
  public void updateActionButton()
  {
    // to be overwritten
  };

  /**
   * Gives the implementing class an opportunity to do some checks per data entered in the dialog
   * 
   * @return true, if the input-check was successful, otherwise false
   */
  public boolean validateInput()
  {
    return true;
  }
}
