package com.dortedex.lib.remoteaccess;

import android.util.Base64;

import com.dortedex.lib.remoteaccess.accws.AccWsException;
import com.dortedex.lib.remoteaccess.accws.data.Blob;
import com.dortedex.lib.remoteaccess.accws.helpers.PKCS12Helper;
import com.dortedex.lib.remoteaccess.accws.interfaces.BlobProvider;
import com.dortedex.lib.remoteaccess.accws.interfaces.OauthHeaderHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

/**
 * The library's setup (AccWs hosts, request signing, an optional blob provider) and the loaded
 * blob: the certificate manager with the TLS key store, and the helper that signs with the
 * application key. Until a blob is loaded the signing helper is null.
 */
public final class RemoteAccessManager {

    private static volatile OauthHeaderHelper oauthHeaderHelper;
    private static volatile Collection<String> accWsHosts = Collections.emptyList();
    private static volatile BlobProvider blobProvider;
    private static volatile CertificateManager certificateManager = new CertificateManager();
    private static volatile SHA512WithRSAHelper sha512WithRSAHelper;

    private RemoteAccessManager() {
    }

    /**
     * @param accWsHosts tried in this order for the site resources
     * @param blobProvider null to fetch the blob from the AccWs
     */
    public static void init(OauthHeaderHelper oauthHeaderHelper, Collection<String> accWsHosts, BlobProvider blobProvider) {
        RemoteAccessManager.oauthHeaderHelper = oauthHeaderHelper;
        RemoteAccessManager.accWsHosts = Collections.unmodifiableList(new ArrayList<>(accWsHosts));
        RemoteAccessManager.blobProvider = blobProvider;
    }

    /**
     * Replaces the application certificate and device fingerprints with the blob's.
     */
    public static synchronized void loadBlob(Blob blob) throws AccWsException {
        if (blob.getApplicationCertificate() == null) {
            throw new AccWsException("The blob holds no application certificate", null);
        }
        PKCS12Helper pkcs12Helper = new PKCS12Helper(Base64.decode(blob.getApplicationCertificate(), Base64.DEFAULT));
        CertificateManager manager = new CertificateManager(pkcs12Helper, new HashMap<>(blob.getDeviceFingerprints()));
        manager.registerKeyStore(pkcs12Helper.getKeyStore());
        sha512WithRSAHelper = new SHA512WithRSAHelper(manager.getPrivateKey(), manager.getPemData());
        certificateManager = manager;
    }

    public static CertificateManager getCertificateManager() {
        return certificateManager;
    }

    public static SHA512WithRSAHelper getSHA512WithRSAHelper() {
        return sha512WithRSAHelper;
    }

    public static OauthHeaderHelper getOauthHeaderHelper() {
        return oauthHeaderHelper;
    }

    public static BlobProvider getBlobProvider() {
        return blobProvider;
    }

    public static Collection<String> getAccWsHosts() {
        return accWsHosts;
    }
}
