/*
 * Opens the blob's PKCS#12 bytes as a key store with the blob password and picks the alias of a
 * key entry, so the certificate and private key can be read from it later. Each failure to load or
 * read is turned into an AccWsException, and construction fails outright when the store holds no
 * key entry, so a built helper always has an alias.
 */
package com.dortedex.lib.remoteaccess.accws.helpers;

import com.dortedex.lib.remoteaccess.CertificateManager;
import com.dortedex.lib.remoteaccess.accws.AccWsException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Collections;

/**
 * The application certificate and its key, read from the blob's PKCS#12 with the blob password.
 */
public class PKCS12Helper {

    private final byte[] pkcs12;
    private final KeyStore keyStore;
    private String alias;

    public PKCS12Helper(byte[] pkcs12) throws AccWsException {
        this.pkcs12 = pkcs12;
        try {
            keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(new ByteArrayInputStream(pkcs12), CertificateManager.BLOB_PASSWORD.toCharArray());
            // With several key entries, the last one listed wins.
            for (String name : Collections.list(keyStore.aliases())) {
                if (keyStore.isKeyEntry(name)) {
                    alias = name;
                }
            }
        } catch (IOException | GeneralSecurityException e) {
            throw new AccWsException("Unable to read the application certificate", e);
        }
        if (alias == null) {
            throw new AccWsException("The application certificate holds no key", null);
        }
    }

    public Certificate getCertificate() throws AccWsException {
        try {
            // The alias picked in the constructor is never null here, since construction fails
            // without one.
            return keyStore.getCertificate(alias);
        } catch (GeneralSecurityException e) {
            throw new AccWsException("Unable to read the application certificate", e);
        }
    }

    public PrivateKey getPrivateKey() throws AccWsException {
        try {
            return (PrivateKey) keyStore.getKey(alias, CertificateManager.BLOB_PASSWORD.toCharArray());
        } catch (GeneralSecurityException e) {
            throw new AccWsException("Unable to read the application key", e);
        }
    }

    /**
     * Returns the bytes it was built from, not a copy, so changes made by the caller show here.
     */
    public byte[] getApplicationCertPKCS12() {
        return pkcs12;
    }

    /**
     * The PKCS#12 itself, whose key entry is protected with the blob password, serves TLS as is.
     */
    public KeyStore getKeyStore() {
        return keyStore;
    }
}
