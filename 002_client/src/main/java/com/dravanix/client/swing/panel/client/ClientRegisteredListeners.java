/*
 * Wires client events to the owner window and its tab builder. Most init methods register an
 * anonymous listener with the publisher from the owner's client context. Each listener names the
 * one event class it handles and reacts by switching or replacing tabs, adding or removing
 * notifications, refreshing panels or toggling the blocking loading bar.
 * initRedistributionListener instead starts a background SwingWorker that periodically checks
 * whether a redistribution tab must be added. Panels are reached through owner.getBuilder(), so
 * these listeners act on the panels that ClientContentPanelBuilder last stored.
 */
package com.dravanix.client.swing.panel.client;

import com.dravanix.client.event.AbstractClientEventListener;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.IDefaultClientEvent;
import com.dravanix.client.event.impl.ClientEventActivateTab;
import com.dravanix.client.event.impl.ClientEventAddNotification;
import com.dravanix.client.event.impl.ClientEventCreateShareTransfer;
import com.dravanix.client.event.impl.ClientEventRemoveNotification;
import com.dravanix.client.event.impl.ClientEventSecuPassKeyChanged;
import com.dravanix.client.event.impl.ClientEventSecupassActivated;
import com.dravanix.client.event.impl.ClientEventTrafficFinished;
import com.dravanix.client.event.impl.ClientEventTrafficStarted;
import com.dravanix.client.swing.DRAVANIXClient;
import com.dravanix.client.swing.panel.DownloadPanel;
import com.dravanix.client.swing.redistribution.RedistributionHandler;
import com.dravanix.client.swing.util.ControlIdUtil;
import com.dravanix.model.INode;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import lombok.extern.log4j.Log4j2;

@Log4j2
public class ClientRegisteredListeners {
    /**
     * 300000 ms is five minutes between redistribution checks.
     */
    private static final int REDISTRIBUTION_WATCH_TIMER_MS = 300000;
    private DRAVANIXClient owner;

    public ClientRegisteredListeners( DRAVANIXClient owner )
    {
        this.owner = owner;
    }

    /**
     * The publisher is read on each call, so the owner's client context must be set before any
     * init method runs.
     */
    private IClientEventPublisher getPublisher() {
        return owner.getClientContext().getPublisher();
    }

