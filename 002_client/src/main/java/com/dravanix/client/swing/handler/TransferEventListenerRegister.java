/*
 * Routes transfer progress events from a client event publisher to one shared
 * TransferEventHandler, so the Swing layer can react to uploads, downloads, decryption and merge
 * phases. The register is built around a handler, and registerListeners then adds 22 anonymous
 * listeners, 13 for uploads and 9 for downloads, decryption and merging. Each listener declares
 * exactly one event class and forwards that event, cast to its concrete type, to a single handler
 * method. All but the upload-finished listener extend the scope-aware base and are created with
 * ShareUI.EVENT_SCOPE; that one extends the plain listener base with no scope argument. The
 * handler field is read only when an event fires, never during registration.
 */
package com.dravanix.client.swing.handler;

import com.dravanix.client.event.AbstractClientEventListener;
import com.dravanix.client.event.AbstractScopeAwareClientEventListener;
import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.IDefaultClientEvent;
import com.dravanix.client.event.impl.ClientEventDownloadBytesReceived;
import com.dravanix.client.event.impl.ClientEventDownloadCancel;
import com.dravanix.client.event.impl.ClientEventDownloadFileStarted;
import com.dravanix.client.event.impl.ClientEventDownloadFinished;
import com.dravanix.client.event.impl.ClientEventDownloadRetried;
import com.dravanix.client.event.impl.ClientEventDownloadStarted;
import com.dravanix.client.event.impl.ClientEventFileDecryptionStarted;
import com.dravanix.client.event.impl.ClientEventMergePhaseStarted;
import com.dravanix.client.event.impl.ClientEventMergeSegmentFinished;
import com.dravanix.client.event.impl.ClientEventUploadAcknowledged;
import com.dravanix.client.event.impl.ClientEventUploadBytesSent;
import com.dravanix.client.event.impl.ClientEventUploadCancel;
import com.dravanix.client.event.impl.ClientEventUploadCancelFinished;
import com.dravanix.client.event.impl.ClientEventUploadFileLoaded;
import com.dravanix.client.event.impl.ClientEventUploadFileRegistered;
import com.dravanix.client.event.impl.ClientEventUploadFileStarted;
import com.dravanix.client.event.impl.ClientEventUploadFinished;
import com.dravanix.client.event.impl.ClientEventUploadPaused;
import com.dravanix.client.event.impl.ClientEventUploadResumeAllowed;
import com.dravanix.client.event.impl.ClientEventUploadRetried;
import com.dravanix.client.event.impl.ClientEventUploadStarted;
import com.dravanix.client.event.impl.ClientEventUploadStarting;
import com.dravanix.client.swing.share.ShareUI;

/**
 * Registers listeners to handle events.
 */

public class TransferEventListenerRegister{

    /**
     * {@link TransferEventHandler} instance with actual implementation.
     */
    private TransferEventHandler transferEventHandler;

    /**
     * The handler is stored as given and shared by every listener that registerListeners later
     * creates; a null handler is not rejected here and would only show up as a
     * NullPointerException when the first event fires.
     */
    public TransferEventListenerRegister(final TransferEventHandler transferEventHandler){
        this.transferEventHandler = transferEventHandler;
    }

