/*
 * Grants recipients access to pending encrypted deliveries and pending end-to-end share
 * memberships through the encryption composite, one item at a time. The two item collections are
 * fetched lazily from the delivery and share services and cached for the handler's lifetime.
 * redistribute runs deliveries first and touches memberships only when every delivery succeeded. A
 * failing item is logged, shown in an exception dialog and skipped, so the rest still run but the
 * method returns false. Progress is reported only when the two-argument constructor supplied a
 * progress handler.
 */
package com.dravanix.client.swing.redistribution;

import com.dravanix.client.IClientContext;
import com.dravanix.client.swing.dialog.ExceptionDialog;
import com.dravanix.client.swing.panel.AbstractPanel;
import com.dravanix.client.swing.progress.ProgressIndicatorHandler;
import com.dravanix.model.IDelivery;
import com.dravanix.model.IShareMember;
import com.dravanix.model.IShareMembership;
import com.dravanix.service.IDeliveryService;
import com.dravanix.service.IEncryptionService;
import com.dravanix.service.IShareService;
import com.dravanix.service.encryption.IEncryptionComposite;

import java.util.List;
import java.util.Set;

import lombok.extern.log4j.Log4j2;

@Log4j2
public class RedistributionHandler extends AbstractPanel {

	private static final long serialVersionUID = 8926021414054769126L;
	
	/**
	 * Null when the one-argument constructor is used; every call on it below is guarded by
	 * showProgress.
	 */
	private ProgressIndicatorHandler progressHandler;
	
	private IClientContext client;
	
	/**
	 * Set only by the constructors: true when a progress handler was given, false otherwise.
	 */
	private boolean showProgress;
	
	/**
	 * Filled on first use and reused by later calls without querying the service again.
	 */
	private Set<IDelivery> redistributableDeliveries;
	
	private List<IShareMembership> redistributableShareMemberships;
	
	public RedistributionHandler( IClientContext client, ProgressIndicatorHandler progressHandler ) {
		this.client = client;
		this.progressHandler = progressHandler;
		this.showProgress = true;
	}
	
	/**
	 * Method is useful to just perform redistribution without any progress information
	 * 
	 * @param client
	 */
	public RedistributionHandler( IClientContext client ) {
		this.client = client;
		this.showProgress = false;
	}
	
	/**
	 * Builds no components, so the handler has no visible content of its own.
	 */
	@Override
	protected void createContent() {
		// nothing to do here
	}

	@Override
	public void destroy() {
		// nothing to do here
	}

	private Set<IDelivery> getRedistributableDeliveries() {
		// A null answer from the service is not cached, so it leads to a fresh query on the next
		// call.
		if ( this.redistributableDeliveries == null ) {
			IDeliveryService deliveryService = client.getServiceInstance( IDeliveryService.class );

			this.redistributableDeliveries = deliveryService.findRedistributablePendingEncryptedDeliveries();
		}
		
		return this.redistributableDeliveries;
	}
	
	private List<IShareMembership> getRedistributableMemberships() {
		if ( this.redistributableShareMemberships == null ) {
			IShareService shareService = client.getServiceInstance( IShareService.class );
			
			this.redistributableShareMemberships = shareService.findRedistributablePendingE2EShareMemberships();
		}
		
		return this.redistributableShareMemberships;
	}
	
	/**
	 * Any exception from the service lookup or the query is logged and reported as false, so
	 * callers cannot tell an error apart from nothing pending.
	 */
	public boolean isRedistributionRequired() {
		try {
			IEncryptionService encryptionService = client.getServiceInstance( IEncryptionService.class );
			
			boolean redistributionRequired = encryptionService.hasLoggedInUserPendingReleasableAccessDescriptors();
			
			if ( redistributionRequired ) {
				log.info( "Redistribution required for at least one pending access descriptor" );
			}
			
			return redistributionRequired;
		} catch ( Exception e ) {
			log.error( "Can not evaluate if redistribution is required", e );
		}
		
		return false;
	}
	
