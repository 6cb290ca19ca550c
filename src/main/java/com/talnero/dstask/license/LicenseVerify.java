/*
 * Reads the licence file named by configuration, checks it with TrueLicense against a public key
 * store, and turns its end date into whole days left. The key store parameters and the licence
 * manager are built again on every call from the injected properties, so a changed licensePath
 * takes effect on the next call. An exception from installing the file or computing the days
 * becomes 0 days instead of reaching the caller.
 */
package com.talnero.dstask.license;

import com.talnero.dstask.web.utils.NetworkTime;

import de.schlichtherle.license.AbstractKeyStoreParam;
import de.schlichtherle.license.DefaultCipherParam;
import de.schlichtherle.license.DefaultLicenseParam;
import de.schlichtherle.license.LicenseContent;
import de.schlichtherle.license.LicenseManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Verifies the installed licence with TrueLicense against the public key store.
 */
@Component
public class LicenseVerify {

    private static final Logger log = LoggerFactory.getLogger(LicenseVerify.class);

    @Value("${license.subject}")
    private String subject;

    @Value("${license.public-alias}")
    private String publicAlias;

    @Value("${license.store-pass}")
    private String storePass;

    @Value("${license.license-path}")
    private String licensePath;

    @Value("${license.public-keys-store-path}")
    private String publicKeysStorePath;

    /**
     * Whole days from now to the end of the licence; 0 when none is installed, it does not
     * verify, or it has ended.
     */
    public Integer getExpiration() {
        // Only the public key is needed to verify, so getKeyPwd answers null, and getStream opens
        // the configured file path directly instead of a class path resource.
        AbstractKeyStoreParam publicStore = new AbstractKeyStoreParam(LicenseVerify.class, publicKeysStorePath) {
            @Override
            public InputStream getStream() throws IOException {
                return new FileInputStream(publicKeysStorePath);
            }

            @Override
            public String getAlias() {
                return publicAlias;
            }

            @Override
            public String getStorePwd() {
                return storePass;
            }

            @Override
            public String getKeyPwd() {
                return null;
            }
        };
        try {
            // The subject must be the one the licence was issued for, and the store password also
            // serves as the cipher key; install throws when it cannot verify the file.
            LicenseManager licenseManager = new LicenseManager(new DefaultLicenseParam(subject,
                    Preferences.userNodeForPackage(LicenseVerify.class), publicStore, new DefaultCipherParam(storePass)));
            LicenseContent content = licenseManager.install(new File(licensePath));
            // NetworkTime's value is taken as milliseconds; for example, a licence ending 10.5
            // days later gives 10, because toDays truncates, and one that has already ended gives
            // a negative count, which max raises to 0.
            long left = content.getNotAfter().getTime() - new NetworkTime().getNetworkTime();
            return (int) Math.max(TimeUnit.MILLISECONDS.toDays(left), 0);
        } catch (Exception e) {
            // A missing file, a bad signature or any other failure ends here and counts as 0 days.
            log.warn("no verified licence at " + licensePath + ": " + e);
            return 0;
        }
    }
}
