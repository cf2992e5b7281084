/*
 * Looks up login and download disclaimer texts by language string or Locale, and their hashes for
 * a user or the default. It also checks whether a user accepted a disclaimer of a given type and
 * hash.
 */
package com.dravanix.service;

import com.dravanix.model.IDisclaimerAcceptedDescriptor;
import com.dravanix.model.IUser;

import java.util.Locale;

public interface IDisclaimerService extends IService {

    String findLoginDisclaimer(String language);

    String findDownloadDisclaimer(String language);

    String findDownloadDisclaimerByDefaultLocale();

    String findLoginDisclaimerByLocale(Locale locale);

    String findDownloadDisclaimerByLocale(Locale locale);

    String findLoginDisclaimerHashForUser(IUser user);

    String findDownloadDisclaimerHashForUser(IUser user);

    String findDefaultDownloadDisclaimerHash();

    /**
     * Takes both an IUser and a username string alongside the type and hash.
     */
    boolean hasUserAcceptedDisclaimer(IUser user, String username, IDisclaimerAcceptedDescriptor.DisclaimerType disclaimerType, String disclaimerHash);

}
