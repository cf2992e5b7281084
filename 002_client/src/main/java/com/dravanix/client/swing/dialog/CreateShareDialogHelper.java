package com.dravanix.client.swing.dialog;

import com.dravanix.client.Messages;
import com.dravanix.client.event.IClientEventListener;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.IDefaultClientEvent;
import com.dravanix.client.event.impl.ClientEventRefreshViews;
import com.dravanix.client.event.impl.ClientEventSelectTargetNodeNodeSelected;
import com.dravanix.client.event.impl.ClientEventViewsRefreshed;
import com.dravanix.client.swing.dialog.generic.MessageDialogType;
import com.dravanix.client.swing.share.InputDialogModel;
import com.dravanix.client.swing.share.ShareUI;
import com.dravanix.exception.LicensedNumberOfSharesExceededException;
import com.dravanix.exception.ShareNameAlreadyExistsException;
import com.dravanix.exception.ShareNameIsReservedException;
import com.dravanix.exception.ShareNameNotAllowedException;
import com.dravanix.model.IShare;

import javax.swing.SwingWorker;

import org.apache.commons.lang3.StringUtils;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Helper class to show a dialog and create a new share with a given name.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class CreateShareDialogHelper
{
  /**
   * Shows the dialog to create a new share, retrieving a new name from the user
   */
  public static void showCreateShareDialog(ShareUI ui)
  {
    final IClientEventPublisher publisher = ui.getClient().getPublisher();

    InputDialogModel dialogModel = new InputDialogModel();
    dialogModel.setLabel( Messages.LBL_SHARE_NAME );
    dialogModel.setHeader( Messages.LBL_SHARE_ENTER_NAME );
    dialogModel.setOkButton( Messages.LBL_SHARE_CREATE_BUTTON );
    dialogModel.setCancelButton( Messages.LBL_SHARE_CANCEL_BUTTON );

    InputDialog dialog = new ValidateShareCreateInputDialog(dialogModel, ui, 255)
    {
      /**
       * Default version UID
       */
      private static final long serialVersionUID = 7049170257594597280L;

      // Always returns false, so the base never disposes the dialog. It closes only when a target
      // node is selected after the share has been created.
      @Override
      public boolean onOKClicked()
      {
        if (super.onOKClicked())
        {
          if (StringUtils.isNotEmpty(getInput()))
          {
            // The service call runs off the event thread. The progress bar is shown before the
            // worker starts.
            SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>()
            {
              @Override
              protected Object doInBackground() throws Exception
              {
                try
                {
                  final IShare share = ui.getService().createShare( getInput() );
                  // Cleared only after createShare succeeds. A rejected name stays in the field.
                  setInput("");
                  // Both listeners are registered before the refresh is published, so the events
                  // that follow that refresh reach them.
                  publisher.registerListener(new IClientEventListener()
                  {
                    @Override
                    public Class<? extends IDefaultClientEvent>[] getEventTypes()
                    {
                      return new Class[] { ClientEventSelectTargetNodeNodeSelected.class };
                    }

                    /**
                     * Closes the dialog once a target node was selected.
                     * 
                     * @param event the event that caused this notification - ignored
                     */
                    @Override
                    public void onEventFired(IDefaultClientEvent event)
                    {
                      dispose();
                      publisher.unregisterListener(this);
                    }
                  });
                  publisher.registerListener(new IClientEventListener()
                  {
                    @Override
                    public Class<? extends IDefaultClientEvent>[] getEventTypes()
                    {
                      return new Class[] { ClientEventViewsRefreshed.class };
                    }

                    /**
                     * Selects the newly created share once the views were refreshed
                     * 
                     * @param event the event that caused this notification - ignored
                     */
                    @Override
                    public void onEventFired(IDefaultClientEvent event)
                    {
                      // The refresh has finished by now, so the new share can be found and
                      // selected.
                      ui.selectNode(share.getUuid());
                      publisher.unregisterListener(this);
                    }
                  });
                  publisher.publish( new ClientEventRefreshViews(ShareUI.EVENT_SCOPE, false) );
                }
                catch (ShareNameAlreadyExistsException | ShareNameNotAllowedException | ShareNameIsReservedException
                    | LicensedNumberOfSharesExceededException e)
                {
                  // The service can still reject the name if conditions changed after
                  // validateInput(). The error is reported and the dialog stays open with the name
                  // field shown again.
                  ui.getExceptionHandler().handleException(e);
                  switchToInput();
                }
                catch (Exception e)
                {
                  // Any other failure is reported and the dialog is closed.
                  ui.getExceptionHandler().handleException(e);
                  dispose();
                }
                return null;
              }
            };
            switchToProgressBar();
            worker.execute();
          }
          else
          {
            // An empty name shows a warning only when the dialog was not cancelled.
            if (!isCanceled())
            {
              DisplayMessagesDialog.showMessage( Messages.MSG_SHARE_NAME_EMPTY_HEADER, Messages.MSG_SHARE_NAME_EMPTY,
                  MessageDialogType.WARNING);
            }
          }
        }
        return false;
      }

      @Override
      public boolean validateInput()
      {
        // The name is read before super.validateInput(). Checks run in order: existing or loaded,
        // reserved, then license limit. The first match shows its warning and rejects the name.
        String shareName = getText();
        if (super.validateInput())
        {
          if ( ui.getService().isShareLoaded(shareName) || ui.getService().isShareExists( shareName ) )
          {
            DisplayMessagesDialog.showMessage( Messages.MSG_SHARE_NAME_ALREADY_EXISTS_HEADER,
                Messages.MSG_SHARE_NAME_ALREADY_EXISTS, MessageDialogType.WARNING);
            return false;
          }
          // if the share name is reserved do not create a share
          else if (ui.getService().isShareNameReserved(shareName))
          {
            DisplayMessagesDialog.showMessage( Messages.MSG_SHARE_NAME_IS_RESERVED_HEADER, 
                                               String.format( Messages.MSG_SHARE_NAME_IS_RESERVED, shareName ), 
                                               MessageDialogType.WARNING);
            return false;
          }
          // if the licensed amount of shares is reached do not create a share
          else if (ui.getService().isLicensedAmountOfSharesReached())
          {
            DisplayMessagesDialog.showMessage( Messages.MSG_AMOUNT_OF_SHARES_EXCEEDS_LICENSE_HEADER, 
                                               String.format( Messages.MSG_AMOUNT_OF_SHARES_EXCEEDS_LICENSE, shareName ), 
                                               MessageDialogType.WARNING);
            return false;
          }
          return true;
        }
        return false;
      }
    };
    dialog.setBounds( 100, 100, 500, 218 );
    dialog.buildDialog();
  }
}