    public void initActivateTabListener() {
        getPublisher().registerListener( new AbstractClientEventListener() {
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] {ClientEventActivateTab.class};
            }

            @Override
            public void onEventFired( IDefaultClientEvent event ) {
                // The cast relies on this listener receiving only the event type named in
                // getEventTypes.
                ClientEventActivateTab tab_event = (ClientEventActivateTab) event;
                int tabId = tab_event.getTabId();
                owner.getTabbedPanel().setActiveTab(tabId);
            }
        } );

    }

    public void initAddNotificationListener() {
        getPublisher().registerListener( new AbstractClientEventListener() {
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] {ClientEventAddNotification.class};
            }

            @Override
            public void onEventFired( IDefaultClientEvent event ) {
                ClientEventAddNotification notification_event = (ClientEventAddNotification) event;
                JPanel notification = notification_event.getNotificationPanel();
                // Inside the anonymous listener, getClass() is the listener's own class, not
                // ClientRegisteredListeners, so the control ID is derived from that class.
                notification.setName( ControlIdUtil.createControlID( "Panel", getClass() ) );
                owner.addNotification( notification );
            }
        } );
    }

    public void initRedistributionListener() {
        RedistributionHandler handler = owner.getRedistributionHandler();
        log.info("Initializing redistribution handler with redistribution required: '{}'", handler.isRedistributionRequired());

        // active is read by the loop and is never reassigned in this method.
        boolean active = true;
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                while(active) {
                    try {
                        // The sleep comes first, so the first check happens five minutes after
                        // start. An interrupt is logged, and the loop goes straight on to the
                        // check.
                        TimeUnit.MILLISECONDS.sleep(REDISTRIBUTION_WATCH_TIMER_MS);
                    } catch (InterruptedException e) {
                        log.error("Error putting the RedistributionListenerThread to sleep.", e);
                    }
                    // invokeAndWait runs the check on the Swing event thread and blocks the worker
                    // until it finishes. Its checked exceptions leave doInBackground, and
                    // SwingWorker then ends the task.
                    SwingUtilities.invokeAndWait(() -> {
                        ClientContentPanelBuilder builder = owner.getBuilder();
                        // A tab is added only while the builder holds no redistribution panel and
                        // the handler reports that redistribution is required. The return only
                        // ends this one check.
                        if(builder.getRedistributionPanel() == null) {
                            if(!handler.isRedistributionRequired()) {
                                return;
                            }
                            owner.addContent(builder.createRedistributionTab());
                        }
                    });
                }
                return null;
            }

            @Override
            protected void done() {
                super.done();
            }
        }.execute();
    }

    public void initRemoveNotificationListener() {
        getPublisher().registerListener( new AbstractClientEventListener() {
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] {ClientEventRemoveNotification.class};
            }

            @Override
            public void onEventFired( IDefaultClientEvent event ) {
                ClientEventRemoveNotification notification_event = (ClientEventRemoveNotification) event;
                JPanel notification = notification_event.getNotificationPanel();
                owner.removeNotification( notification );
            }
        } );
    }

    public void initSecuPassChangeListener() {
        getPublisher().registerListener( new AbstractClientEventListener() {
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] {ClientEventSecuPassKeyChanged.class};
            }

            @Override
            public void onEventFired( IDefaultClientEvent event ) {
                // A changed key rebuilds all tabs through the owner.
                owner.reinitTabs();
            }
        } );
    }

    public void initSecupassListener() {
        getPublisher().registerListener( new AbstractClientEventListener() {
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] {ClientEventSecupassActivated.class};
            }

            @Override
            public void onEventFired( IDefaultClientEvent event ) {

                // The owner's flag makes this refresh run only the first time the event arrives.
                // The flag is set at the end, after the panels are refreshed.
                if ( !owner.isSecupassActivated() ) {
                    ClientContentPanelBuilder builder = owner.getBuilder();
                    //Force refresh of panels
                    if (builder.getSharePanel() != null) {
                        builder.getSharePanel().checkUserState();
                    }
                    if (builder.getDownloadPanel() != null) {
                        // An outstanding redistribution puts the download panel into the pending
                        // state, and otherwise it restarts at NEW.
                        if (builder.getDownloadPanel().isRedistributionOutstanding()) {
                            builder.getDownloadPanel().setState(DownloadPanel.State.PENDING_REDISTRIBUTION);
                        } else {
                            builder.getDownloadPanel().setState(DownloadPanel.State.NEW);
                        }
                    }

                    owner.setSecupassActivated(true);
                }
            }
        } );
    }

    public void initShareTransferListener() {
        getPublisher().registerListener(new AbstractClientEventListener() {
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[]{ClientEventCreateShareTransfer.class};
            }

            @Override
            public void onEventFired( IDefaultClientEvent event ){
                ClientEventCreateShareTransfer createEvent = (ClientEventCreateShareTransfer) event;
                ClientContentPanelBuilder builder = owner.getBuilder();
                List<INode> nodesToDeliver = createEvent.getNodesToDeliver();

                boolean recipientCompletionLookupServerSide = createEvent.isRecipientCompletionLookupServerSide();
                boolean allowCustomExpirationPeriod = createEvent.isAllowCustomExpirationPeriod();
                int maxExpirationPeriodDays = createEvent.getMaxExpirationPeriodDays();
                int minExpirationPeriodDays = createEvent.getMinExpirationPeriodDays();
                // These values are passed to createShareTransferTab in its min-then-max order.
                int initialSecurityLevel = createEvent.getInitialSecurityLevel();
                //Remove current content of Upload-Panel
                owner.getTabbedPanel().removeTab( ClientContentPanelBuilder.TAB_UPLOAD);
                //Remove also existing share transfer panel
                owner.getTabbedPanel().removeTab( ClientContentPanelBuilder.TAB_SHARE_TRANSFER);

                // The upload tab and any earlier share transfer tab are removed first, so only one
                // share transfer tab exists. The new tab is then activated.
                owner.addContent(builder.createShareTransferTab(nodesToDeliver, recipientCompletionLookupServerSide, allowCustomExpirationPeriod, minExpirationPeriodDays, maxExpirationPeriodDays, initialSecurityLevel));
                owner.getTabbedPanel().setActiveTab(ClientContentPanelBuilder.TAB_SHARE_TRANSFER);

            }
        } );
    }

    /**
     * Registers two listeners: traffic start shows the blocking loading bar, and traffic finish
     * hides it.
     */
    public void initTrafficEventListener() {
        getPublisher().registerListener( new AbstractClientEventListener() {
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] {ClientEventTrafficStarted.class};
            }

            @Override
            public void onEventFired( IDefaultClientEvent event ) {
                owner.showBlockingLoadingBar( true );
            }
        } );

        getPublisher().registerListener( new AbstractClientEventListener() {
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes() {
                return new Class[] {ClientEventTrafficFinished.class};
            }

            @Override
            public void onEventFired( IDefaultClientEvent event ) {
                owner.showBlockingLoadingBar( false );
            }
        } );
    }
}
