/*
 * Collects certificate keystores provided by the operating system, and adds two certificates
 * bundled as classpath resources to the JVM's own cacerts file. getPlatformKeyStores checks the
 * caller's flags against the running OS and merges whatever loadFromWindows or loadFromApple
 * return. Load failures are logged, so the caller gets fewer stores rather than an exception.
 * addDravanixCertsToKeystore reads cacerts, parses each bundled file through
 * loadX509CertificateFromResources, adds it under a fixed alias and writes the keystore back to
 * the same file. The class holds no state and cannot be instantiated.
 */
package com.dravanix.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.SystemUtils;

/**
 * System certificates loader class.
 */
@Log4j2
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class PlatformKeystore {

    /**
     * Security provider names passed to Security.getProvider; if the Windows one is not
     * registered, loadFromWindows returns an empty set.
     */
    private static final String WINDOWS_KEYSTORE_PROVIDER = "SunMSCAPI";
    private static final String MAC_KEYSTORE_PROVIDER = "Apple";

    /**
     * Returns a set of keystores based on the current operating system. Windows and Mac OS X is supported.
     *
     * @param includeWindows should the windows keystore be included.
     * @param includeMac     should the mac keystore be included.
     * @return a set of loaded keystores. If none is available a empty set is returned.
     */
    public static Set<KeyStore> getPlatformKeyStores(boolean includeWindows, boolean includeMac) {
        // Starts empty and is returned as is when neither flag matches the running OS, e.g. on
        // Linux even with both flags true.
        Set<KeyStore> keyStores = new LinkedHashSet<>();
        try {
            if (includeWindows && SystemUtils.IS_OS_WINDOWS) {
                log.info("Trying to load SSL keystore from operation system '{}'", SystemUtils.OS_NAME);
                keyStores.addAll(loadFromWindows());
            }
        } catch (IllegalArgumentException e) {
            log.error("Can not load keys from windows keystore", e);
        }
        try {
            if (includeMac && SystemUtils.IS_OS_MAC_OSX) {
                log.info("Trying to load SSL keystore from operation system '{}'", SystemUtils.OS_NAME);
                keyStores.addAll(loadFromApple());
            }
        } catch (IllegalArgumentException e) {
            log.error("Can not load keys from apple keystore", e);
        }
        return keyStores;
    }

    /**
     * Loads certificates from the windows keystore. Windows-MY are certificates for clients authentication and
     * Windows-ROOT are server certs.
     *
     * @return may returns a totally new set of keystores.
     */
    private static Set<KeyStore> loadFromWindows() {
        Set<KeyStore> keyStores = new HashSet<>();
        Provider provider = Security.getProvider(WINDOWS_KEYSTORE_PROVIDER);
        if (provider != null) {
            try {
                // The root store is loaded before the personal store. If the first load throws,
                // the second is never tried. If only the second throws, the set still holds the
                // root store.
                KeyStore myCerts = KeyStore.getInstance("Windows-ROOT", provider);
                // A null stream and password make these provider-backed stores read their entries
                // from the OS rather than from a file.
                myCerts.load(null, null);
                keyStores.add(myCerts);
                myCerts = KeyStore.getInstance("Windows-MY", provider);
                myCerts.load(null, null);
                keyStores.add(myCerts);
            } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
                log.error("Can not load keystore from {}", provider.getName());
            }
        }
        return keyStores;
    }

    /**
     * Loads certificates from apple keychain. It is assumed that it is not null
     *
     * @return may returns a totally new set of keystores.
     */
    private static Set<KeyStore> loadFromApple() {
        Set<KeyStore> keyStores = new HashSet<>();
        Provider provider = Security.getProvider(MAC_KEYSTORE_PROVIDER);
        try {
            // Same pattern as the Windows loader, but with a single keychain store and no null
            // check on the provider.
            KeyStore myCerts = KeyStore.getInstance("KeychainStore", provider);
            myCerts.load(null, null);
            keyStores.add(myCerts);
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            log.error("Can not load keystore from {}", provider.getName());
        }
        return keyStores;
    }

    public static void addDravanixCertsToKeystore() {
        // Resolved under the running JRE's home; if the file does not exist, the method does
        // nothing.
        Path cacertsPath = Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts");
        log.info("Loading cacerts from {}", cacertsPath);
        KeyStore keyStore = null;
        if (Files.exists(cacertsPath)) {
            try (InputStream stream = Files.newInputStream(cacertsPath)) {
                keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(stream, "changeit".toCharArray());
                // Each call returns null if the resource cannot be parsed; the loader logs the
                // reason.
                X509Certificate digicertCertificate = loadX509CertificateFromResources("DigiCertGlobalRootG2.crt");
                X509Certificate thawteCertificate = loadX509CertificateFromResources("Thawte_TLS_RSA_CA_G1.crt");
                if (digicertCertificate == null && thawteCertificate == null) {
                    log.warn("No local certs defined");
                }
                // The alias check leaves any existing entry with this alias untouched, so repeated
                // calls add each certificate at most once.
                if (digicertCertificate != null && !keyStore.containsAlias("DigicertGlobal")) {
                    keyStore.setCertificateEntry("DigicertGlobal", digicertCertificate);
                    log.info("Added Digicert Certificate to keystore.");
                }
                if (thawteCertificate != null && !keyStore.containsAlias("Thawte")) {
                    keyStore.setCertificateEntry("Thawte", thawteCertificate);
                    log.info("Added Thawte Certificate to keystore.");
                }
                if (keyStore != null) {
                    // Rewrites the whole cacerts file in place, even when no entry was added. This
                    // needs write access to the JRE directory, and a failure is only logged.
                    try (OutputStream outputStream = Files.newOutputStream(cacertsPath)) {
                        keyStore.store(outputStream, "changeit".toCharArray());
                    } catch (IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException e) {
                        log.error("Could save DRAVANIX certificates into java keystore.", e);
                    }
                }
            } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
                log.error("Could not load DRAVANIX certificates into keystore.", e);
            }
        }
    }

    private static X509Certificate loadX509CertificateFromResources(String certificateFileName) {
        X509Certificate certificate = null;
        // The file name is looked up at the root of the system class loader's classpath.
        try (InputStream is = ClassLoader.getSystemClassLoader().getResourceAsStream(certificateFileName)) {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            certificate = (X509Certificate) certificateFactory.generateCertificate(is);
        } catch (CertificateException | IOException e) {
            log.error("Could not import certificate '{}'", certificateFileName, e);
        }
        return certificate;
    }

}
