/*
 * Reports on and replaces the installed license: status, module flags, license file path and trial
 * expiry. It also records disclaimer acceptance with IP address and user agent.
 */
package com.dravanix.service;

import com.dravanix.license.License;
import com.dravanix.license.LicenseException;
import com.dravanix.model.IUser;

import java.nio.file.Path;

public interface ILicenseService extends IService {
    String getLicenseStatus();
    boolean isModuleEnabledInLicense(String moduleName);
    Path getLicenseFile();
    boolean isLicenseTemporary();
    /**
     * The trial expiry comes back as a long, not as a Date.
     */
    long getDateOfTrialPeriodExpiration();
    /**
     * Takes the new license as raw bytes and declares LicenseException.
     */
    License switchLicense(byte[] licenseFileBinary, boolean includeMetaModule) throws LicenseException;
    void acceptDisclaimer(String disclaimer, IUser user, int disclaimerVersion, String ipAddress, String userAgent);
    License getLicense();
}