	/**
	 * Method performs a redistribution of every pending asset
	 * 
	 * @return true if entire redistribution succeeded
	 */
	public boolean redistribute() {
		// Example: if one of three deliveries fails, this is false, memberships are never queried
		// or granted, and the method returns false; both phases must succeed for true.
		boolean deliveriesSucceeded = redistributeDeliveries();
		
		// share memberships are only processed if all deliveries succeeded
		boolean sharesSucceeded = deliveriesSucceeded && redistributeShareMemberships();
		
		return deliveriesSucceeded && sharesSucceeded;
	}
	
	public boolean redistributeDeliveries() {
		final Set<IDelivery> deliveries = getRedistributableDeliveries();
		return redistributeDeliveries( deliveries );
	}
	
	/**
	 * Works on any given set, not only the cached pending one.
	 */
	public boolean redistributeDeliveries( final Set<IDelivery> deliveries ) {
		boolean success = true;
		
		try {
			int totalItems = deliveries.size();
			
			log.info( "Redistributing #{} deliveries", totalItems );
			
			if ( showProgress ) {
				// The total is set to this call's item count, so when redistribute runs both
				// phases the memberships phase sets it again to its own count; updateProgress is
				// then called with 1 once per successful item only.
				this.progressHandler.updateProgressTotal( totalItems );
			}
			
			if ( totalItems > 0 ) {
				// The composite is looked up only when there is work, so an empty set returns true
				// without it.
				IEncryptionComposite encryptionComposite = client.getServiceInstance( IEncryptionComposite.class );
				
				for ( IDelivery delivery : deliveries ) {
					try {
						encryptionComposite.grantAccessToDelivery( delivery );
						if ( showProgress ) {
							this.progressHandler.updateProgress( 1 );
						}
					} catch ( Throwable t ) {
						// continue processing other items
						success = false;
						
						// Catching Throwable per item lets the loop continue; each failure raises
						// its own dialog, so five failed deliveries show five dialogs.
						log.error( "Failed to grant access to delivery [{}] to recipient [{} - {}]", delivery.getUuid(), delivery.getRecipient().getName(), delivery.getRecipient().getAddress(), t );
						
						ExceptionDialog.showExceptionDialog( t, client );
					}
				}
			}
		} catch ( Throwable t ) {
			// Reached when the set itself cannot be used, such as a null set failing at size(), or
			// when the composite lookup throws.
			success = false;
			
			log.error( "Exception occurred during redistribution of deliveries", t );
			
			ExceptionDialog.showExceptionDialog( t, client );
		}
		
		return success;
	}
	
	public boolean redistributeShareMemberships() {
		final List<IShareMembership> shareMemberships = getRedistributableMemberships();
		return redistributeShareMemberships( shareMemberships );
	}
	
	/**
	 * Same flow as the deliveries variant, but the per-item handler catches only Exception, so an
	 * Error thrown while granting ends the loop in the outer handler and the remaining memberships
	 * are skipped.
	 */
	public boolean redistributeShareMemberships( final List<IShareMembership> shareMemberships ) {
		boolean success = true;
		
		try {
			int totalItems = shareMemberships.size();
			
			log.info( "Redistributing #{} memberships", totalItems );
			
			if ( showProgress ) {
				this.progressHandler.updateProgressTotal( totalItems );
			}
			
			if ( totalItems > 0 ) {
				IEncryptionComposite encryptionComposite = client.getServiceInstance( IEncryptionComposite.class );
				
				for ( IShareMembership shareMembership : shareMemberships ) {
					try {
						encryptionComposite.grantAccessToShareMembership( shareMembership );
						if ( showProgress ) {
							this.progressHandler.updateProgress( 1 );
						}
					} catch ( Exception e ) {
						// continue processing other items
						success = false;
						
						// The member is read only on failure, to name it in the log.
						IShareMember member = shareMembership.getShareMember();
						
						log.error( "Failed to grant access to share membership [{}] of share member [{} - {}]", shareMembership.getUuid(), member.getName(), member.getAddress(), e );
						
						ExceptionDialog.showExceptionDialog( e, client );
					}
				}
			}
		} catch ( Throwable t ) {
			success = false;
			
			log.error( "Exception occurred", t );
			
			ExceptionDialog.showExceptionDialog( t, client );
		}
		
		return success;
	}
	
}
