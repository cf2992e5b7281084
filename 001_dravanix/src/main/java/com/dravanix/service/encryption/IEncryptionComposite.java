/*
 * Declares the SecuPass and access-granting operations that the composite implementation provides.
 * The enable methods load the user's private key into the client context, the grant methods rely
 * on it being there, and the validate method only tests a SecuPass.
 */
package com.dravanix.service.encryption;

import com.dravanix.model.IDelivery;
import com.dravanix.model.IFolder;
import com.dravanix.model.IRecipient;
import com.dravanix.model.IShare;
import com.dravanix.model.IShareMembership;
import com.dravanix.service.composite.IServiceComposite;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Granting goes through the private key set by the enable methods, so callers enable a SecuPass
 * before granting.
 */
public interface IEncryptionComposite extends IServiceComposite {

    void enableSecuPass(String secuPass) throws Exception;

    void enableSecuPassAndUpdateSecuPassIfRequired(String secuPass) throws Exception;

    void grantAccessToDeliveries(Set<IDelivery> deliveries);

    void grantAccessToDeliveriesOfShare(String shareUuid);

    void grantAccessToDelivery(IDelivery delivery);

    void grantAccessToFolder(IFolder folder, Collection<IRecipient> recipients);

    void grantAccessToShareMembership(IShareMembership shareShareMembership);

    void grantAccessToShareMemberships(IShare share, List<IShareMembership> shareShareMembership);

    boolean validateSecuPassKeyForLoggedInUser(String secuPass);
}