    /**
     * Each call builds 22 new listener objects and hands each one to the publisher's
     * registerListener, uploads first and downloads second. Each listener names its one event
     * class through getEventTypes, so supporting a new event means adding another block here
     * together with a matching handler method.
     */
    public void registerListeners(final IClientEventPublisher clientEventPublisher){
        // Upload
        clientEventPublisher.registerListener(new AbstractScopeAwareClientEventListener(ShareUI.EVENT_SCOPE){
            // Java cannot create a generic array such as Class<? extends IDefaultClientEvent>[],
            // so a raw Class array is returned and the unchecked conversion warning is suppressed;
            // every listener below repeats this pattern.
            @SuppressWarnings("unchecked")
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes(){
                return new Class[]{ClientEventUploadAcknowledged.class};
            }
            
            // The downcast assumes the publisher passes only events of the class listed in
            // getEventTypes; any other type reaching this method would throw ClassCastException
            // before the handler is called. Every listener here relies on the same pairing, so the
            // class in getEventTypes and the cast type must be changed together.
            @Override
            public void onEventFired(IDefaultClientEvent event){
                // The qualified this reaches the enclosing register's field from inside the
                // anonymous class, so the handler is read at the moment the event fires rather
                // than captured when the listener is created.
                TransferEventListenerRegister.this.transferEventHandler.handleUploadAcknowledged((ClientEventUploadAcknowledged) event);
            }
        });

        clientEventPublisher.registerListener(new AbstractScopeAwareClientEventListener(ShareUI.EVENT_SCOPE){
            @SuppressWarnings("unchecked")
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes(){
                return new Class[]{ClientEventUploadStarted.class};
            }
            
            @Override
            public void onEventFired(IDefaultClientEvent event){
                TransferEventListenerRegister.this.transferEventHandler.handleUploadStarted((ClientEventUploadStarted) event);
            }
        });
        
        // ClientEventUploadStarting and ClientEventUploadStarted are distinct classes with
        // separate handler methods; each listener forwards only its own type.
        clientEventPublisher.registerListener(new AbstractScopeAwareClientEventListener(ShareUI.EVENT_SCOPE){
            @SuppressWarnings("unchecked")
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes(){
                return new Class[]{ClientEventUploadStarting.class};
            }
            
            @Override
            public void onEventFired(IDefaultClientEvent event){
                TransferEventListenerRegister.this.transferEventHandler.handleUploadStarting((ClientEventUploadStarting) event);
            }
        });
        
        clientEventPublisher.registerListener(new AbstractScopeAwareClientEventListener(ShareUI.EVENT_SCOPE){
            @SuppressWarnings("unchecked")
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes(){
                return new Class[]{ClientEventUploadFileStarted.class};
            }
            
            @Override
            public void onEventFired(IDefaultClientEvent event){
                TransferEventListenerRegister.this.transferEventHandler.handleFileUploadStarted((ClientEventUploadFileStarted) event);
            }
        });
        
        // Unlike its siblings, this listener extends AbstractClientEventListener and is not given
        // ShareUI.EVENT_SCOPE, so whatever scope handling the scope-aware base applies does not
        // apply to upload-finished events.
        clientEventPublisher.registerListener(new AbstractClientEventListener(){
            @SuppressWarnings("unchecked")
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes(){
                return new Class[]{ClientEventUploadFinished.class};
            }
            
            @Override
            public void onEventFired(IDefaultClientEvent event){
                TransferEventListenerRegister.this.transferEventHandler.handleUploadFinished((ClientEventUploadFinished) event);
            }
        });
        
        clientEventPublisher.registerListener(new AbstractScopeAwareClientEventListener(ShareUI.EVENT_SCOPE){
            @SuppressWarnings("unchecked")
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes(){
                return new Class[]{ClientEventUploadRetried.class};
            }
            
            @Override
            public void onEventFired(IDefaultClientEvent event){
                TransferEventListenerRegister.this.transferEventHandler.handleUploadRetried((ClientEventUploadRetried) event);
            }
        });
        
        clientEventPublisher.registerListener(new AbstractScopeAwareClientEventListener(ShareUI.EVENT_SCOPE){
            @SuppressWarnings("unchecked")
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes(){
                return new Class[]{ClientEventUploadCancel.class};
            }
            
            @Override
            public void onEventFired(IDefaultClientEvent event){
                TransferEventListenerRegister.this.transferEventHandler.handleUploadCancelled((ClientEventUploadCancel) event);
            }
        });
        
        // Cancel and cancel-finished are separate event classes: handleUploadCancelled runs for
        // ClientEventUploadCancel and handleUploadCancelFinished runs for
        // ClientEventUploadCancelFinished.
        clientEventPublisher.registerListener(new AbstractScopeAwareClientEventListener(ShareUI.EVENT_SCOPE){
            @SuppressWarnings("unchecked")
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes(){
                return new Class[]{ClientEventUploadCancelFinished.class};
            }
            
            @Override
            public void onEventFired(IDefaultClientEvent event){
                TransferEventListenerRegister.this.transferEventHandler.handleUploadCancelFinished((ClientEventUploadCancelFinished) event);
            }
        });
        
        clientEventPublisher.registerListener(new AbstractScopeAwareClientEventListener(ShareUI.EVENT_SCOPE){
            @SuppressWarnings("unchecked")
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes(){
                return new Class[]{ClientEventUploadFileRegistered.class};
            }
            
            @Override
            public void onEventFired(IDefaultClientEvent event){
                // A ClientEventUploadFileRegistered event is forwarded to
                // handleUploadRegisterFile; the handler name does not mirror the event name, so
                // trace this path by the event class.
                TransferEventListenerRegister.this.transferEventHandler.handleUploadRegisterFile((ClientEventUploadFileRegistered) event);
            }
        });
        
        clientEventPublisher.registerListener(new AbstractScopeAwareClientEventListener(ShareUI.EVENT_SCOPE){
            @SuppressWarnings("unchecked")
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes(){
                return new Class[]{ClientEventUploadBytesSent.class};
            }
            
            @Override
            public void onEventFired(IDefaultClientEvent event){
                TransferEventListenerRegister.this.transferEventHandler.handleUploadBytesSent((ClientEventUploadBytesSent) event);
            }
        });
        
        clientEventPublisher.registerListener(new AbstractScopeAwareClientEventListener(ShareUI.EVENT_SCOPE){
            @SuppressWarnings("unchecked")
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes(){
                return new Class[]{ClientEventUploadFileLoaded.class};
            }
            
            @Override
            public void onEventFired(IDefaultClientEvent event){
                TransferEventListenerRegister.this.transferEventHandler.handleUploadFileLoaded((ClientEventUploadFileLoaded) event);
            }
        });
        
        clientEventPublisher.registerListener(new AbstractScopeAwareClientEventListener(ShareUI.EVENT_SCOPE){
            @SuppressWarnings("unchecked")
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes(){
                return new Class[]{ClientEventUploadPaused.class};
            }
            
            @Override
            public void onEventFired(IDefaultClientEvent event){
                // Pausing and permission to resume arrive as two separate event classes, each with
                // its own handler method.
                TransferEventListenerRegister.this.transferEventHandler.handleUploadPaused((ClientEventUploadPaused) event);
            }
        });
        
        clientEventPublisher.registerListener(new AbstractScopeAwareClientEventListener(ShareUI.EVENT_SCOPE){
            @SuppressWarnings("unchecked")
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes(){
                return new Class[]{ClientEventUploadResumeAllowed.class};
            }
            
            @Override
            public void onEventFired(IDefaultClientEvent event){
                TransferEventListenerRegister.this.transferEventHandler.handleUploadResumeAllowed((ClientEventUploadResumeAllowed) event);
            }
        });
        
        // Downloads
        clientEventPublisher.registerListener(new AbstractScopeAwareClientEventListener(ShareUI.EVENT_SCOPE){
            // The download-side listeners start here; all nine use the scope-aware base with
            // ShareUI.EVENT_SCOPE.
            @SuppressWarnings("unchecked")
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes(){
                return new Class[]{ClientEventDownloadStarted.class};
            }
            
            @Override
            public void onEventFired(IDefaultClientEvent event){
                TransferEventListenerRegister.this.transferEventHandler.handleDownloadStarted((ClientEventDownloadStarted) event);
            }
        });
        
        clientEventPublisher.registerListener(new AbstractScopeAwareClientEventListener(ShareUI.EVENT_SCOPE){
            @SuppressWarnings("unchecked")
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes(){
                return new Class[]{ClientEventDownloadFileStarted.class};
            }
            
            @Override
            public void onEventFired(IDefaultClientEvent event){
                TransferEventListenerRegister.this.transferEventHandler.handleDownloadFileStarted((ClientEventDownloadFileStarted) event);
            }
        });
        
        clientEventPublisher.registerListener(new AbstractScopeAwareClientEventListener(ShareUI.EVENT_SCOPE){
            @SuppressWarnings("unchecked")
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes(){
                return new Class[]{ClientEventDownloadFinished.class};
            }
            
            @Override
            public void onEventFired(IDefaultClientEvent event){
                TransferEventListenerRegister.this.transferEventHandler.handleDownloadFinished((ClientEventDownloadFinished) event);
            }
        });
        
        clientEventPublisher.registerListener(new AbstractScopeAwareClientEventListener(ShareUI.EVENT_SCOPE){
            @SuppressWarnings("unchecked")
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes(){
                return new Class[]{ClientEventDownloadBytesReceived.class};
            }
            
            @Override
            public void onEventFired(IDefaultClientEvent event){
                // A ClientEventDownloadBytesReceived event is forwarded to
                // handleDownloadBytesSent; the handler name differs from the event name, so search
                // by the event class when following this path.
                TransferEventListenerRegister.this.transferEventHandler.handleDownloadBytesSent((ClientEventDownloadBytesReceived) event);
            }
        });
        
        clientEventPublisher.registerListener(new AbstractScopeAwareClientEventListener(ShareUI.EVENT_SCOPE){
            @SuppressWarnings("unchecked")
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes(){
                return new Class[]{ClientEventDownloadRetried.class};
            }
            
            @Override
            public void onEventFired(IDefaultClientEvent event){
                TransferEventListenerRegister.this.transferEventHandler.handleDownloadRetried((ClientEventDownloadRetried) event);
            }
        });

        clientEventPublisher.registerListener(new AbstractScopeAwareClientEventListener(ShareUI.EVENT_SCOPE){
            @SuppressWarnings("unchecked")
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes(){
                return new Class[]{ClientEventDownloadCancel.class};
            }
            
            @Override
            public void onEventFired(IDefaultClientEvent event){
                TransferEventListenerRegister.this.transferEventHandler.handleDownloadCancelled((ClientEventDownloadCancel) event);
            }
        });
        
        clientEventPublisher.registerListener(new AbstractScopeAwareClientEventListener(ShareUI.EVENT_SCOPE){
            @SuppressWarnings("unchecked")
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes(){
                return new Class[]{ClientEventFileDecryptionStarted.class};
            }
            
            @Override
            public void onEventFired(IDefaultClientEvent event){
                // Decryption-start events are registered in the download group and go to
                // handleDownloadFileDecryptionStarted.
                TransferEventListenerRegister.this.transferEventHandler.handleDownloadFileDecryptionStarted((ClientEventFileDecryptionStarted) event);
            }
        });

        clientEventPublisher.registerListener(new AbstractScopeAwareClientEventListener(ShareUI.EVENT_SCOPE){
            @SuppressWarnings("unchecked")
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes(){
                return new Class[]{ClientEventMergePhaseStarted.class};
            }
            
            @Override
            public void onEventFired(IDefaultClientEvent event){
                // Merge-phase start and each finished merge segment are separate event types, each
                // with its own listener and handler method.
                TransferEventListenerRegister.this.transferEventHandler.handleMergeStarted((ClientEventMergePhaseStarted) event);
            }
        });
        clientEventPublisher.registerListener(new AbstractScopeAwareClientEventListener(ShareUI.EVENT_SCOPE){
            @SuppressWarnings("unchecked")
            @Override
            public Class<? extends IDefaultClientEvent>[] getEventTypes(){
                return new Class[]{ClientEventMergeSegmentFinished.class};
            }
            
            @Override
            public void onEventFired(IDefaultClientEvent event){
                // The handler runs once per ClientEventMergeSegmentFinished delivered, so a merge
                // that finishes several segments produces one call for each of them.
                TransferEventListenerRegister.this.transferEventHandler.handleMergeSegmentFinished((ClientEventMergeSegmentFinished) event);
            }
        });

    }
}
