package com.dravanix.service;

import com.dravanix.license.License;
import com.dravanix.license.LicenseException;

import java.io.Serializable;

/**
 * switchLicense is the only method here with a checked exception (LicenseException). Config values
 * must implement Serializable, which saveConfigValue enforces at compile time. updateSuperUser
 * creates the account or updates it, so repeating a call does not add a second super user.
 */
public interface IWizardService extends IService {

    /**
     * Change the base url to the given value.
     *
     * @param baseUrl Value to change the base url to
     */
    void changeBaseUrl(String baseUrl);

    /**
     * Complete the initial wizard and set the finished configuration flag.
     */
    void finalizeWizard();

    /**
     * Get information about the licensed accounts, storage space, ...
     *
     * @return License instance
     */
    License getLicense();

    /**
     * Check whether the system version matches the license version.
     *
     * @return true if match, false otherwise
     */
    boolean isLicenseCompatible();

    /**
     * Let the user check if the wizard is finished.
     *
     * @return True if completely initialized, false otherwise
     */
    boolean isWizardFinished();

    /**
     * Save a config value to the instance.
     *
     * @param key   Key to save the value under
     * @param value Value to save
     */
    void saveConfigValue(String key, Serializable value);

    /**
     * Set the license on the system.
     *
     * @param signedLicenseFile each byte of a signed license file
     * @param force used to ignore windows + java limitation check
     * @throws LicenseException possible errors like not valid and incompatible license. depends on check
     */
    void switchLicense(byte[] signedLicenseFile, boolean force) throws LicenseException;

    /**
     * Create / Update the super admin user with the provided username and password.
     *
     * @param username Username to update or create for
     * @param password Password to update or create for
     */
    void updateSuperUser(String username, String password);
}
